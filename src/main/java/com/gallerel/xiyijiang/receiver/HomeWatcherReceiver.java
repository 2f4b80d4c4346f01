/*
 * Reacts to two kinds of system broadcast. When system dialogs close, the "reason" extra tells the
 * home key from the recent-apps key, and only a log line results. When the Bluetooth adapter's
 * state changes to off, the change is relayed as an app-internal broadcast.
 */
package com.gallerel.xiyijiang.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallerel.xiyijiang.base.BaseActivity;
import com.lzy.okgo.utils.OkLogger;

/**
 * Registered by the screens while they are resumed. It logs the home and recent-apps keys, and
 * when Bluetooth is switched off it sends BaseActivity.ACTION_APP_EXIT so that the screens close
 * their printer ports.
 */
public class HomeWatcherReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "HomeReceiver";
    /**
     * These are the extra key and values the system puts on ACTION_CLOSE_SYSTEM_DIALOGS; any other
     * reason is ignored.
     */
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                OkLogger.i(LOG_TAG, "home key");
            } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                OkLogger.i(LOG_TAG, "recent apps");
            }
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // A missing state extra reads as ERROR, which matches neither off state below.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            // Both TURNING_OFF and OFF qualify, so one switch-off can send the exit broadcast
            // twice, and its receivers must tolerate a repeat.
            if (state == BluetoothAdapter.STATE_TURNING_OFF || state == BluetoothAdapter.STATE_OFF) {
                OkLogger.i(LOG_TAG, "蓝牙已关闭，断开打印机");
                // setPackage keeps the broadcast inside this app.
                context.sendBroadcast(new Intent(BaseActivity.ACTION_APP_EXIT).setPackage(context.getPackageName()));
            }
        }
    }
}
