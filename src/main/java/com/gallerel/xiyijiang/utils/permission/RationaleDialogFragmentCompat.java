/*
 * Does what RationaleDialogFragment does, for androidx fragments and AppCompat dialogs. It reuses
 * that class's arguments and dialog helpers, so the argument keys and the dialog stay identical;
 * only the fragment base class and the way the host and context are looked up differ.
 */
package com.gallerel.xiyijiang.utils.permission;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

/**
 * Rationale dialog for androidx hosts: the positive button asks the host (the parent fragment, else
 * the activity) for the permissions. The served pub.devrel.easypermissions.RationaleDialogFragmentCompat
 * takes the button labels as strings.
 */
public class RationaleDialogFragmentCompat extends AppCompatDialogFragment {

    public static RationaleDialogFragmentCompat newInstance(@StringRes int positiveButton,
                                                            @StringRes int negativeButton,
                                                            @NonNull String rationale,
                                                            int requestCode,
                                                            @NonNull String[] permissions) {
        RationaleDialogFragmentCompat fragment = new RationaleDialogFragmentCompat();
        fragment.setArguments(RationaleDialogFragment.arguments(positiveButton, negativeButton, rationale, requestCode, permissions));
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        // requireArguments, requireContext and requireActivity throw IllegalStateException instead
        // of returning null, so a fragment made without newInstance, or one no longer attached,
        // fails here rather than later.
        Bundle args = requireArguments();
        // Captured at build time: a nested dialog sends the request through its parent fragment,
        // whose onRequestPermissionsResult then gets the answer; a top-level one asks through the
        // activity.
        Fragment parent = getParentFragment();
        return RationaleDialogFragment.dialog(requireContext(), args, (dialog, which) -> {
            if (parent != null) {
                parent.requestPermissions(args.getStringArray("permissions"), args.getInt("requestCode"));
            } else {
                ActivityCompat.requestPermissions(requireActivity(), args.getStringArray("permissions"), args.getInt("requestCode"));
            }
        });
    }
}
