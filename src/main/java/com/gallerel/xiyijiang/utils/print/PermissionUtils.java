/*
 * Asks for runtime permissions on behalf of one activity and reports the outcome to a
 * PermissionListener. When nothing is missing the listener hears at once; otherwise the system
 * prompt is shown, first behind the reason dialog when needed, and the answer only reaches the
 * listener once the activity passes its onRequestPermissionsResult call on to
 * handleRequestPermissionsResult.
 */
package com.gallerel.xiyijiang.utils.print;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions of the printer screens. requestPermissions asks for the missing ones
 * (after a dialog with the reason, when Android advises one) and the screen passes the answer on
 * through handleRequestPermissionsResult; the listener then hears all granted or the denied ones.
 */
public class PermissionUtils {

    public interface PermissionListener {
        void doAfterGrand(String... permission);

        void doAfterDenied(String... permission);
    }

    /**
     * Fixed request code: results with any other code are ignored by
     * handleRequestPermissionsResult, so other requests of the same activity must use different
     * codes.
     */
    private static final int REQUEST_CODE = 0x2a;

    private final Activity activity;
    /**
     * Replaced on every requestPermissions call, so if two requests overlap only the latest
     * listener hears either answer.
     */
    private PermissionListener listener;

    public PermissionUtils(Activity activity) {
        this.activity = activity;
    }

    public void requestPermissions(String rationale, PermissionListener listener, final String... permissions) {
        this.listener = listener;
        final List<String> missing = new ArrayList<>();
        boolean showRationale = false;
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
                // One permission for which Android advises a reason is enough to show the dialog
                // for all the missing ones.
                showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, p);
            }
        }
        if (missing.isEmpty()) {
            // Nothing missing: the listener hears every requested permission as granted, with no
            // system prompt and without handleRequestPermissionsResult taking part.
            listener.doAfterGrand(permissions);
            return;
        }
        if (showRationale) {
            new AlertDialog.Builder(activity)
                    .setTitle("提示")
                    .setMessage(rationale)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the missing permissions are requested, so the result arrays
                            // hold just those.
                            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling skips the system prompt entirely; the listener gets every
                            // missing permission as denied.
                            PermissionUtils.this.listener.doAfterDenied(missing.toArray(new String[0]));
                        }
                    })
                    .setCancelable(false)
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        // Both arrays are walked together up to the shorter length, so a mismatch in lengths does
        // not throw.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // An empty result counts as denied even though the denied list is empty: grantResults {}
        // gives doAfterDenied() with no arguments. For CAMERA and STORAGE answered GRANTED and
        // DENIED, the listener gets doAfterDenied(STORAGE).
        if (denied.isEmpty() && grantResults.length > 0) {
            // Passes the permissions of this result, which are only the ones that were missing,
            // not every permission the caller first asked for.
            listener.doAfterGrand(permissions);
        } else {
            listener.doAfterDenied(denied.toArray(new String[0]));
        }
    }
}
