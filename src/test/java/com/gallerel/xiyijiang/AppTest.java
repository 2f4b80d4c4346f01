package com.gallerel.xiyijiang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.gallerel.xiyijiang.ui.activity.LoginActivity;
import com.gallerel.xiyijiang.utils.SharePreferenceHelper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import laundry.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

/** The tests' base: the stand-in server on a loopback port, the app pointed at it by the server.url setting. */
public abstract class AppTest {

    protected String serverUrl;

    @Before
    public void startServer() throws Exception {
        serverUrl = StubServer.start(0);
        System.setProperty("server.url", serverUrl);
        // the preferences singleton outlives Robolectric's application between tests
        Field instance = Class.forName("com.gallerel.xiyijiang.utils.SharePreferenceHelper")
                .getDeclaredField("sharePreferenceHelper");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stopServer() {
        StubServer.stop();
        System.clearProperty("server.url");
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
        return startNext(login);
    }

    /** Creates the activity that the given one started last, as the system would. */
    public static Activity startNext(Activity from) {
        android.content.Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("nothing started from " + from.getClass().getSimpleName());
        }
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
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
