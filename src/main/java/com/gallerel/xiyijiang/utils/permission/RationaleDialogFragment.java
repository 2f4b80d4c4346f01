/*
 * Builds a non-cancellable rationale dialog whose button labels are string resource ids.
 * newInstance packs the labels, rationale, request code and permissions into the fragment's
 * arguments, and onCreateDialog reads them back when the dialog is built, so the values are there
 * again when the fragment is recreated. The static arguments and dialog helpers are shared with
 * RationaleDialogFragmentCompat, so both fragments use the same keys and the same dialog.
 */
package com.gallerel.xiyijiang.utils.permission;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;

/**
 * Rationale dialog for hosts using the framework android.app fragments: the positive button asks the
 * host (the parent fragment, else the activity) for the permissions. The served
 * pub.devrel.easypermissions.RationaleDialogFragment takes the button labels as strings.
 */
public class RationaleDialogFragment extends DialogFragment {

    public static RationaleDialogFragment newInstance(@StringRes int positiveButton,
                                                      @StringRes int negativeButton,
                                                      @NonNull String rationale,
                                                      int requestCode,
                                                      @NonNull String[] permissions) {
        RationaleDialogFragment fragment = new RationaleDialogFragment();
        fragment.setArguments(arguments(positiveButton, negativeButton, rationale, requestCode, permissions));
        return fragment;
    }

    /**
     * The keys written here are the ones dialog and both onCreateDialog methods read back, so
     * renaming one means changing every reader.
     */
    static Bundle arguments(int positiveButton, int negativeButton, String rationale, int requestCode, String[] permissions) {
        Bundle args = new Bundle();
        args.putInt("positiveButton", positiveButton);
        args.putInt("negativeButton", negativeButton);
        args.putString("rationale", rationale);
        args.putInt("requestCode", requestCode);
        args.putStringArray("permissions", permissions);
        return args;
    }

    /** The dialog of both rationale fragments: the positive button runs ask, the negative one closes it. */
    static Dialog dialog(Context context, Bundle args, DialogInterface.OnClickListener ask) {
        // The labels are read with getInt and passed as resource ids, so arguments not built by
        // arguments() would give no valid labels.
        return new AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage(args.getString("rationale"))
                .setPositiveButton(args.getInt("positiveButton"), ask)
                .setNegativeButton(args.getInt("negativeButton"), null)
                .create();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // DialogFragment applies its own cancelable flag to the dialog it shows, so the fragment
        // is made non-cancellable too; otherwise back or an outside tap could close the dialog
        // despite the builder setting.
        setCancelable(false);
        Bundle args = getArguments();
        // The parent is looked up once, when the dialog is built, and the click handler uses this
        // captured value. With a parent, the request goes through it, so its
        // onRequestPermissionsResult gets the answer with the same request code; otherwise the
        // activity gets it.
        Fragment parent = getParentFragment();
        return dialog(getActivity(), args, (dialog, which) -> {
            if (parent != null) {
                parent.requestPermissions(args.getStringArray("permissions"), args.getInt("requestCode"));
            } else {
                ActivityCompat.requestPermissions(getActivity(), args.getStringArray("permissions"), args.getInt("requestCode"));
            }
        });
    }
}
