/*
 * Shows the permission rationale with the framework RationaleDialogFragment; subclasses only
 * supply the FragmentManager of their host.
 */
package com.gallerel.xiyijiang.utils.permission.helper;

import android.app.FragmentManager;

import androidx.annotation.NonNull;

import com.gallerel.xiyijiang.utils.permission.RationaleDialogFragment;

public abstract class BaseFrameworkPermissionsHelper<T> extends PermissionHelper<T> {
    public BaseFrameworkPermissionsHelper(@NonNull T host) {
        super(host);
    }

    @Override
    public void showRequestPermissionRationale(@NonNull String rationale,
                                               int positiveButton,
                                               int negativeButton,
                                               int requestCode,
                                               @NonNull String... perms) {
        // The dialog gets the button labels, rationale, request code and permissions, and is added
        // under the tag "RationaleDialogFragment" through the subclass's manager.
        RationaleDialogFragment
                .newInstance(positiveButton, negativeButton, rationale, requestCode, perms)
                .show(getFragmentManager(), "RationaleDialogFragment");
    }

    /** Get the FragmentManager used to show the rationale dialog. */
    @NonNull
    public abstract android.app.FragmentManager getFragmentManager();
}
