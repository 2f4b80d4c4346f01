package com.gallerel.xiyijiang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.gallerel.xiyijiang.config.GApp;
import com.gallerel.xiyijiang.ui.activity.LoginActivity;
import com.gallerel.xiyijiang.utils.ConfigureNetworkManager;
import com.gallerel.xiyijiang.utils.print.BaiPaiPrinter;
import com.gallerel.xiyijiang.utils.print.Printer;
import com.gallerel.xiyijiang.utils.print.XiaoPiaoPrinter;
import com.gallerel.xiyijiang.utils.SharePreferenceHelper;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import laundry.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowApplication;

/** The tests' base: the stand-in server on a loopback port, the app pointed at it by the server.url setting. */
public abstract class AppTest {

    protected String serverUrl;

    @Before
    public void startServer() throws Exception {
        serverUrl = StubServer.start(0);
        System.setProperty("server.url", serverUrl);
        freshProcess();
    }

    @After
    public void stopServer() {
        // requests still in flight would answer into the next test's main looper, to this test's screens
        OkGo.getInstance().getOkHttpClient().dispatcher().cancelAll();
        StubServer.stop();
        // server.url stays set: what the app still runs in the background must not fall back to the addresses in the code
        // a job's path that reached an endpoint the stand-in does not route ended at "服务器没有这个接口"
        if (!StubServer.state().unknownPaths.isEmpty()) {
            throw new AssertionError("the run reached endpoints the stand-in server does not route: " + StubServer.state().unknownPaths);
        }
    }

    /**
     * Each test is a new start of the app, but the classes stay loaded between tests: their static state would
     * reach into the next test (screens of the last test, its preferences, printer links, event subscribers).
     * This puts it back as a new process has it.
     */
    private static void freshProcess() throws Exception {
        setStatic("com.gallerel.xiyijiang.utils.SharePreferenceHelper", "sharePreferenceHelper", null);
        setStatic("org.greenrobot.eventbus.EventBus", "defaultInstance", null);
        ((java.util.Collection<?>) getStatic("com.gallerel.xiyijiang.config.AppManager", "activityStack")).clear();
        Printer.close();
        BaiPaiPrinter.close();
        XiaoPiaoPrinter.close();
        setStatic("com.gallerel.xiyijiang.utils.zxing.camera.CameraManager", "cameraManager", null);
        setStatic("com.gallerel.xiyijiang.config.GApp", "clothesImgCapacityFlag", false);
        setStatic("com.gallerel.xiyijiang.ui.activity.page3.tab2.AllOrderListActivity", "searchContext", null);
        setStatic("com.gallerel.xiyijiang.ui.activity.page1.tab4.MessageCenterActivity", "searchContext", null);
        ((java.util.Map<?, ?>) getStatic("com.gallerel.xiyijiang.ui.activity.page2.tab1andtab2.ReceiveScanActivity", "fristLoadMap")).clear();
        setStatic("com.gallerel.xiyijiang.utils.DialogUtils", "isCheckedAll", false);
        setStatic("com.gallerel.xiyijiang.utils.ToastUtils", "sToast", null);
        for (String dialog : new String[]{"ImageDialog", "TwoDimensionalCodeDialog", "SelectDeviceDialog", "EditTextDialog",
                "SelectTimeDialog", "ContactUsQRCodeDialog", "SingleChoiceDialog", "OnlyOneChoiceDialog", "ReturnCardDialog",
                "NotifyDialog", "SingleChoiceDialog2"}) {
            setStatic("com.gallerel.xiyijiang.widget.dialog." + dialog, "instance", null);
        }
        setStatic("cn.bingoogolapple.photopicker.imageloader.BGAImage", "appContext", null);
        setStatic("android.device.ScanManager", "open", false);
        setStatic("android.device.ScanManager", "decoding", false);
        setStatic("android.device.ScanManager", "outputMode", 0);
        // the Wi-Fi helpers are one instance a process: the last app's Wi-Fi service and receiver
        Object wifiTools = getStatic("com.gallerel.xiyijiang.utils.WifiTools$SingleThreeInstance", "instance");
        field("com.gallerel.xiyijiang.utils.WifiTools", "context").set(wifiTools, GApp.getgApp());
        field("com.gallerel.xiyijiang.utils.WifiTools", "wifiManager").set(wifiTools, GApp.getgApp().getSystemService(Context.WIFI_SERVICE));
        field("com.gallerel.xiyijiang.utils.ConfigureNetworkManager", "mWifiReceiver").set(ConfigureNetworkManager.getIntance(), null);
        timePasses();
    }

    /**
     * The double-tap guards (BaseActivity.isFastClick, OnMultiClickListener, OnMultiItemClickListener) compare
     * the wall clock with the last tap, on any screen; a test taps far faster than a person, who waits for the
     * screen before the next tap. The helpers that stand for that wait (a new screen, the login) call this.
     */
    public static void timePasses() {
        try {
            setStatic("com.gallerel.xiyijiang.base.BaseActivity", "lastClickTime", 0L);
            setStatic("com.gallerel.xiyijiang.callback.OnMultiClickListener", "lastClickTime", 0L);
            setStatic("com.gallerel.xiyijiang.callback.OnMultiItemClickListener", "lastClickTime", 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(String type, String name) throws ReflectiveOperationException {
        Field field = Class.forName(type).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static Object getStatic(String type, String name) throws ReflectiveOperationException {
        return field(type, name).get(null);
    }

    private static void setStatic(String type, String name, Object value) throws ReflectiveOperationException {
        field(type, name).set(null, value);
    }

    /** The clerk of the seed (one store): logs in without a store choice. */
    public static final String CLERK_PHONE = "13800138001";
    public static final String CLERK_PASSWORD = "654321";

    /**
     * Logs in the way a user does: consent given, the login screen with phone and password, the agreement
     * ticked, 登录. Returns the screen the login opened (MainActivity for the clerk), already created.
     */
    public static Activity signIn(String phone, String password) {
        SharePreferenceHelper.getInstance().setFirstOpen(false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.edt_pwd)).setText(password);
        ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        Activity home = startNext(login);
        // a person acts once the home screen has loaded the shop it shows (its first requests answered)
        waitFor(() -> true);
        return home;
    }

    /**
     * Taps the home screen's tile with that title (HomeFragment) and returns the screen it opened, created and
     * past BaseActivity's loadData, which runs 600 ms after onCreate.
     */
    public static Activity openTile(Activity home, String title) {
        waitFor(() -> find(home.getWindow().getDecorView(), title) != null);
        View tile = find(home.getWindow().getDecorView(), title);
        ((View) tile.getParent()).findViewById(R.id.ll_background).performClick();
        Activity opened = startNext(home);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(700));
        return opened;
    }

    /** The first shown TextView whose text is exactly that text, or null. */
    public static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Creates the activity that the given one started last, as the system would. */
    public static Activity startNext(Activity from) {
        android.content.Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("nothing started from " + from.getClass().getSimpleName());
        }
        if (next.getComponent() == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started " + next);
        }
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity started = Robolectric.buildActivity(type, next).setup().get();
            timePasses();
            return started;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the steps while nothing answers at the server's address (the network drops), then points the app back at the stand-in. */
    protected void whileTheNetworkIsDown(Runnable steps) {
        System.setProperty("server.url", "http://127.0.0.1:9");
        try {
            steps.run();
        } finally {
            System.setProperty("server.url", serverUrl);
        }
    }

    /** Hands the result the finished screen set back to the screen that started it for a result, as the system does. */
    public static void returnResult(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /**
     * Runs the main looper until the condition holds (requests answer on other threads) and no request of the
     * app is on its way: what the screen has asked the server is answered and shown, as a person waits for it.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // no request in flight before idling: the answers that came are on the looper, and idle shows them
            boolean answered = requestsInFlight() == 0;
            shadowOf(Looper.getMainLooper()).idle();
            if (answered && requestsInFlight() == 0 && condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static int requestsInFlight() {
        okhttp3.Dispatcher dispatcher = OkGo.getInstance().getOkHttpClient().dispatcher();
        return dispatcher.runningCallsCount() + dispatcher.queuedCallsCount();
    }

    /** The last showing dialog with the text: requests answered in any order may open other dialogs after it. */
    public static Dialog shownDialog(String text) {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text)) {
                found = dialog;
            }
        }
        return found;
    }

    /** The bytes that the stand-in server's object store keeps under key (an uploaded image); null when it holds none. */
    public static byte[] storedImage(String key) {
        JsonObject object = null;
        for (com.google.gson.JsonElement o : StubServer.state().table("objects")) {
            if (key.equals(o.getAsJsonObject().get("key").getAsString())) object = o.getAsJsonObject();
        }
        return object == null ? null : Base64.getDecoder().decode(object.get("data").getAsString());
    }

    /** A photo uploaded earlier (a small JPEG), as the stand-in server's object store keeps it under key. */
    public static void uploadedPhoto(String key) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        JsonObject object = new JsonObject();
        object.addProperty("bucket", "wmxyj");
        object.addProperty("key", key);
        object.addProperty("contentType", "image/jpeg");
        object.addProperty("size", jpeg.size());
        object.addProperty("data", Base64.getEncoder().encodeToString(jpeg.toByteArray()));
        StubServer.state().table("objects").add(object);
    }

    /** Every text the view tree shows, one line each. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
