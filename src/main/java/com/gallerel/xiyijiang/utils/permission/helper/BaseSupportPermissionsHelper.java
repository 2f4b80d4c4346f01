/*
 * Shows the permission rationale with the androidx RationaleDialogFragmentCompat; subclasses only
 * supply the support FragmentManager of their host.
 */
package com.gallerel.xiyijiang.utils.permission.helper;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.gallerel.xiyijiang.utils.permission.RationaleDialogFragmentCompat;

public abstract class BaseSupportPermissionsHelper<T> extends PermissionHelper<T> {
    public BaseSupportPermissionsHelper(@NonNull T host) {
        super(host);
    }

    @Override
    public void showRequestPermissionRationale(@NonNull String rationale,
                                               int positiveButton,
                                               int negativeButton,
                                               int requestCode,
                                               @NonNull String... perms) {
        // The dialog gets the button labels, rationale, request code and permissions, and is added
        // under the tag "RationaleDialogFragmentCompat" through the subclass's support manager.
        RationaleDialogFragmentCompat
                .newInstance(positiveButton, negativeButton, rationale, requestCode, perms)
                .show(getSupportFragmentManager(), "RationaleDialogFragmentCompat");
    }

    /** Get the FragmentManager used to show the rationale dialog. */
    @NonNull
    public abstract FragmentManager getSupportFragmentManager();
}
