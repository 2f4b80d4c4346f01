package com.gallerel.xiyijiang.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;

import com.gallerel.xiyijiang.AppTest;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.ui.activity.LoginActivity;
import com.gallerel.xiyijiang.ui.activity.LoginJobsTest;
import com.google.gson.JsonObject;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeoutException;

import laundry.server.StubServer;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The merchant message queues and the permission-settings holder screen. */
@RunWith(RobolectricTestRunner.class)
public class SystemJobsTest extends AppTest {

    private static final String STORE = "64a000000000000000000011";

    @Before
    public void freshDevice() throws Exception {
        LoginJobsTest.freshDevice();
    }

    /**
     * With consent given and the clerk logged in, a broadcast and a message for the clerk's merchant, published
     * on the broker of server.url's machine (.ci/run starts it), show as toasts; another merchant's message does not.
     */
    @Test
    public void brokerMessagesShowAsToasts() throws Exception {
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost(URI.create(serverUrl).getHost());
        factory.setUsername("admin");
        factory.setPassword("YOUR_RABBITMQ_PASSWORD");
        try (Connection broker = factory.newConnection(); Channel channel = broker.createChannel()) {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
            ((EditText) login.findViewById(R.id.edt_phone)).setText(CLERK_PHONE);
            ((EditText) login.findViewById(R.id.edt_pwd)).setText(CLERK_PASSWORD);
            ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
            login.findViewById(R.id.btn_login).performClick();
            waitFor(login::isFinishing);
            LoginJobsTest.started(login);
            waitFor(() -> listening(broker, "android_work_queue_" + STORE));
            // each install has a queue of its own for broadcasts, named by the broker and open to its connection
            // alone: the broadcast goes out again until the app, once it has bound that queue, shows it
            waitFor(() -> publish(channel, "今晚系统维护") && ShadowToast.showedToast("今晚系统维护"));

            channel.basicPublish("acc.appMsg", "TO_64a000000000000000000012", null, "别家的订单".getBytes(StandardCharsets.UTF_8));
            channel.basicPublish("acc.appMsg", "TO_" + STORE, null, "新的上门取衣订单".getBytes(StandardCharsets.UTF_8));
            waitFor(() -> ShadowToast.showedToast("[android_work_queue_" + STORE + "] 新的上门取衣订单"));
            assertFalse(ShadowToast.showedToast("别家的订单"));
            assertFalse(ShadowToast.showedToast("[android_work_queue_" + STORE + "] 别家的订单"));
        }
    }

    /** Whether the app consumes the queue (declared and bound before it consumes). */
    private static boolean listening(Connection broker, String queue) {
        try {
            Channel channel = broker.createChannel();
            long consumers = channel.consumerCount(queue);
            channel.close();
            return consumers > 0;
        } catch (IOException | TimeoutException e) {
            return false;
        }
    }

    /** Publishes a broadcast (the empty routing key) on the merchants' exchange. */
    private static boolean publish(Channel channel, String message) {
        try {
            channel.basicPublish("acc.appMsg", "", null, message.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A storage permission refused for good sends the user, through the settings dialog, to the app's settings. */
    @Test
    public void refusedPermissionLeadsToTheAppSettings() {
        JsonObject apk = new JsonObject();
        apk.addProperty("name", "8.3.0");
        apk.addProperty("version", 830);
        apk.addProperty("apkFile", "apk/app-8.3.0.apk");
        apk.addProperty("forceUpdate", true);
        StubServer.state().apks.add(apk);
        Activity home = signIn(CLERK_PHONE, CLERK_PASSWORD);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        waitFor(() -> {
            Intent next = shadowOf(home).peekNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                shadowOf(home).getNextStartedActivity();
            }
            return shadowOf(home).getLastRequestedPermission() != null
                    && java.util.Arrays.equals(storage, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        });
        home.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_DENIED});

        Intent holder = shadowOf(home).getNextStartedActivity();
        while (holder.getComponent() == null || !holder.getComponent().getClassName().endsWith("AppSettingsDialogHolderActivity")) {
            holder = shadowOf(home).getNextStartedActivity();
        }
        // a device starts only an activity the manifest declares
        assertNotNull(home.getPackageManager().resolveActivity(holder, 0));
        Activity settings = Robolectric.buildActivity(AppSettingsDialogHolderActivity.class, holder).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("没有该权限，此应用程序可能无法正常工作。打开应用设置界面以修改应用权限"));
        dialog.findViewById(android.R.id.button1).performClick();
        waitFor(() -> true);
        Intent appSettings = shadowOf(settings).getNextStartedActivity();
        while (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(appSettings.getAction())) {
            appSettings = shadowOf(settings).getNextStartedActivity();
        }
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appSettings.getAction());
        assertEquals("package:" + home.getPackageName(), appSettings.getDataString());
    }
}
