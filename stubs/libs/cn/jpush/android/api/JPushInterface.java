// Plain stand-in of the JPush SDK's JPushInterface, written for this project: the push service is not rebuilt.
// It gives this install a registration id, and lets a caller (a test, a tool) deliver a registration, a custom
// message or a notification to the app's JPushMessageService subclass and to its receivers, as the SDK does
// (a custom message goes to the receivers only when the app declares no such service).
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import cn.jpush.android.service.JPushMessageService;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

    private static final String PREFS = "jpush_stand_in";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static int nextId = 1;

    /** Starts the push client: on the first start of an install it registers, and the registration is reported. */
    public static void init(Context context) {
        final Context app = context.getApplicationContext();
        boolean registered = prefs(app).contains(KEY_REGISTRATION_ID);
        getRegistrationID(app);
        if (!registered) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deliverRegistration(app);
                }
            });
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** This install's registration id: made once, then kept in the app's preferences. */
    public static synchronized String getRegistrationID(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString(KEY_REGISTRATION_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString(KEY_REGISTRATION_ID, id).commit();
        }
        return id;
    }

    /** Reports the registration id, as the SDK does once it has registered. */
    public static void deliverRegistration(final Context context) {
        final String id = getRegistrationID(context);
        onMain(new Runnable() {
            @Override
            public void run() {
                JPushMessageService service = messageService(context);
                if (service != null) {
                    service.onRegister(context, id);
                }
                Intent intent = new Intent(ACTION_REGISTRATION_ID);
                intent.putExtra(EXTRA_REGISTRATION_ID, id);
                broadcast(context, intent);
            }
        });
    }

    /**
     * Delivers a custom message: its text and its extras (a JSON object string), once: to the app's declared
     * JPushMessageService subclass, or as the MESSAGE_RECEIVED broadcast when the manifest declares none.
     */
    public static void deliverCustomMessage(final Context context, String message, String extras) {
        final CustomMessage customMessage = new CustomMessage();
        customMessage.messageId = String.valueOf(System.currentTimeMillis());
        customMessage.title = "";
        customMessage.message = message;
        customMessage.contentType = "";
        customMessage.extra = extras;
        onMain(new Runnable() {
            @Override
            public void run() {
                JPushMessageService service = messageService(context);
                if (service != null) {
                    service.onMessage(context, customMessage);
                    return;
                }
                Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
                intent.putExtra(EXTRA_MSG_ID, customMessage.messageId);
                intent.putExtra(EXTRA_TITLE, customMessage.title);
                intent.putExtra(EXTRA_MESSAGE, customMessage.message);
                intent.putExtra(EXTRA_EXTRA, customMessage.extra);
                broadcast(context, intent);
            }
        });
    }

    /** Delivers a notification: its title, its text and its extras (a JSON object string). */
    public static void deliverNotification(final Context context, String title, String content, String extras) {
        final NotificationMessage notification = new NotificationMessage();
        synchronized (JPushInterface.class) {
            notification.notificationId = nextId++;
        }
        notification.msgId = String.valueOf(System.currentTimeMillis());
        notification.notificationTitle = title;
        notification.notificationContent = content;
        notification.notificationExtras = extras;
        onMain(new Runnable() {
            @Override
            public void run() {
                JPushMessageService service = messageService(context);
                if (service != null) {
                    service.onNotifyMessageArrived(context, notification);
                }
                Intent intent = new Intent(ACTION_NOTIFICATION_RECEIVED);
                intent.putExtra(EXTRA_MSG_ID, notification.msgId);
                intent.putExtra(EXTRA_NOTIFICATION_ID, notification.notificationId);
                intent.putExtra(EXTRA_NOTIFICATION_TITLE, notification.notificationTitle);
                intent.putExtra(EXTRA_ALERT, notification.notificationContent);
                intent.putExtra(EXTRA_EXTRA, notification.notificationExtras);
                broadcast(context, intent);
            }
        });
    }

    private static void onMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    /** The broadcast goes to this app's receivers only, with its package as the category, as the SDK sends it. */
    private static void broadcast(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /** A new instance of the app's declared JPushMessageService subclass, or null when the manifest names none. */
    private static JPushMessageService messageService(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SERVICES);
            if (info.services == null) {
                return null;
            }
            for (ServiceInfo serviceInfo : info.services) {
                Class<?> type;
                try {
                    type = Class.forName(serviceInfo.name);
                } catch (ClassNotFoundException e) {
                    continue;
                }
                if (JPushMessageService.class.isAssignableFrom(type)) {
                    return (JPushMessageService) type.getDeclaredConstructor().newInstance();
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
