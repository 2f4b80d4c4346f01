package com.gallerel.xiyijiang;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import laundry.server.StubServer;

import org.junit.After;
import org.junit.Before;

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
