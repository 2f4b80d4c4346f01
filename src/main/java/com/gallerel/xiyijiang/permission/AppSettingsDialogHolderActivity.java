/*
 * Hosts an app-settings dialog without any UI of its own. createIntent packs an AppSettingsDialog
 * into the extras, and onCreate restores it and shows it with this activity as the click listener.
 * The positive button opens the system app-details screen for this package and relays whatever
 * result comes back. The negative button finishes with RESULT_CANCELED.
 */
package com.gallerel.xiyijiang.permission;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import androidx.annotation.RestrictTo;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class AppSettingsDialogHolderActivity extends AppCompatActivity implements DialogInterface.OnClickListener {

    private AlertDialog dialog;

    public static Intent createIntent(Context context, AppSettingsDialog appSettingsDialog) {
        return new Intent(context, AppSettingsDialogHolderActivity.class)
                .putExtra("extra_app_settings", appSettingsDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = AppSettingsDialog.fromIntent(getIntent(), this).showDialog(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still showing, so it does not outlive the activity that owns
        // it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            Intent intent = new Intent();

            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);

            // onActivityResult does not check this request code; any result is passed straight
            // through as this activity's result.
            startActivityForResult(intent, 7534);
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            // Any button other than positive or negative, such as neutral, throws an exception.
            throw new IllegalStateException("Unknown button type: " + which);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode, data);
        finish();
    }
}
