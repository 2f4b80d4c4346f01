package com.gallerel.xiyijiang;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.utils.print.BaiPaiPrinter;
import com.gallerel.xiyijiang.utils.print.Printer;
import com.gallerel.xiyijiang.utils.print.XiaoPiaoPrinter;
import com.gprinter.io.PortManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Collections;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test support for the device jobs: a Bluetooth printer paired with the phone (Robolectric's Bluetooth shadows
 * stand in for the radio), what the printer received over its socket, taps that pass the double-tap guard.
 */
public final class Printers {

    private Printers() {
    }

    /** Bluetooth on and a printer with that address and name paired, as the system's settings would leave it. */
    public static BluetoothDevice pair(String mac, String name) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        return device;
    }

    /**
     * The bytes the printer at the other end of the port's socket receives from now on: a reader thread takes
     * them off the socket as a printer does (the socket's pipe holds only 1 KB).
     */
    public static ByteArrayOutputStream received(PortManager port) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final InputStream sink = shadowOf(socket(port)).getOutputStreamSink();
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[4096];
            try {
                int n;
                while ((n = sink.read(buffer)) >= 0) {
                    synchronized (out) {
                        out.write(buffer, 0, n);
                    }
                }
            } catch (IOException ignored) {
            }
        }, "printer-stand-in");
        reader.setDaemon(true);
        reader.start();
        return out;
    }

    /** The printer ends the link (switched off, out of reach): its side of the socket closes. */
    public static void hangUp(PortManager port) {
        try {
            shadowOf(socket(port)).getInputStreamFeeder().close();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static BluetoothSocket socket(PortManager port) {
        try {
            Field field = port.getClass().getDeclaredField("socket");
            field.setAccessible(true);
            return (BluetoothSocket) field.get(port);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Closes the three printer connections: they live in static fields that outlast a test. */
    public static void closeAll() {
        Printer.close();
        BaiPaiPrinter.close();
        XiaoPiaoPrinter.close();
    }

    /** Lets the next tap through BaseActivity.isFastClick, as a user's pause of 0.6 s would. */
    public static void pause() {
        AppTest.timePasses();
    }

    /** Taps the view that shows the text (or its nearest clickable parent). */
    public static void click(View root, String text) {
        View view = AppTest.find(root, text);
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        pause();
        view.performClick();
    }

    /** Every text the dialogs on screen show. */
    public static String dialogTexts() {
        StringBuilder out = new StringBuilder();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                out.append(AppTest.texts(dialog.getWindow().getDecorView()));
            }
        }
        return out.toString();
    }

    /** Taps the view with that text in the dialog on screen that shows it. */
    public static void clickInDialog(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && AppTest.find(dialog.getWindow().getDecorView(), text) != null) {
                click(dialog.getWindow().getDecorView(), text);
                return;
            }
        }
        throw new AssertionError("no dialog shows " + text);
    }

    /** Taps the toolbar menu item with that title. */
    public static void clickMenu(Activity activity, String title) {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                pause();
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }
}
