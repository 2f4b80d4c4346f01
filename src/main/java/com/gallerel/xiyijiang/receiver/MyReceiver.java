/*
 * Handles JPush broadcasts for the app. Registration ids are reported to a server. Custom messages
 * are parsed into a numeric type and a data payload, which drive EventBus events, voice
 * announcements through VoiceService, screen launches and system notifications. onReceive
 * dispatches on the intent action, and sendNotification does the per-type work with palyVoice and
 * isAppInForeground as helpers. The static notifyId is shared by every receiver instance and
 * supplies both the notification id and the PendingIntent request code. Login state and the
 * employee and merchant ids are read through SPUtils, so they must be stored before pushes are
 * acted on.
 */
package com.gallerel.xiyijiang.receiver;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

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
import com.gallerel.xiyijiang.bean.PushConfirmationBean;
import com.gallerel.xiyijiang.bean.PushOutLoginBean;
import com.gallerel.xiyijiang.bean.TakeGarmentBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.bean.jpushbean.JReceiverBean;
import com.gallerel.xiyijiang.bean.receiver.BindWXBean;
import com.gallerel.xiyijiang.bean.receiver.ScanCodeGetOrderListBean;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.service.PushMessageService;
import com.gallerel.xiyijiang.service.TakeGarmentService;
import com.gallerel.xiyijiang.service.VoiceService;
import com.gallerel.xiyijiang.ui.activity.common.MessageNoticeActivity;
import com.gallerel.xiyijiang.ui.activity.other.OrderDeterMineActivity;
import com.gallerel.xiyijiang.ui.activity.other.TakeClotheNoticeActivity;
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

public class MyReceiver extends BroadcastReceiver {
    /**
     * Log tag passed to OkLogger for the action-level messages in onReceive and updateChannelId.
     */
    private static final String TAG = "JIGUANG-Example";
    /**
     * Static, so the counter survives across broadcasts while the process lives. It is read for
     * the PendingIntent request code and the TakeGarmentBean, then post-incremented when the
     * notification is posted, so each shown notification gets a new id.
     */
    private static int notifyId = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                OkLogger.i(TAG, "[MyReceiver] 接收Registration Id : " + regId);
                // Runs on every registration broadcast; whether anything is actually sent depends
                // on the ids stored in SPUtils.
                updateChannelId(context, regId);
            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                OkLogger.i(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
                try {
                    // Any exception from parsing or handling the message is shown to the user as a
                    // short Toast with the exception text, and the receiver keeps going.
                    sendNotification(context, bundle);
                } catch (Exception e) {
                    Toast.makeText(context, "通知栏解析数据异常" + e.toString(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                OkLogger.i(TAG, "[MyReceiver] 接收到推送下来的通知");
                // Read only for logging; the system-displayed notification is not touched here.
                int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                OkLogger.i(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                OkLogger.i(TAG, "[MyReceiver] 用户点击打开了通知");
            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                OkLogger.i(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // Defaults to false when the extra is absent.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                OkLogger.i(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                OkLogger.i(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {

        }

    }

    //上报推送通道ID
    private void updateChannelId(Context context, String channelId) {
        OkLogger.i(TAG, "updateChannelId------");
        // Both ids default to an empty string, so a device that never stored them counts as
        // missing.
        String employeeId = (String) SPUtils.get(context, "employeeId", "");
        String merchantId = (String) SPUtils.get(context, "merchantId", "");
        // Nothing is sent until both ids are non-empty, which in practice means after a login has
        // stored them; a registration that arrives earlier is not retried here.
        if (employeeId.equals("")) {
            OkLogger.i(TAG, "终止上送-----，缺少参数-");
            return;
        }
        if (merchantId.equals("")) {
            return;
        }
        // Only channelId is posted; the two ids are used only as a gate. Tagging the request with
        // this receiver lets OkGo cancel it by tag.
        PostRequest request = OkGo.<LzyResponse<Void>>post("https://api.shop.example/xyjacc/soa/appApi/setChannelId")
                .tag(this)
                .params("channelId", channelId);
        // Only success is handled, and it is only logged; failures go to JsonCallback's own
        // handling.
        request.execute(new JsonCallback<LzyResponse<Void>>() {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                OkLogger.i(TAG, "上报成功------");
            }
        });
    }

    //发送通知
    private void sendNotification(final Context context, Bundle bundle) throws JSONException {
        //判断登录标识
        boolean isLogin = (boolean) SPUtils.get(context, "isLogin", false);
        // When the stored isLogin flag is false or missing, the whole message is dropped: no
        // receipt, no event, no voice and no notification.
        if (!isLogin) {
            OkLogger.i("没用登录不显示");
            return;
        }
        OkLogger.i("EXTRA_EXTRA-->" + bundle.getString("cn.jpush.android.EXTRA"));
        OkLogger.i("EXTRA_MESSAGE-->" + bundle.getString("cn.jpush.android.MESSAGE"));
        Gson gson = new Gson();
        // The EXTRA string must be valid JSON; otherwise a JSONException propagates to onReceive
        // and ends up in the Toast.
        JSONObject jsonObject = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
        JSONObject jsonObjectMessage = null;
        try {
            // MESSAGE may be plain text rather than JSON, so a parse failure is tolerated and
            // leaves jsonObjectMessage null. The raw text is still used later as the notification
            // and voice description.
            jsonObjectMessage = new JSONObject(bundle.getString("cn.jpush.android.MESSAGE"));
        } catch (JSONException e) {
        }
        String data = null;
        // The data payload is looked up in EXTRA first and then in MESSAGE. If neither has it,
        // data stays null, and Gson.fromJson then returns null for the per-type beans.
        if (jsonObject.has("data")) {
            data = jsonObject.optString("data", "");
        } else if (jsonObjectMessage != null) {
            if (jsonObjectMessage.has("data")) {
                data = jsonObjectMessage.optString("data", "");
            }
        }
        if (data != null) {
            // Strips every backslash so an escaped JSON string parses as plain JSON; for example
            // {\"status\":1} becomes {"status":1}. This also removes backslashes that belong to
            // the content itself.
            data = data.replace("\\", "");
        }
        OkLogger.i("data-->" + data);
        // A missing or non-numeric type throws here and aborts handling.
        int type = jsonObject.getInt("type");
        // Stays 0 when neither object has ts, which makes the age below huge, so such messages are
        // dropped unless their type is 9.
        long time = 0L;
        if (jsonObject.has("ts")) {
            time = jsonObject.getLong("ts");
        } else if (jsonObjectMessage != null && jsonObjectMessage.has("ts")) {
            time = jsonObjectMessage.getLong("ts");
        }
        // ts is compared against System.currentTimeMillis, so it is treated as milliseconds. A
        // message sent 4 minutes ago gives 240000, below the 300000 limit, and is shown; one sent
        // 6 minutes ago gives 360000 and is dropped.
        long result = System.currentTimeMillis() - time;
        OkLogger.i("--->" + result);
        // Type 9, the forced update, is the only type exempt from the staleness check.
        if (result >= 1000 * 60 * 5 && type != 9) {//超时过久不显示
            OkLogger.i("--->超时过久不显示");
            return;
        }
        Intent intent = null;
        JReceiverBean receiverBean;
        String description = bundle.getString("cn.jpush.android.MESSAGE");
        // Types 1, 2, 11 and 13, and any type not handled by the switch, keep this true and reach
        // the system notification. Every other listed case sets it false and handles the message
        // itself.
        boolean isNotification = true;//判断是否使用系统的弹框强提醒效果
        EventBus eventBus = EventBus.getDefault();
        String publishId = null;
        if (jsonObject.has("publishId")) {
            publishId = jsonObject.getString("publishId");
        }
        // A receipt event goes out for every message that carries a publishId, before the
        // type-specific work. Type 19 is excluded and instead stores its publishId in the update
        // branch.
        if (type != 19 && publishId != null) {
            //推送回执
            PushConfirmationBean confirmationBean = new PushConfirmationBean();
            confirmationBean.setPublishId(publishId);
            eventBus.post(confirmationBean);
        }
        switch (type) {
            case 1://正常订单
                // New order: the bean gets the current device time as its creation time, not a
                // server time. The order and a list-refresh event with code 18 are both posted
                // before the notification is built.
                receiverBean = gson.fromJson(data, JReceiverBean.class);
                OrdersBean ordersBean = new OrdersBean();
                CreateTimeBean createTimeBean = new CreateTimeBean();
                createTimeBean.set$date(System.currentTimeMillis());
                ordersBean.setCreateTime(createTimeBean);
                ordersBean.setStatus(receiverBean.getStatus());
                ordersBean.set_id(receiverBean.getOrderId());
                eventBus.post(ordersBean);
                eventBus.post(new UpDataListEvent(18));
                intent = new Intent(context, OrderDeterMineActivity.class);
                intent.putExtra("showShopValue", false);
                intent.putExtra("orderId", receiverBean.getOrderId().get$oid());//订单ID
                palyVoice(context, description);
                break;
            case 2:
                // Same as type 1, but it also copies deliverType and payFlag, and no list-refresh
                // event is posted.
                receiverBean = gson.fromJson(data, JReceiverBean.class);
                OrdersBean uordersBean = new OrdersBean();
                uordersBean.setStatus(receiverBean.getStatus());
                uordersBean.set_id(receiverBean.getOrderId());
                CreateTimeBean createTime = new CreateTimeBean();
                createTime.set$date(System.currentTimeMillis());
                uordersBean.setCreateTime(createTime);
                uordersBean.setDeliverType(receiverBean.getDeliverType());
                uordersBean.setPayFlag(receiverBean.getPayFlag());
                eventBus.post(uordersBean);
                intent = new Intent(context, OrderDeterMineActivity.class);
                intent.putExtra("showShopValue", false);
                intent.putExtra("orderId", receiverBean.getOrderId().get$oid());//订单ID
                palyVoice(context, description);
                break;
            case 37://预开户账户提醒
                isNotification = false;
                ContentBean contentBean1 = gson.fromJson(data, ContentBean.class);
                // Delays the screen launch by 5000 ms. Because the foreground check runs inside
                // the Runnable, it reflects the state after the delay, not at receipt. No outer
                // intent is set, so this type posts no notification.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(context, MessageNoticeActivity.class);
                        intent.putExtra("pushMsgId", contentBean1.getSave_id());
                        intent.putExtra("type", type);
                        intent.putExtra("desc", "预开户账户-开单提醒");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        // isAppInForeground returns true when the top task's activity belongs to
                        // this package. So the screen only opens while the app is in front.
                        if (isAppInForeground(context)) {
                            context.startActivity(intent);
                        }
                    }
                }, 5000);//延迟5秒
                break;
            case 41://预约送件订单提醒
                isNotification = false;
                // Uses a fixed announcement text instead of the pushed description. The screen is
                // launched directly only when the app is in front; otherwise the message has no
                // visible effect besides the voice.
                OrderPayBean sendBean = gson.fromJson(data, OrderPayBean.class);
                intent = new Intent(context, MessageNoticeActivity.class);
                intent.putExtra("pushMsgId", sendBean.getOrderId());
                intent.putExtra("type", type);
                palyVoice(context, "您有一个新的预约送件订单待处理");
                intent.putExtra("desc", "您有一个新的预约送件订单待处理");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                if (isAppInForeground(context)) {
                    context.startActivity(intent);
                }
                break;
            case 11://语音播报并显示通知
                // Announces the pushed text and falls through to the default notification without
                // a content intent, because intent stays null.
                palyVoice(context, description);
                break;
            case 12:
                isNotification = false;
                // Only signals a list refresh with code 19; nothing is shown or spoken.
                eventBus.post(new UpDataListEvent(19));
                break;
            case 13://取衣通知
                // The notifyId stored in the bean is the same value used when this message's
                // notification is posted below, because nothing increments it in between.
                // TakeGarmentService is started as a foreground service carrying the bean.
                isNotification = true;
                palyVoice(context, description);
                TakeGarmentBean takeGarmentBean = gson.fromJson(data, TakeGarmentBean.class);
                takeGarmentBean.setNotificationId(notifyId);
                takeGarmentBean.setActivity(TakeClotheNoticeActivity.class);
                intent = new Intent(context, OrderDeterMineActivity.class);
                intent.putExtra("showShopValue", false);
                intent.putExtra("orderId", takeGarmentBean.getOrderId().get$oid());//订单ID
                Intent intentTakeGarmentService = new Intent(context, TakeGarmentService.class);
                intentTakeGarmentService.putExtra("TakeGarmentBean", takeGarmentBean);
                ContextCompat.startForegroundService(context, intentTakeGarmentService);
                break;
            case 14://消费通知
                isNotification = false;
                // Each append sits in its own try, so a failing amount or order-number conversion
                // leaves the buffer empty rather than aborting the message. The resulting text is
                // both spoken and attached to the posted PayTabBean.
                StringBuffer stringBuffer = new StringBuffer();
                PayTabBean payTabBean = gson.fromJson(data, PayTabBean.class);
                // Only orderType 1, 6, 7, 8 and 9 produce text. If a type is not listed, the buffer
                // stays empty. An empty desc is then posted and sent to the voice service.
                switch (payTabBean.getOrderType()) {
                    case 1://代表订单
                        try {
                            stringBuffer.append("订单" + ToolsUtils.switchStr(payTabBean.getOrderNo() + "") + "成功支付" + AmountUtils.changeF2Y(payTabBean.getPrice()) + "元");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 6://代表会员卡充值
                        try {
                            stringBuffer.append("会员卡充值" + AmountUtils.changeF2Y(payTabBean.getPrice()) + "元成功");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 8://代表客户欠款销账
                        try {
                            stringBuffer.append("欠款销账" + AmountUtils.changeF2Y(payTabBean.getPrice()) + "元支付成功");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 9://代表订单销账
                        try {
                            stringBuffer.append("订单" + ToolsUtils.switchStr(payTabBean.getOrderNo() + "") + "销账" + AmountUtils.changeF2Y(payTabBean.getPrice()) + "元支付成功");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 7://代表办卡支付
                        try {
                            stringBuffer.append("会员卡办卡支付" + AmountUtils.changeF2Y(payTabBean.getPrice()) + "元成功");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
                payTabBean.setDesc(stringBuffer.toString());
                palyVoice(context, stringBuffer.toString());
                eventBus.post(payTabBean);
                break;
            case 42://分销通知
                isNotification = false;
                palyVoice(context, "您有一个新的分销订单待处理");
                // Mirrors type 41 with a different fixed text, and the voice starts before the
                // payload is parsed.
                OrderPayBean feixiaoOrder = gson.fromJson(data, OrderPayBean.class);
                intent = new Intent(context, MessageNoticeActivity.class);
                intent.putExtra("pushMsgId", feixiaoOrder.getOrderId());
                intent.putExtra("type", type);
                intent.putExtra("desc", "您有一个新的分销订单待处理");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                if (isAppInForeground(context)) {
                    context.startActivity(intent);
                }
                break;
            case 35://同步库位
                isNotification = false;
                // Signals a list refresh with code 35 and does nothing else.
                eventBus.post(new UpDataListEvent(35));
                break;
            case 34://保存活动链接和AppId
                isNotification = false;
                JDContentBean jdContentBean = gson.fromJson(data, JDContentBean.class);
                // Overwrites any previously stored values under jingUrl and jingAppId with the
                // pushed content and appId.
                SPUtils.put(context, "jingUrl", jdContentBean.getContent());
                SPUtils.put(context, "jingAppId", jdContentBean.getAppId());
                break;
            case 31://平台通知
                isNotification = false;
                ContentBean noticeBean = gson.fromJson(data, ContentBean.class);
                intent = new Intent(context, MessageNoticeActivity.class);
                intent.putExtra("pushMsgId", noticeBean.getSave_id());
                intent.putExtra("type", type);
                // The pushed content is appended to the description shown by
                // MessageNoticeActivity.
                intent.putExtra("desc", "平台通知：" + noticeBean.getContent());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                if (isAppInForeground(context)) {
                    context.startActivity(intent);
                }
                break;
            case 32://顾客提问
                isNotification = false;
                ContentBean contentBean = gson.fromJson(data, ContentBean.class);
                intent = new Intent(context, MessageNoticeActivity.class);
                intent.putExtra("pushMsgId", contentBean.getSave_id());
                intent.putExtra("type", type);
                intent.putExtra("desc", "业务通知：顾客提问");
                // Unlike type 31, the parsed bean is also posted on the EventBus, so listeners get
                // it even when the app is not in front.
                eventBus.post(contentBean);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                if (isAppInForeground(context)) {
                    context.startActivity(intent);
                }
                break;
            case 19://app版本更新
                isNotification = false;
                // The publishId is kept under versionUpdatePublishId instead of being acknowledged
                // with a receipt event.
                if (!TextUtils.isEmpty(publishId)) {
                    SPUtils.put(context, "versionUpdatePublishId", publishId);
                }
                String deviceModel = Build.MODEL;
                // Devices whose model is P2lite skip update handling entirely, and so does the app
                // when not in front. Otherwise a newer pushed version posts a plain AppUpdateBean,
                // and an equal or older one posts a bean marked updated.
                if (!"P2lite".equals(deviceModel)) {
                    JUpdateBean jUpdateBean = gson.fromJson(data, JUpdateBean.class);
                    if (isAppInForeground(context)) {
                        if (jUpdateBean.getApk().getVersion() > AppUtils.getVersionCode(context)) {
                            AppUpdateBean appUpdateBean = new AppUpdateBean();
                            eventBus.post(appUpdateBean);
                        } else {
                            AppUpdateBean appUpdateBean = new AppUpdateBean();
                            appUpdateBean.setUpdated(true);
                            eventBus.post(appUpdateBean);
                        }
                    }
                }
                break;
            case 9://强制更新app
                isNotification = false;
                //P2lite机型不处理升级
                String device_model = android.os.Build.MODEL;
                if (!"P2lite".equals(device_model)) {
                    // Unlike type 19, nothing is posted when the pushed version is not newer than
                    // the installed version code.
                    JUpdateBean jUpdateBean = gson.fromJson(data, JUpdateBean.class);
                    if (isAppInForeground(context)) {
                        if (jUpdateBean.getApk().getVersion() > AppUtils.getVersionCode(context)) {
                            AppUpdateBean appUpdateBean = new AppUpdateBean();
                            eventBus.post(appUpdateBean);
                        }
                    }
                }
                break;
            case 4:
                isNotification = false;
                receiverBean = gson.fromJson(data, JReceiverBean.class);
                // Forwards the parsed bean on the EventBus unchanged.
                eventBus.post(receiverBean);
                break;
            case 5://微信绑定
                isNotification = false;
                JReceiverBean userBean = gson.fromJson(data, JReceiverBean.class);
                BindWXBean bindWXBean = new BindWXBean();
                // Only the subType from the payload reaches listeners, wrapped in a BindWXBean.
                bindWXBean.setType(userBean.getSubType());
                eventBus.post(bindWXBean);
                break;
            case 6://扫码拿到会员订单列表
                isNotification = false;
                JReceiverBean rUserBean = gson.fromJson(data, JReceiverBean.class);
                // The ScanCodeGetOrderListBean is filled in but never posted. The member list
                // screen is started without the foreground check used by the other launching
                // cases, and it needs a member with an _id in the payload.
                ScanCodeGetOrderListBean scanCodeGetOrderListBean = new ScanCodeGetOrderListBean();
                scanCodeGetOrderListBean.setUserId(rUserBean.getMember().get_id().get$oid());
                intent = new Intent(context, MemberByStoreListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("userId",rUserBean.getMember().get_id().get$oid());
                intent.putExtra("phone",rUserBean.getMember().getPhone());
                intent.putExtra("name",rUserBean.getMember().getName());
                context.startActivity(intent);
                break;
            case 7://订单支付
                isNotification = false;
                JReceiverBean rOrderBean = gson.fromJson(data, JReceiverBean.class);
                OrderPayBean orderPayBean = new OrderPayBean();
                // Only the order's id string is forwarded to listeners as an OrderPayBean.
                orderPayBean.setOrderId(rOrderBean.getOrderId().get$oid());
                eventBus.post(orderPayBean);
                break;
            case 8://不一致登录
                isNotification = false;
                PushOutLoginBean pushOutLoginBean = gson.fromJson(data, PushOutLoginBean.class);
                String employeeId = (String) SPUtils.get(context, "employeeId", "");
                String merchantId = (String) SPUtils.get(context, "merchantId", "");
                // A forced logout is raised only when both the employee and the merchant id in the
                // payload match the stored ones. Both getters are dereferenced, so a payload
                // without either id throws and reaches the Toast.
                if (employeeId.equals(pushOutLoginBean.getEmployeeId().get$oid()) && merchantId.equals(pushOutLoginBean.getMerchantId().get$oid())) {
                    //员工ID和商户ID跟后台返回的一致，则强制退出登录
                    eventBus.post(new OutLoginError(JsonCallback.RESULT_OUT_LOGIN, pushOutLoginBean.getLt()));//强制登录重新登录
                }
                break;
        }
        if (isNotification) {
            NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel id comes from PushMessageService.pushChannel, which receives the manager
            // so it can set the channel up for this builder.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, PushMessageService.pushChannel(context, mNotifyManager));
            // Only types that built an intent get a content intent; types 11 and unhandled types
            // produce a notification that opens nothing when tapped.
            if (intent != null) {
                // Each notification uses its notifyId as the request code, so every notification
                // keeps its own PendingIntent and opens with its own orderId or pushMsgId.
                int pendingFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                        : PendingIntent.FLAG_UPDATE_CURRENT;
                PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, intent, pendingFlags);
                mBuilder.setContentIntent(pendingIntent);
            }
            mBuilder.setContentTitle(context.getString(R.string.app_name));
            mBuilder.setContentText(description);
            mBuilder.setAutoCancel(true);
            mBuilder.setSmallIcon(context.getApplicationInfo().icon);
            // Ticker text, timestamp and maximum priority are applied only when EasyPermissions
            // reports the ACCESS_NOTIFICATION_POLICY permission as granted.
            if (EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_NOTIFICATION_POLICY)) {
                mBuilder.setTicker(description);
                mBuilder.setWhen(System.currentTimeMillis());
                mBuilder.setPriority(Notification.PRIORITY_MAX);
            }
            Notification notification = mBuilder.build();
            // Adds the default sound on top of whatever the channel and builder already set.
            notification.defaults |= Notification.DEFAULT_SOUND;

            // Posts with the current notifyId and then advances it, so the next message gets a new
            // id and request code.
            mNotifyManager.notify(notifyId++, notification);
        }
    }

    /**
     * Hands the text to VoiceService as the voice extra along with a true flag; the speaking
     * itself happens in that service, and an empty string is passed through as-is.
     */
    private void palyVoice(Context context, String str) {
        Intent intentVoiceService = new Intent(context, VoiceService.class);
        intentVoiceService.putExtra("voice", str);
        intentVoiceService.putExtra("flag", true);
        //判断Android版本是否大于O
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intentVoiceService);
        } else {
            context.startService(intentVoiceService);
        }
        OkLogger.i("--->接收到语音--1");
    }

    //通过包名判断栈顶是否为本应用
    public boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> appProcesses = activityManager
                .getRunningTasks(1);

        if (appProcesses == null || appProcesses.isEmpty()) {
            return false;
        }
        // topActivity is dereferenced without a null check, so a task without a top activity
        // throws here and ends the current handling.
        String packageName = appProcesses.get(0).topActivity.getPackageName();
        OkLogger.i("packageName-->" + packageName);
        OkLogger.i("context.getPackageName()-->" + context.getPackageName());
        if (context.getPackageName().equals(packageName)) {
            return true;
        } else {
            return false;//后台运行
        }
    }

}
