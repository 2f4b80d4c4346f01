/*
 * Receives JPush callbacks and turns custom push messages into app-wide EventBus events, screen
 * launches, spoken announcements and system notifications, and reports the push registration ID to
 * the server. onRegister hands the ID to updateChannelId. onMessage hands each message to
 * sendNotification, which checks login and message age, then branches on the numeric "type" field.
 * Most branches parse the "data" JSON with Gson into a bean and act on it. Branches that leave
 * isShowNotice true end by posting a notification on the channel from pushChannel, numbered by the
 * static notifyId counter.
 */
package com.gallerel.xiyijiang.service;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageService;

import com.google.gson.Gson;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.bean.AppUpdateBean;
import com.gallerel.xiyijiang.bean.ContentBean;
import com.gallerel.xiyijiang.bean.CreateTimeBean;
import com.gallerel.xiyijiang.bean.JDContentBean;
import com.gallerel.xiyijiang.bean.JUpdateBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.OrderPayBean;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.OutLoginError;
import com.gallerel.xiyijiang.bean.PayTabBean;
import com.gallerel.xiyijiang.bean.PhotoStatisticBean;
import com.gallerel.xiyijiang.bean.PushConfirmationBean;
import com.gallerel.xiyijiang.bean.PushOutLoginBean;
import com.gallerel.xiyijiang.bean.TakeGarmentBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.bean.jpushbean.JReceiverBean;
import com.gallerel.xiyijiang.bean.receiver.BindWXBean;
import com.gallerel.xiyijiang.bean.receiver.ScanCodeGetOrderListBean;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.ui.activity.common.MessageNoticeActivity;
import com.gallerel.xiyijiang.ui.activity.other.OrderDeterMineActivity;
import com.gallerel.xiyijiang.ui.activity.other.TakeClotheNoticeActivity;
import com.gallerel.xiyijiang.ui.activity.other.TakingPicturesNoticeActivity;
import com.gallerel.xiyijiang.ui.activity.page2.tab6.MemberByStoreListActivity;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.AppUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import pub.devrel.easypermissions.EasyPermissions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Only onMessage and onRegister do work beyond logging; the other callbacks either just log or
 * pass straight to the JPush base class.
 */
public class PushMessageService extends JPushMessageService {


    private static final String TAG = "PushMessageService";
    /**
     * Static, so every instance in the process shares it, and it restarts at 0 with the process.
     * It serves as both the notification id and the PendingIntent request code, and is incremented
     * only when a notification is actually posted.
     */
    private static int notifyId = 0;

    /**
     * Any exception from sendNotification ends here, including a JSONException when "extra" is not
     * JSON or has no "type". The message is then dropped and a Toast shows the error text.
     */
    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        Log.e(TAG, "[onMessage] " + customMessage);
        try {
            sendNotification(context, customMessage);
        } catch (Exception e1) {
            Toast.makeText(context, "通知栏解析数据异常" + e1.toString(), Toast.LENGTH_SHORT).show();
            e1.printStackTrace();
        }
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        Log.e(TAG, "[onNotifyMessageOpened] " + message);
    }

    /**
     * Only logs which notification button was pressed, matched on the action extra; no button
     * starts any action.
     */
    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        Log.e(TAG, "[onMultiActionClicked] 用户点击了通知栏按钮");
        // The extra key must match the one JPush puts on the intent, spelling included, or
        // nActionExtra is null and the method returns early.
        String nActionExtra = intent.getExtras().getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");

        //开发者根据不同 Action 携带的 extra 字段来分配不同的动作。
        if (nActionExtra == null) {
            Log.d(TAG, "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null");
            return;
        }
        // Known values are compared in order; anything else falls through to the "undefined" log
        // line.
        if (nActionExtra.equals("my_extra1")) {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮一");
        } else if (nActionExtra.equals("my_extra2")) {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮二");
        } else if (nActionExtra.equals("my_extra3")) {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮三");
        } else {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮未定义");
        }
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        Log.e(TAG, "[onNotifyMessageArrived] " + message);
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
        Log.e(TAG, "[onNotifyMessageDismiss] " + message);
    }

    /**
     * Called when JPush hands out a registration ID; the ID is passed on to updateChannelId so the
     * server can address pushes to this device.
     */
    @Override
    public void onRegister(Context context, String registrationId) {
        Log.e(TAG, "[onRegister] " + registrationId);
        OkLogger.i(TAG,"[MyReceiver] 接收Registration Id : " + registrationId);
        //向消息服务器注册
        updateChannelId(context,registrationId);
    }

    @Override
    public void onConnected(Context context, boolean isConnected) {
        Log.e(TAG, "[onConnected] " + isConnected);
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        Log.e(TAG, "[onCommandResult] " + cmdMessage);
    }

    /**
     * These four tag, alias and mobile-number result callbacks add nothing and keep the base class
     * behaviour.
     */
    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

    @Override
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        super.onNotificationSettingsCheck(context, isOn, source);
        Log.e(TAG, "[onNotificationSettingsCheck] isOn:" + isOn + ",source:" + source);
    }

    /**
     * Sends the registration ID to the server as "channelId", but only once an employee and
     * merchant are stored in preferences. If either is missing, nothing is sent, and this code
     * never retries.
     */
    private void updateChannelId(Context mContext, String registrationId) {
        OkLogger.i(TAG,"updateChannelId------");
        String eid = (String) SPUtils.get(mContext, "employeeId", "");
        String mid = (String) SPUtils.get(mContext, "merchantId", "");
        // Both ids must be present; the first check logs why it stops, the second returns
        // silently.
        if (eid.equals("")) {
            OkLogger.i(TAG,"终止上送-----，缺少参数-");
            return;
        }
        if (mid.equals("")) {
            return;
        }
        // Tagging the request with this service lets OkGo cancel it by tag; the only parameter
        // sent is the channel id.
        PostRequest<LzyResponse<Void>> request = OkGo.<LzyResponse<Void>>post("https://api.service.example/xyjacc/soa/appApi/setChannelId")
                .tag(this)
                .params("channelId", registrationId);
        // The call is asynchronous and returns at once; only success is logged here, and any
        // failure handling is left to JsonCallback.
        request.execute(
                new JsonCallback<LzyResponse<Void>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        OkLogger.i(TAG,"上报成功------");
                    }
                });

    }



    /**
     * Parses one custom message and dispatches it by type. Fields are read from "extra" first and
     * from "message" only when "extra" lacks them. The method returns early for a logged-out user
     * or a stale message, and ends by posting a notification when isShowNotice stays true.
     */
    private void sendNotification(Context context, CustomMessage customMessage) throws JSONException {
        Intent intent = null;
        // With no user logged in, every message is dropped before any parsing, so no event, screen
        // or sound results.
        boolean isLogin = (boolean) SPUtils.get(context, "isLogin", false);
        if (!isLogin) {
            OkLogger.i("没用登录不显示");
            return;
        }
        OkLogger.i("EXTRA_EXTRA-->" + customMessage.extra);
        OkLogger.i("EXTRA_MESSAGE-->" + customMessage.message);

        Gson gson = new Gson();
        // Unlike "message", "extra" must parse as JSON; a failure here throws to onMessage.
        JSONObject jsonObject = new JSONObject(customMessage.extra);
        JSONObject jsonMessageObject = null;
        // The message body may be plain display text rather than JSON, so a parse failure is
        // swallowed and jsonMessageObject stays null.
        try {
            jsonMessageObject = new JSONObject(customMessage.message);
        } catch (JSONException e) {
        }
        String data = null;
        // If neither object has "data", it stays null, and any case that parses it gets a null
        // bean from Gson.
        if (jsonObject.has("data")) {
            data = jsonObject.optString("data", "");
        } else if (jsonMessageObject != null && jsonMessageObject.has("data")) {
            data = jsonMessageObject.optString("data", "");
        }

        if (data != null) {
            // Every backslash is removed, so a value sent as {\"orderId\":1} becomes {"orderId":1}
            // and parses as plain JSON; a backslash that belongs inside a string value is lost as
            // well.
            data = data.replace("\\", "");
        }
        OkLogger.i("data-->" + data);
        // "type" is required and read only from "extra"; a missing or non-integer value throws.
        int type = jsonObject.getInt("type");
        long ts = 0;
        if (jsonObject.has("ts")) {
            ts = jsonObject.getLong("ts");
        } else if (jsonMessageObject != null && jsonMessageObject.has("ts")) {
            ts = jsonMessageObject.getLong("ts");
        }

        // ts is the send time in epoch milliseconds and defaults to 0 when absent, which makes
        // time roughly the current epoch value, so the message counts as stale.
        long time = System.currentTimeMillis() - ts;
        OkLogger.i("--->" + time);
        // The limit is 300000 ms. A message sent 2 minutes ago gives 120000 and goes on, one sent
        // 6 minutes ago gives 360000 and is dropped. Type 9 is the only exemption; type 19 is
        // dropped like the rest.
        if (time >= 5 * 60 * 1000 && type != 9) {
            OkLogger.i("--->超时过久不显示");
            return;
        }

        // The raw message body is both the notification text and the voice text for types 1, 2, 11
        // and 13.
        String textDesc = customMessage.message;
        // Types 1, 2, 11, 13 and any type with no case keep this true and get a notification;
        // every other listed case turns it off.
        boolean isShowNotice = true;
        EventBus eventBus = EventBus.getDefault();
        String publishId = null;

        if (jsonObject.has("publishId")) {
            publishId = jsonObject.getString("publishId");
        }
        // Every type except 19 confirms its publishId on the event bus before the switch runs,
        // even types the switch does not handle. Type 19 stores the id instead.
        if(type!=19){
            if(publishId!=null){
                PushConfirmationBean pushConfirmationBean = new PushConfirmationBean();
                pushConfirmationBean.setPublishId(publishId);
                eventBus.post(pushConfirmationBean);
            }
        }

        // Each case parses data into its own bean. Cases that set intent make it the tap target of
        // the notification; cases that start an activity directly set the new-task flag because
        // the context is a service.
        switch (type) {
            case 9:
                isShowNotice = false;
                String device_model = Build.MODEL;
                // One device model never receives the update prompt; on all others the pushed
                // version is compared only while the app is in front.
                if (!"P2lite".equals(device_model)) {
                    JUpdateBean updateBean = gson.fromJson(data, JUpdateBean.class);
                    if (isAppInForeground(context)) {
                        // The update event is posted only for a strictly newer version, e.g.
                        // pushed 42 against installed 41; an equal or older version does nothing
                        // in this case.
                        if (updateBean.getApk().getVersion() > AppUtils.getVersionCode(context)) {
                            AppUpdateBean appUpdateBean = new AppUpdateBean();
                            eventBus.post(appUpdateBean);
                        }
                    }
                }
                break;
            case 8:
                isShowNotice = false;
                PushOutLoginBean pushOutLoginBean = gson.fromJson(data, PushOutLoginBean.class);
                String eid = (String) SPUtils.get(context, "employeeId", "");
                String mid = (String) SPUtils.get(context, "merchantId", "");
                // A forced logout is posted only when both the pushed employee and merchant ids
                // equal the stored ones, so a push meant for another account on the same device is
                // ignored.
                if (eid.equals(pushOutLoginBean.getEmployeeId().get$oid())) {
                    if (mid.equals(pushOutLoginBean.getMerchantId().get$oid())) {
                        eventBus.post(new OutLoginError(JsonCallback.RESULT_OUT_LOGIN,pushOutLoginBean.getLt()));
                    }
                }
                break;
            case 7:
                isShowNotice = false;
                // Only the order id is forwarded, inside an OrderPayBean posted to subscribers.
                JReceiverBean jReceiverBean7 = gson.fromJson(data, JReceiverBean.class);
                OrderPayBean orderPayBean = new OrderPayBean();
                orderPayBean.setOrderId(jReceiverBean7.getOrderId().get$oid());
                eventBus.post(orderPayBean);
                break;
            case 6:
                isShowNotice = false;
                JReceiverBean jReceiverBean6 = gson.fromJson(data, JReceiverBean.class);
                ScanCodeGetOrderListBean scanCodeGetOrderListBean = new ScanCodeGetOrderListBean();
                scanCodeGetOrderListBean.setUserId(jReceiverBean6.getMember().get_id().get$oid());
                intent = new Intent(context, MemberByStoreListActivity.class);
                // Started from a service context, so a new task is required. Unlike types 31 to
                // 42, this screen opens without checking isAppInForeground.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("userId", jReceiverBean6.getMember().get_id().get$oid());
                intent.putExtra("phone", jReceiverBean6.getMember().getPhone());
                intent.putExtra("name", jReceiverBean6.getMember().getName());
                context.startActivity(intent);
                break;
            case 5:
                isShowNotice = false;
                // Forwards just the subType of the bind notice.
                JReceiverBean jUserBean = gson.fromJson(data, JReceiverBean.class);
                BindWXBean bindWXBean = new BindWXBean();
                bindWXBean.setType(jUserBean.getSubType());
                eventBus.post(bindWXBean);
                break;
            case 4:
                isShowNotice = false;
                // The parsed bean is posted as is, with no notification.
                JReceiverBean jReceiverBean = gson.fromJson(data, JReceiverBean.class);
                eventBus.post(jReceiverBean);
                break;
            case 2:
                // Builds an order from the pushed status, order id, delivery type and pay flag and
                // posts it, so subscribers can add it without a server round trip.
                JReceiverBean jReceiverBean2 = gson.fromJson(data, JReceiverBean.class);
                OrdersBean uordersBean = new OrdersBean();
                uordersBean.setStatus(jReceiverBean2.getStatus());
                uordersBean.set_id(jReceiverBean2.getOrderId());
                CreateTimeBean createTime = new CreateTimeBean();
                // The creation time is the time of receipt, not a value from the payload.
                createTime.set$date(System.currentTimeMillis());
                uordersBean.setCreateTime(createTime);
                uordersBean.setDeliverType(jReceiverBean2.getDeliverType());
                uordersBean.setPayFlag(jReceiverBean2.getPayFlag());
                eventBus.post(uordersBean);

                // This intent is not started here; it only becomes the content intent of the
                // notification posted at the end.
                intent = new Intent(context, OrderDeterMineActivity.class);
                intent.putExtra("showShopValue", false);
                intent.putExtra("orderId", jReceiverBean2.getOrderId().get$oid());
                palyVoice(context, textDesc);
                break;
            case 1:
                JReceiverBean jReceiverBean1 = gson.fromJson(data, JReceiverBean.class);
                OrdersBean ordersBean = new OrdersBean();
                CreateTimeBean createTimeBean = new CreateTimeBean();
                createTimeBean.set$date(System.currentTimeMillis());
                ordersBean.setCreateTime(createTimeBean);
                ordersBean.setStatus(jReceiverBean1.getStatus());
                ordersBean.set_id(jReceiverBean1.getOrderId());
                eventBus.post(ordersBean);
                // Unlike type 2, type 1 also posts a list refresh event with code 18 and does not
                // copy delivery type or pay flag.
                eventBus.post(new UpDataListEvent(18));
                intent = new Intent(context, OrderDeterMineActivity.class);
                intent.putExtra("showShopValue", false);
                intent.putExtra("orderId", jReceiverBean1.getOrderId().get$oid());
                palyVoice(context, textDesc);
                break;
            case 11:
                // Only speaks the message; the notification that follows has no content intent, so
                // tapping it just dismisses it.
                palyVoice(context, textDesc);
                break;
            case 14:
                isShowNotice = false;
                // Builds the spoken and displayed text from the order type and price, then speaks
                // it and posts the bean, which now carries that text in desc.
                StringBuffer textStringBuffer = new StringBuffer();
                //预约支付和欠款销账
                PayTabBean payTabBean = gson.fromJson(data, PayTabBean.class);
                // An orderType other than 1, 6, 7, 8 or 9 leaves the text empty. The voice service
                // and the posted desc then get "".
                switch (payTabBean.getOrderType()) {
                    case 1:
                        try {
                            // Each branch has its own try, so a failing amount conversion or
                            // order-number formatting leaves the text empty rather than aborting
                            // the message.
                            textStringBuffer.append("订单" + ToolsUtils.switchStr(payTabBean.getOrderNo() + "") + "成功支付" + AmountUtils.changeF2Y(payTabBean.getPrice()) + "元");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    case 6:
                        try {
                            textStringBuffer.append("会员卡充值" + AmountUtils.changeF2Y(payTabBean.getPrice()) + "元成功");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    case 7:
                        try {
                            textStringBuffer.append("会员卡办卡支付" + AmountUtils.changeF2Y(payTabBean.getPrice()) + "元成功");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    case 8:
                        try {
                            textStringBuffer.append("欠款销账" + AmountUtils.changeF2Y(payTabBean.getPrice()) + "元支付成功");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    case 9:
                        try {
                            textStringBuffer.append("订单" + ToolsUtils.switchStr(payTabBean.getOrderNo() + "") + "销账" + AmountUtils.changeF2Y(payTabBean.getPrice()) + "元支付成功");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                }

                // desc is set even when empty, so subscribers always see the same text that was
                // spoken.
                payTabBean.setDesc(textStringBuffer.toString());
                palyVoice(context, textStringBuffer.toString());
                eventBus.post(payTabBean);
                break;
            case 12:
                isShowNotice = false;
                // Only a list refresh event with code 19 is posted.
                eventBus.post(new UpDataListEvent(19));
                break;
            case 13:
                isShowNotice = true;
                palyVoice(context, textDesc);
                TakeGarmentBean takeGarmentBean = gson.fromJson(data, TakeGarmentBean.class);
                // notifyId is read before the increment at the end of this call, and this case
                // keeps isShowNotice true, so the id stored here equals the id of the notification
                // this call posts.
                takeGarmentBean.setNotificationId(notifyId);
                takeGarmentBean.setActivity(TakeClotheNoticeActivity.class);
                intent = new Intent(context, OrderDeterMineActivity.class);
                intent.putExtra("showShopValue", false);
                intent.putExtra("orderId", takeGarmentBean.getOrderId().get$oid());
                Intent intentTakeGarmentService = new Intent(context, TakeGarmentService.class);
                intentTakeGarmentService.putExtra("TakeGarmentBean", takeGarmentBean);
                // ContextCompat picks startForegroundService or startService by API level, unlike
                // palyVoice, which checks the level itself.
                ContextCompat.startForegroundService(context, intentTakeGarmentService);
                break;

            case 19:
                isShowNotice = false;
                // The publishId is saved for later instead of being confirmed before the switch.
                if(!TextUtils.isEmpty(publishId)){
                    SPUtils.put(context,"versionUpdatePublishId",publishId);
                }
                String device_m = Build.MODEL;
                if(!"P2lite".equals(device_m)){
                    JUpdateBean updateBean = gson.fromJson(data, JUpdateBean.class);
                    if(isAppInForeground(context)){
                        if(updateBean.getApk().getVersion()>AppUtils.getVersionCode(context)){
                            AppUpdateBean appUpdateBean = new AppUpdateBean();
                            eventBus.post(appUpdateBean);
                        }else {
                            AppUpdateBean appUpdateBean = new AppUpdateBean();
                            appUpdateBean.setUpdated(true);
                            eventBus.post(appUpdateBean);
                        }
                    }
                }
                break;
            case 20:
                isShowNotice = false;
                // Uses the same foreground service as type 13 but names a different notice
                // activity and sets no notification id, since no notification is shown; a
                // photo-count event (1, 1) follows.
                TakeGarmentBean takePicturesBean = gson.fromJson(data, TakeGarmentBean.class);
                takePicturesBean.setActivity(TakingPicturesNoticeActivity.class);
                Intent takePicturesIntent = new Intent(context, TakeGarmentService.class);
                takePicturesIntent.putExtra("TakeGarmentBean", takePicturesBean);
                ContextCompat.startForegroundService(context, takePicturesIntent);
                eventBus.post(new PhotoStatisticBean(1,1));
                break;
            case 31:
                isShowNotice = false;
                ContentBean contentBean = gson.fromJson(data, ContentBean.class);
                // The screen gets the saved message id, the type and a description built from the
                // pushed content.
                intent = new Intent(context, MessageNoticeActivity.class);
                intent.putExtra("pushMsgId", contentBean.getSave_id());
                intent.putExtra("type", type);
                intent.putExtra("desc", "平台通知：" + contentBean.getContent());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // isAppInForeground is true when the top activity of the most recent task belongs
                // to this package. Only then is the screen opened. Otherwise the message is
                // silently consumed, because isShowNotice is false.
                if (isAppInForeground(context)) {
                    context.startActivity(intent);
                }

                break;
            case 32:
                isShowNotice = false;
                ContentBean contentBean1 = gson.fromJson(data, ContentBean.class);
                intent = new Intent(context, MessageNoticeActivity.class);
                intent.putExtra("pushMsgId", contentBean1.getSave_id());
                intent.putExtra("type", type);
                intent.putExtra("desc", "业务通知：顾客提问");
                // Unlike type 31, the bean is also posted to subscribers, and the description is
                // fixed rather than taken from the content.
                eventBus.post(contentBean1);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (isAppInForeground(context)) {
                    context.startActivity(intent);
                }
                break;
            case 34:
                isShowNotice = false;
                JDContentBean jdContentBean = gson.fromJson(data, JDContentBean.class);
                // Only stores the pushed content and app id in preferences for other screens to
                // read; nothing is shown.
                SPUtils.put(context,"jingUrl",jdContentBean.getContent());
                SPUtils.put(context,"jingAppId",jdContentBean.getAppId());
                break;
            case 35:
                isShowNotice = false;
                // Only a list refresh event with code 35 is posted.
                eventBus.post(new UpDataListEvent(35));
                break;
            case 37: //预开户账户-开单提醒
                    isShowNotice = false;
                    ContentBean saveContentBean = gson.fromJson(data, ContentBean.class);
                    // new Handler() binds to the looper of the thread running this callback, so
                    // the delayed task runs on that thread.
                    Handler handler = new Handler();
                    // 延迟 5 秒后再打开消息页
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent saveIntent = new Intent(context, MessageNoticeActivity.class);
                            saveIntent.putExtra("pushMsgId", saveContentBean.getSave_id());
                            saveIntent.putExtra("type", type);
                            saveIntent.putExtra("desc", "预开户账户-开单提醒");
                            saveIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // The foreground check is made when the task runs, 5000 ms after
                            // arrival, so the screen opens only if the app is in front at that
                            // moment.
                            if (isAppInForeground(context)) {
                                context.startActivity(saveIntent);
                            }
                        }

                    },5000);
                break;
            case 41: //预约送件订单
                isShowNotice = false;
                final OrderPayBean sendBean = gson.fromJson(data, OrderPayBean.class);
                intent = new Intent(context, MessageNoticeActivity.class);
                // Here pushMsgId carries the order id, not a saved message id as in types 31 to
                // 37.
                intent.putExtra("pushMsgId", sendBean.getOrderId());
                intent.putExtra("type", type);
                // The voice plays whether or not the app is in front; only the screen is gated.
                palyVoice(context, "您有一个新的预约送件订单待处理");
                intent.putExtra("desc", "您有一个新的预约送件订单待处理");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (isAppInForeground(context)) {
                    context.startActivity(intent);
                }
                break;
            case 42: //分销订单
                isShowNotice = false;
                // Same flow as type 41 with a different text, except that the voice starts before
                // the data is parsed.
                palyVoice(context, "您有一个新的分销订单待处理");
                final OrderPayBean feixiaoOrder = gson.fromJson(data, OrderPayBean.class);
                intent = new Intent(context, MessageNoticeActivity.class);
                intent.putExtra("pushMsgId", feixiaoOrder.getOrderId());
                intent.putExtra("type", type);
                intent.putExtra("desc", "您有一个新的分销订单待处理");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (isAppInForeground(context)) {
                    context.startActivity(intent);
                }
                break;
        }

        // Posts the notification with the app name as title and the raw message as text; it clears
        // itself when tapped.
        if (isShowNotice) {
            NotificationManager mNotifyManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            // pushChannel is called for every notification, so the channel exists before the first
            // one is posted.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, pushChannel(context, mNotifyManager));
            if (intent != null) {
                // FLAG_IMMUTABLE only exists from API 23 (M), so earlier versions use
                // FLAG_UPDATE_CURRENT alone.
                int pendingFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                        : PendingIntent.FLAG_UPDATE_CURRENT;
                // Using notifyId as the request code gives each notification its own
                // PendingIntent, so FLAG_UPDATE_CURRENT does not overwrite the order id of an
                // earlier, still visible notification.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, intent, pendingFlags);
                mBuilder.setContentIntent(pendingIntent);
            }
            mBuilder.setContentTitle(context.getString(R.string.app_name));
            mBuilder.setContentText(textDesc);
            mBuilder.setAutoCancel(true);
            mBuilder.setSmallIcon(context.getApplicationInfo().icon);
            // Ticker, timestamp and maximum priority are set only when this permission is held;
            // otherwise the notification keeps the builder defaults.
            if (EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_NOTIFICATION_POLICY)) {
                mBuilder.setTicker(textDesc);
                mBuilder.setWhen(System.currentTimeMillis());
                mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            }
            Notification mNotification = mBuilder.build();
            // Sound is OR'ed into the existing defaults of the built notification so other default
            // bits are kept.
            mNotification.defaults |= Notification.DEFAULT_SOUND;
            // Post-increment: with notifyId at 3 this posts id 3 and leaves 4 for the next
            // message.
            mNotifyManager.notify(notifyId++, mNotification);
        }

    }


    /**
     * Asks VoiceService to speak voiceStr, passing the text as "voice" with "flag" set to true; an
     * empty string is passed on as is.
     */
    private void palyVoice(Context context, String voiceStr) {
        Intent intentVoiceService = new Intent(context, VoiceService.class);
        intentVoiceService.putExtra("voice", voiceStr);
        intentVoiceService.putExtra("flag", true);
        // From Android O a background service may only be started with startForegroundService,
        // which requires that service to call startForeground soon after it starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intentVoiceService);
        } else {
            context.startService(intentVoiceService);
        }
        OkLogger.i( "--->接收到语音--1");

    }

    /**
     * True when the top activity of the first running task returned by ActivityManager belongs to
     * this app's package; an empty or null task list counts as not in front.
     */
    public boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return false;
        }
        // Only the single most recent task is asked for, so an app activity in a deeper task does
        // not count.
        ComponentName cn = tasks.get(0).topActivity;
        String packageName = cn.getPackageName();
        OkLogger.i("packageName-->" + packageName);
        OkLogger.i("context.getPackageName()-->" + context.getPackageName());
        return context.getPackageName().equals(packageName);
    }

    /** The notification channel of push messages (made on Android 8 and later, where a notification needs one). */
    public static String pushChannel(Context context, NotificationManager manager) {
        // The channel id is fixed. Creating a channel whose id already exists does not change the
        // importance the system already holds, so repeated calls are harmless; before O no channel
        // is created and the id is still returned for the builder.
        String channelId = "push_message";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }
        return channelId;
    }
}
