/*
 * Speaks text lines sent by intent one after another through PlayVoice2, and provides the
 * foreground notification helper that TakeGarmentService also uses. Each onStartCommand reads the
 * "voice" extra, converts it with ToolsUtils.switchStr unless the "flag" extra is true, and, when
 * GApp.yuYinVoiceOnOff is set, appends it to a queue. The finish listener set in onCreate removes
 * the head of the queue and plays the next line.
 */
package com.gallerel.xiyijiang.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.config.GApp;
import com.gallerel.xiyijiang.utils.PlayVoice2;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.lzy.okgo.utils.OkLogger;

import java.util.ArrayList;
import java.util.List;

public class VoiceService extends Service {

    /**
     * Playback queue; its head is the line being played, and the finish listener removes it.
     */
    private List<String> voices = new ArrayList<>();
    private PlayVoice2 palayVoice;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String text = intent.getStringExtra("voice");
            boolean flag = intent.getBooleanExtra("flag",false);
            if (!TextUtils.isEmpty(text)) {
                OkLogger.i("--->接收到语音--2" + text);
                // A true flag extra skips the switchStr conversion; the flag defaults to false.
                if(!flag) {
                    text = ToolsUtils.switchStr(text);
                }
                if (GApp.yuYinVoiceOnOff) {
                    voices.add(text);
                    // Plays the head of the queue, not necessarily the new text: with [a] playing,
                    // a new line b makes the queue [a, b] and requests a again.
                    palayVoice.palyVoice(voices.get(0));
                }
            }
        }


        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Uses notification id 1, while TakeGarmentService uses 2, so the two services keep
        // separate foreground notifications.
        startForeground(this, 1);
        palayVoice = new PlayVoice2(this);
        voices.clear();
        palayVoice.setOnFinshListener(new PlayVoice2.OnFinshListener() {
            @Override
            public void next() {
                OkLogger.i("--->next:"+voices.size());
                // Drops the line that just finished and plays the next one if any; an empty queue
                // leaves playback idle until the next intent.
                voices.remove(0);
                if (voices.size() > 0) {
                    palayVoice.palyVoice(voices.get(0));
                }

            }
        });

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onDestroy() {
        // Releases the player and empties the queue before the service is destroyed.
        palayVoice.closeVoice();
        voices.clear();
        super.onDestroy();
    }

    /** Puts a service in the foreground under the app's silent notification; TakeGarmentService uses it too. */
    static void startForeground(Service service, int id) {
        // Before Android 8.0 there are no notification channels, so the empty id is passed and
        // ignored.
        String CHANNEL_ID = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CHANNEL_ID = createNotificationChannel(service, "com.xiyijiang.app", "ForegroundService");
        }

        // Ongoing, minimum-priority service notification with the launcher icon and no text.
        Notification notification = new NotificationCompat.Builder(service, CHANNEL_ID)
                .setOngoing(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .build();


        // 参数一 唯一的通知标识；参数二 通知消息。
        service.startForeground(id, notification);

    }

    @RequiresApi(Build.VERSION_CODES.O)
    private static String createNotificationChannel(Context context, String channelId, String channelName){
        // IMPORTANCE_NONE keeps the channel silent; creating a channel whose id already exists
        // only updates its name, so each start may call this again.
        NotificationChannel chan = new NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager service = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        service.createNotificationChannel(chan);
        return channelId;
    }
}
