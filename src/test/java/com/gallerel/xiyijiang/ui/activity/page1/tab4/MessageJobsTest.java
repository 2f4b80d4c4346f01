package com.gallerel.xiyijiang.ui.activity.page1.tab4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.gallerel.xiyijiang.AppTest;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.bean.request.BusinessMessageBean;
import com.gallerel.xiyijiang.ui.activity.LoginJobsTest;
import com.gallerel.xiyijiang.ui.activity.other.OrderDeterMineActivity;
import com.gallerel.xiyijiang.widget.EmptyLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import cn.jpush.android.api.JPushInterface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import laundry.server.State;
import laundry.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** The message centre, push messages and the push registration. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest extends AppTest {

    @Before
    public void freshDevice() throws Exception {
        LoginJobsTest.freshDevice();
    }

    /** 消息中心 lists the store's notices with the unread count; opening one shows it and marks it read. */
    @Test
    public void noticesAreListedAndRead() {
        Activity home = signIn(CLERK_PHONE, CLERK_PASSWORD);
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("消息中心"));
        Activity centre = openTile(home, "消息中心");
        assertTrue(centre instanceof MessageCenterActivity);
        ListView list = businessList(centre, 3);
        assertEquals("2", ((TextView) centre.findViewById(R.id.tv_messageNumber1)).getText().toString());
        BusinessMessageBean.MerchantPushMsgListDTO second = (BusinessMessageBean.MerchantPushMsgListDTO) list.getAdapter().getItem(1);
        assertEquals("您有一个新的网约订单", second.getContent());
        assertEquals(0, second.getIsRead());

        // newest first: 门店资料已更新 (read), 网约订单, 系统通知
        list.performItemClick(null, 1, 1);
        assertEquals("1", ((TextView) centre.findViewById(R.id.tv_messageNumber1)).getText().toString());
        Activity detail = LoginJobsTest.started(centre);
        assertTrue(detail instanceof MessageDetailsActivity);
        waitFor(() -> "网约订单".contentEquals(((TextView) detail.findViewById(R.id.msgTitleText)).getText()));
        assertTrue(StubServer.state().messages.get(1).getAsJsonObject().get("read").getAsBoolean());
        assertFalse(StubServer.state().messages.get(0).getAsJsonObject().get("read").getAsBoolean());
    }

    /** A notice with a video whose address cannot be read opens all the same: its text and the video area show, and the app goes on. */
    @Test
    public void aNoticeWithAnUnreadableVideoOpens() {
        String video = serverUrl + "/video/gone.mp4";
        StubServer.state().messages.get(1).getAsJsonObject().addProperty("videoUrl", video);
        // the device's retriever fails on that address, as it does on one it cannot reach
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(video, new HashMap<>()),
                new RuntimeException("setDataSource failed: status = 0x80000000"));
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            Activity home = signIn(CLERK_PHONE, CLERK_PASSWORD);
            waitFor(() -> texts(home.getWindow().getDecorView()).contains("消息中心"));
            Activity centre = openTile(home, "消息中心");
            businessList(centre, 3).performItemClick(null, 1, 1);
            Activity detail = LoginJobsTest.started(centre);
            waitFor(() -> "网约订单".contentEquals(((TextView) detail.findViewById(R.id.msgTitleText)).getText()));
            assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_surfaceView).getVisibility());
            // the thumbnail (none for this address) is set once the retriever is done with it
            waitFor(() -> ((ImageView) detail.findViewById(R.id.iv)).getDrawable() != null || !crashes.isEmpty());
            assertEquals(List.of(), crashes);
            assertFalse(detail.isFinishing());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /** A customer's question opens as a conversation; the store's answer joins it on the server. */
    @Test
    public void customerQuestionIsAnswered() {
        JsonObject question = new JsonObject();
        question.addProperty("_id", "64a000000000000000000904");
        question.addProperty("merchantId", "64a000000000000000000011");
        question.addProperty("title", "顾客提问");
        question.addProperty("content", "衬衫什么时候能洗好？");
        question.addProperty("read", false);
        question.addProperty("notifyType", 1);
        question.addProperty("userName", "张三");
        question.addProperty("userPhone", "13900000001");
        JsonObject asked = new JsonObject();
        // asked an hour ago: answers are taken within 48 hours
        String askedAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 3600_000));
        asked.addProperty("createTime", askedAt);
        asked.addProperty("msgContent", "衬衫什么时候能洗好？");
        asked.addProperty("msgType", 0);
        JsonArray talk = new JsonArray();
        talk.add(asked);
        question.add("conversation", talk);
        StubServer.state().messages.add(question);

        Activity home = signIn(CLERK_PHONE, CLERK_PASSWORD);
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("消息中心"));
        Activity centre = openTile(home, "消息中心");
        businessList(centre, 4).performItemClick(null, 0, 0);
        Activity chat = LoginJobsTest.started(centre);
        assertTrue(chat instanceof MessageCustomDetailsActivity);
        View screen = chat.getWindow().getDecorView();
        // the customer's name and the conversation's first time stamp
        waitFor(() -> texts(screen).contains("姓名：张三") && texts(screen).contains(askedAt.substring(0, 16)));
        ((EditText) chat.findViewById(R.id.et_content)).setText("明天下午可以取");
        chat.findViewById(R.id.tv_send).performClick();
        waitFor(() -> talk.size() == 2);
        assertEquals("明天下午可以取", talk.get(1).getAsJsonObject().get("msgContent").getAsString());
        assertTrue(talk.get(1).getAsJsonObject().get("isMerchantMsg").getAsBoolean());
    }

    /** A new-order push shows one notification that opens the order and is receipted once; a stale push and pushes before login are dropped. */
    @Test
    public void newOrderPushNotifies() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        JPushInterface.deliverCustomMessage(app, "您有新的网约订单", newOrder(System.currentTimeMillis()));
        waitFor(() -> true);
        assertEquals(0, shadowOf(notices).size());

        Activity home = signIn(CLERK_PHONE, CLERK_PASSWORD);
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("门店开单"));
        JPushInterface.deliverCustomMessage(app, "您有新的网约订单", newOrder(System.currentTimeMillis() - 10 * 60 * 1000));
        waitFor(() -> true);
        assertEquals(0, shadowOf(notices).size());

        // the push the app handles: one notification, and one receipt of it on the server
        JPushInterface.deliverCustomMessage(app, "您有新的网约订单",
                newOrder(System.currentTimeMillis()).replace("{\"type\"", "{\"publishId\":\"p803\",\"type\""));
        JsonArray receipts = StubServer.state().table("pushReceipts");
        waitFor(() -> shadowOf(notices).size() > 0 && receipts.size() > 0);
        assertEquals(1, shadowOf(notices).size());
        assertEquals(1, receipts.size());
        assertEquals("p803", receipts.get(0).getAsJsonObject().get("publishId").getAsString());
        assertEquals(JPushInterface.getRegistrationID(app), receipts.get(0).getAsJsonObject().get("key").getAsString());
        Notification notice = shadowOf(notices).getAllNotifications().get(0);
        assertEquals("您有新的网约订单", shadowOf(notice).getContentText().toString());
        Intent open = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(OrderDeterMineActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("64a000000000000000000803", open.getStringExtra("orderId"));
    }

    /** The push registration id reaches the server for the logged-in device. */
    @Test
    public void pushRegistrationIsReported() {
        Context app = RuntimeEnvironment.getApplication();
        signIn(CLERK_PHONE, CLERK_PASSWORD);
        State.Session session = StubServer.state().sessions.values().iterator().next();
        waitFor(() -> session.channelId != null);
        assertEquals(JPushInterface.getRegistrationID(app), session.channelId);
    }

    /** The business notices list of the message centre, once it holds at least count rows. */
    private static ListView businessList(Activity centre, int count) {
        View business = null;
        for (Fragment f : ((FragmentActivity) centre).getSupportFragmentManager().getFragments()) {
            if (f instanceof BusinessMessageCenterFragment) {
                business = f.getView();
            }
        }
        ListView list = ((EmptyLayout) business.findViewById(R.id.lv_order)).getListView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= count);
        return list;
    }

    /** The extras of the server's push for a new online order (type 1) sent at ts. */
    private static String newOrder(long ts) {
        return "{\"type\":1,\"ts\":" + ts + ",\"data\":{\"orderId\":{\"$oid\":\"64a000000000000000000803\"},\"status\":1}}";
    }
}
