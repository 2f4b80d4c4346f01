/*
 * Carries a settings-prompt dialog's title and rationale through an Intent as a Parcelable and
 * rebuilds it as a non-cancelable AlertDialog. The holder activity first calls fromIntent, which
 * unpacks the dialog and attaches the activity as its context. It then calls showDialog with its
 * two button listeners.
 */
package com.gallerel.xiyijiang.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.appcompat.app.AlertDialog;

/**
 * The dialog that AppSettingsDialogHolderActivity carries in its intent and shows: a title and a
 * rationale, with OK (the holder opens the app's settings page) and Cancel. The served
 * pub.devrel.easypermissions.AppSettingsDialog keeps fromIntent and showDialog to its own package.
 */
public class AppSettingsDialog implements Parcelable {
    private final String title;
    private final String rationale;
    /**
     * Not written to the parcel, so it is null after unparceling until fromIntent sets it, and
     * showDialog needs it.
     */
    private Context context;

    private AppSettingsDialog(Parcel in) {
        title = in.readString();
        rationale = in.readString();
    }

    /**
     * Precondition: the intent carries the dialog under "extra_app_settings". Otherwise the lookup
     * yields null and assigning the context fails.
     */
    static AppSettingsDialog fromIntent(Intent intent, Activity activity) {
        AppSettingsDialog dialog = intent.getParcelableExtra("extra_app_settings");
        dialog.context = activity;
        return dialog;
    }

    AlertDialog showDialog(DialogInterface.OnClickListener positiveListener,
                           DialogInterface.OnClickListener negativeListener) {
        // Not cancelable, so back or an outside tap cannot close it; only OK or Cancel dismiss it,
        // each running its listener.
        return new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(rationale)
                .setPositiveButton(android.R.string.ok, positiveListener)
                .setNegativeButton(android.R.string.cancel, negativeListener)
                .show();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order must match the constructor's reads: title first, then rationale.
        dest.writeString(title);
        dest.writeString(rationale);
    }

    public static final Creator<AppSettingsDialog> CREATOR = new Creator<AppSettingsDialog>() {
        @Override
        public AppSettingsDialog createFromParcel(Parcel in) {
            return new AppSettingsDialog(in);
        }

        @Override
        public AppSettingsDialog[] newArray(int size) {
            return new AppSettingsDialog[size];
        }
    };
}
