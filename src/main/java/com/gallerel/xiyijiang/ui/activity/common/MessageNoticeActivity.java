/*
 * Shows incoming push messages in a full-width panel pinned to the top of the screen, and routes a
 * tap to the screen that matches each message's type. onCreate and onNewIntent both read the
 * extras pushMsgId, desc and type. Each queues the id in pushMsgIdList with its type in
 * pushTypeMap, re-sorts the queue through removeDuplicteUsers and shows desc. Type 32 also plays a
 * tone and, a second later, asks VoiceService to speak a prompt. Each tap on ll opens the head of
 * the queue and drops it, and the panel closes through super.finish(), since finish() itself is
 * empty.
 */
package com.gallerel.xiyijiang.ui.activity.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.config.AppManager;
import com.gallerel.xiyijiang.service.VoiceService;
import com.gallerel.xiyijiang.ui.activity.BasicWebViewActivity;
import com.gallerel.xiyijiang.ui.activity.other.OrderDeterMineActivity;
import com.gallerel.xiyijiang.ui.activity.page1.tab4.MessageCustomDetailsActivity;
import com.gallerel.xiyijiang.ui.activity.page1.tab4.MessageDetailsActivity;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.lzy.okgo.utils.OkLogger;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * 消息提示
 */

public class MessageNoticeActivity extends Activity implements View.OnClickListener {
    /**
     * Pending ids, kept sorted and without duplicates. The field is set to null once the last id
     * is opened, and onNewIntent rebuilds it if another push arrives.
     */
    List<String> pushMsgIdList=new ArrayList<>();
    /**
     * Maps each queued id to its type. Entries are never removed, and a repeated id takes the type
     * of its latest push.
     */
    private Map<String, Integer> pushTypeMap = new HashMap<>();
    private String pushMsgId,desc;
    private int type;
    private TextView tv_content;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Log.d("OtherActivity","OnNewIntent");
        // Runs when a new intent reaches this already running instance. The new desc replaces the
        // shown text, while earlier ids stay queued.
        pushMsgId = getIntent().getStringExtra("pushMsgId");
        desc = getIntent().getStringExtra("desc");
        // Type of the latest push; each queued id keeps its own type in pushTypeMap.
        type = getIntent().getIntExtra("type", 0);
        if (pushMsgIdList == null) {
            pushMsgIdList = new ArrayList<>();
        }
        pushMsgIdList.add(pushMsgId);
        pushTypeMap.put(pushMsgId, type);
        // Re-sorting puts ids in string order rather than arrival order. For example, pushes "9"
        // then "10" give ["10", "9"].
        pushMsgIdList=MessageNoticeActivity.removeDuplicteUsers(pushMsgIdList);
        tv_content.setText(desc);
        // Only type 32 is announced, and only when the isVoice preference is true, which it also
        // is when the preference was never set.
        if(type==32) {
            boolean isVoice= (boolean) SPUtils.get(this, "isVoice", true);
            if (isVoice) {
                openRawMusicS();
                // Posted on tv_content, so the prompt runs on the main thread 1000 ms after the
                // tone starts.
                tv_content.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        palyVoice(AppManager.getAppManager().currentActivity(),"您有一个顾客提问");
                    }
                }, 1000);
            }
        }
    }


    //通知语音
    private void palyVoice(Context context, String content) {
        Intent mIntent=new Intent(context, VoiceService.class);
        mIntent.putExtra("voice",content);
        mIntent.putExtra("flag",true);
        // From Android O on, the service is started with startForegroundService; older versions
        // use startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(mIntent);
        }else
        {
            context.startService(mIntent);
        }


        OkLogger.i("--->接收到语音--1");
    }
    private void openRawMusicS() {
        // Each call builds a new player on the current activity. The completion listener releases
        // the player, so no field keeps it.
        final MediaPlayer mediaPlayer = MediaPlayer.create(AppManager.getAppManager().currentActivity(), R.raw.tishi);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mediaPlayer.start();
        mediaPlayer.setLooping(false);

    }
     @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_notice);
        // Stretches the window to full width and height and anchors it to the top of the screen.
        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;//设置对话框的宽高
        lp.height =  WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.TOP;//设置对话框的位置
         win.setAttributes(lp);
         findViewById(R.id.ll).setOnClickListener(this);
         findViewById(R.id.fragment).setOnClickListener(this);
         tv_content=(TextView)findViewById(R.id.tv_content);
         desc = getIntent().getStringExtra("desc");
        pushMsgId = getIntent().getStringExtra("pushMsgId");
        type = getIntent().getIntExtra("type", 0);
         // A fresh instance starts with the initialized empty list, so this path has no null check
         // like onNewIntent.
         pushMsgIdList.add(pushMsgId);
         pushTypeMap.put(pushMsgId, type);
         pushMsgIdList=MessageNoticeActivity.removeDuplicteUsers(pushMsgIdList);
         tv_content.setText(desc);
         if(type==32) {
             boolean isVoice= (boolean) SPUtils.get(this, "isVoice", true);
             if (isVoice) {
                 openRawMusicS();
                 tv_content.postDelayed(new Runnable() {
                     @Override
                     public void run() {
                         palyVoice(AppManager.getAppManager().currentActivity(),"您有一个顾客提问");
                     }
                 }, 1000);
             }
         }
        }
    //简单快速的方法就是利用TreeSet的特性
    public static ArrayList<String> removeDuplicteUsers(List<String> userList) {
        // Natural string order means the result is sorted and holds each string once. For example,
        // ["9", "10", "9"] becomes ["10", "9"]. A null entry makes compareTo throw, so ids must be
        // non-null.
        Set<String> treeSet = new TreeSet<String>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        treeSet.addAll(userList);
        return new ArrayList<String>(treeSet);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Calls super.finish() directly because this class's finish() does nothing.
            case R.id.fragment:
                super.finish();
                break;
            case R.id.ll:
                //判断类型跳转
                if(pushMsgIdList==null||pushMsgIdList.size()==0){
                    return;
                }
                // The head is the smallest id in string order, not necessarily the oldest push.
                // Its stored type picks the target screen below.
                type = pushTypeMap.get(pushMsgIdList.get(0));

                    switch (type) {
                            case 32:
                                // Every branch starts through the activity AppManager reports as
                                // current. Types 32, 37, 41 and 42 add NEW_TASK and CLEAR_TOP,
                                // while the default branch adds no flags.
                                Intent intent_notice3 = new Intent(AppManager.getAppManager().currentActivity(), MessageCustomDetailsActivity.class);
                                intent_notice3.putExtra("pushMsgId", pushMsgIdList.get(0));
                                intent_notice3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP );
                                AppManager.getAppManager().currentActivity().startActivity(intent_notice3);
                                // Dropping the head lets the next tap open the next queued id.
                                // After the last one, the list becomes null and the panel closes,
                                // and the null check above makes later taps return early.
                                pushMsgIdList.remove(0);
                                if (pushMsgIdList.size() == 0) {
                                    pushMsgIdList = null;
                                    super.finish();
                                }
                                break;
                            case 37:
                                Intent intent_notice1 = new Intent(AppManager.getAppManager().currentActivity(), BasicWebViewActivity.class);
                                intent_notice1.putExtra("pushMsgId", pushMsgIdList.get(0));
                                intent_notice1.putExtra("title", "预开户账户-开单提醒");
                                intent_notice1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP );
                                AppManager.getAppManager().currentActivity().startActivity(intent_notice1);
                                pushMsgIdList.remove(0);
                                if (pushMsgIdList.size() == 0) {
                                    pushMsgIdList = null;
                                    super.finish();
                                }
                                break;
                            case 41:
                            case 42:
                                Intent intent_notice = new Intent(AppManager.getAppManager().currentActivity(), OrderDeterMineActivity.class);
                                intent_notice.putExtra("showShopValue", false);
                                // For types 41 and 42 the id is passed as orderId instead of
                                // pushMsgId, along with showShopValue false.
                                intent_notice.putExtra("orderId", pushMsgIdList.get(0));
                                intent_notice.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP );
                                AppManager.getAppManager().currentActivity().startActivity(intent_notice);
                                pushMsgIdList.remove(0);
                                if (pushMsgIdList.size() == 0) {
                                    pushMsgIdList = null;
                                    super.finish();
                                }
                                break;
                            default:
                                Intent intent_notice2 = new Intent(AppManager.getAppManager().currentActivity(), MessageDetailsActivity.class);
                                intent_notice2.putExtra("pushMsgId", pushMsgIdList.get(0));
                                AppManager.getAppManager().currentActivity().startActivity(intent_notice2);
                                pushMsgIdList.remove(0);
                                if (pushMsgIdList.size() == 0) {
                                    pushMsgIdList = null;
                                    super.finish();
                                }
                                break;
                    }
                break;
        }
    }

    /**
     * Empty, so plain finish() calls, including the one Activity makes on Back by default, leave
     * the panel open. Closing is left to the super.finish() calls in onClick.
     */
    @Override
    public void finish() {
    }
}
