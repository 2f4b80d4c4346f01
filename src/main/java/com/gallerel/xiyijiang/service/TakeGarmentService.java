/*
 * Queues pickup or photo notices delivered by intent and opens the activity that each notice
 * names, unless the camera order screen or one of the two notice screens is on top. onCreate
 * creates the queue and puts the service in the foreground through VoiceService.startForeground.
 * Each onStartCommand then adds the incoming TakeGarmentBean under a lock and, when allowed, takes
 * the newest notice and starts its activity in a new task. An intent without a bean asks for the
 * next queued notice even while a notice screen is on top.
 */
package com.gallerel.xiyijiang.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.gallerel.xiyijiang.bean.TakeGarmentBean;
import com.gallerel.xiyijiang.ui.activity.common.CameraXOrderActivity;
import com.gallerel.xiyijiang.ui.activity.other.TakeClotheNoticeActivity;
import com.gallerel.xiyijiang.ui.activity.other.TakingPicturesNoticeActivity;
import com.lzy.okgo.utils.OkLogger;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TakeGarmentService extends Service {
    /**
     * Pending notices; the newest is shown first, so the list is used as a stack.
     */
    private LinkedList<TakeGarmentBean> takeGarmentBeanList;
    /**
     * Makes onStartCommand calls run one at a time over the list; both return paths unlock it.
     */
    private final Lock lock = new ReentrantLock();
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lock.lock();
        OkLogger.i("------>取衣通知--------->"+"开始");
        if(intent != null) {
            TakeGarmentBean rev = (TakeGarmentBean) intent.getSerializableExtra("TakeGarmentBean");
            if(rev != null) {
                takeGarmentBeanList.add(rev);
            }
            // While the camera order screen is on top, the notice stays queued and nothing starts;
            // a later start can show it.
            if(isForeground(this, CameraXOrderActivity.class.getName())) {
                lock.unlock();
                return super.onStartCommand(intent, flags, startId);
            }
            OkLogger.i("2个都不在前台就显示"+((!isForeground(this, TakeClotheNoticeActivity.class.getName())) && (!isForeground(this, TakingPicturesNoticeActivity.class.getName()))));
            // An intent without a bean skips the notice-screen check, so it can request the next
            // queued entry; with a bean, nothing opens while either notice screen is on top. For
            // example, queue [A, B] and an intent without a bean open B and leave [A].
            if(rev == null || (!isForeground(this, TakeClotheNoticeActivity.class.getName()) && !isForeground(this, TakingPicturesNoticeActivity.class.getName()))) {
                if(takeGarmentBeanList != null) {

                    int takeGarmentBeanListSize = takeGarmentBeanList.size();

                    if(takeGarmentBeanListSize > 0) {
                        // Takes the most recently added entry and removes it before starting its
                        // activity.
                        TakeGarmentBean takenGarmentBean = takeGarmentBeanList.get(takeGarmentBeanListSize - 1);
                        takeGarmentBeanList.remove(takenGarmentBean);
                        OkLogger.i("------>取衣通知 or 拍照通知 --------->"+takeGarmentBeanListSize);
                        Intent intentTnm = new Intent(this, takenGarmentBean.getActivity());
                        intentTnm.putExtra("TakeGarmentBean", takenGarmentBean);
                        // NEW_TASK is needed because the activity is started from a Service, not
                        // an Activity.
                        intentTnm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intentTnm);
                    }
                }
            }
        }
        OkLogger.i("------>取衣通知--------->"+"结束");
        lock.unlock();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        takeGarmentBeanList = new LinkedList<>();
        // A push starts this service with startForegroundService (Android 8.0 and later allow no
        // other start from the background), so it must call startForeground, as VoiceService does.
        VoiceService.startForeground(this, 2);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public boolean isForeground(Context context, String className) {

        if (context == null || TextUtils.isEmpty(className)) {
            return false;
        }

        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Reads only the top activity of the most recent task and compares its class name exactly;
        // a null context or empty name gives false. Since Android 5.0 this call may return only
        // the caller's own tasks, which still include this app's screens.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            OkLogger.i("isForeground--->"+cpn.getClassName());
            if (className.equals(cpn.getClassName())) {
                return true;
            }
        }

        return false;
    }
}
