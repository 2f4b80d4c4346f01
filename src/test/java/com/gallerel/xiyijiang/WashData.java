package com.gallerel.xiyijiang;

import static laundry.server.State.date;
import static laundry.server.State.oid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gallerel.xiyijiang.base.BaseActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import laundry.server.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Orders with clothes for the wash-mark, shelving and handover tests, added to the stand-in server's orders. */
public final class WashData {

    public static final String STORE = "64a000000000000000000011";

    private WashData() {
    }

    /** Adds an order of the clerk's store, made now, with one item per clothes name, all in the order's status. */
    public static JsonObject addOrder(String id, long orderNo, int status, String phone, String... clothes) {
        JsonObject order = new JsonObject();
        order.add("_id", oid(id));
        order.addProperty("merchantId", STORE);
        order.addProperty("orderNo", orderNo);
        order.addProperty("status", status);
        order.addProperty("pathFlag", 1);
        order.addProperty("pointOrder", false);
        order.addProperty("toBePhoto", false);
        order.addProperty("phone", phone);
        order.addProperty("contact", "张三");
        order.addProperty("shopName", "净衣坊洗衣(总店)");
        order.addProperty("originalShortName", "净衣坊总店");
        order.addProperty("deliverType", 2);
        order.addProperty("payFlag", 1);
        JsonObject created = new JsonObject();
        created.addProperty("$date", System.currentTimeMillis());
        order.add("createTime", created);
        JsonArray items = new JsonArray();
        for (int i = 0; i < clothes.length; i++) {
            JsonObject item = new JsonObject();
            item.add("id", oid(id.substring(0, 20) + String.format("%04d", 9000 + i)));
            item.add("orderId", oid(id));
            item.addProperty("name", clothes[i]);
            item.addProperty("color", "白色");
            item.addProperty("status", status);
            item.addProperty("payFlag", 1);
            item.addProperty("price", 1000);
            JsonObject service = new JsonObject();
            service.add("id", oid("64a000000000000000000431"));
            service.addProperty("name", "水洗");
            service.addProperty("dcName", "水洗");
            service.addProperty("price", 1000);
            service.addProperty("type", 1);
            JsonArray dryClean = new JsonArray();
            dryClean.add(service);
            item.add("dryClean", dryClean);
            items.add(item);
        }
        order.add("clothes", items);
        StubServer.state().orders.add(order);
        return order;
    }

    /** The first list inside the view (the app wraps its lists in EmptyLayout, OrderEmptyLayout and the like). */
    public static ListView list(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** What every row of the list shows (each row drawn by the list's adapter), one text a line; "" while it has no adapter. */
    public static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.append(AppTest.texts(list.getAdapter().getView(i, null, list)));
        }
        return out.toString();
    }

    /** The phone is on silent, so the scan screen vibrates instead of loading its beep; and the next tap is taken. */
    public static void quietPhone() {
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setRingerMode(AudioManager.RINGER_MODE_SILENT);
        nextTap();
    }

    /**
     * The next tap is not a double tap: BaseActivity's guard swallows a tap within 600 ms of the one before, on
     * any screen (the time is static), where a person takes longer.
     */
    public static void nextTap() {
        AppTest.timePasses();
    }

    /** The dialog on screen that shows the text, once there is one (the latest such). */
    public static Dialog dialogWith(String text) {
        Dialog[] found = new Dialog[1];
        AppTest.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && AppTest.texts(d.getWindow().getDecorView()).contains(text)) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Like AppTest.waitFor, and lets the screen's timers run meanwhile (bubbles that hide, delayed dialogs). */
    public static void waitTimed(BooleanSupplier condition) {
        AppTest.waitFor(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Waits for the screen to start another screen (passing over system requests such as permission prompts) and creates it. */
    public static Activity nextScreen(Activity from) {
        Intent[] next = new Intent[1];
        AppTest.waitFor(() -> {
            for (Intent i = Shadows.shadowOf(from).getNextStartedActivity(); i != null && next[0] == null;
                    i = Shadows.shadowOf(from).getNextStartedActivity()) {
                if (i.getComponent() != null) next[0] = i;
            }
            return next[0] != null;
        });
        try {
            Class<? extends Activity> type = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, next[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the row of the list that shows the text and returns the screen it started, past its delayed load. */
    public static Activity openRow(Activity screen, ListView list, String text) {
        AppTest.waitFor(() -> rows(list).contains(text));
        int row = 0;
        while (!AppTest.texts(list.getAdapter().getView(row, null, list)).contains(text)) row++;
        list.performItemClick(null, row, 0);
        Activity opened = AppTest.startNext(screen);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        return opened;
    }

    /** On the order detail screen, taps the button (by id) of the piece at that position, checking its label. */
    public static void tapPiece(Activity detail, int position, int buttonId, String label) {
        ListView pieces = detail.findViewById(R.id.lv_order);
        AppTest.waitFor(() -> pieces.getAdapter() != null && pieces.getAdapter().getCount() > pieces.getHeaderViewsCount() + position);
        View row = pieces.getAdapter().getView(position + pieces.getHeaderViewsCount(), null, pieces);
        TextView button = row.findViewById(buttonId);
        if (!label.contentEquals(button.getText())) throw new AssertionError("the piece's button shows " + button.getText());
        button.performClick();
    }

    /** Taps the view, or the nearest view around it that takes taps (a list row's card, a tile), as a person does. */
    public static void tap(View view) {
        nextTap();
        View target = view;
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) target = (View) target.getParent();
        target.performClick();
    }
}
