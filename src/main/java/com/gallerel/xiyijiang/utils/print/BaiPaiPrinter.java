package com.gallerel.xiyijiang.utils.print;

import com.gprinter.bean.PrinterDevices;
import com.gprinter.io.BluetoothPort;
import com.gprinter.io.PortManager;
import com.gprinter.utils.ConnMethod;

/**
 * The connection to the 白牌打印机 (white hang tags, TSC label commands). There is one port per printer type for the whole app:
 * connect opens it on the printer thread and the devices' CallbackListener hears the outcome;
 * the screens send their command bytes through getPortManager() and close it with close().
 * getPortManager() is null while no connection was started or after close().
 */
public class BaiPaiPrinter {

    private static final BaiPaiPrinter INSTANCE = new BaiPaiPrinter();
    private static volatile PortManager portManager;

    private BaiPaiPrinter() {
    }

    public static BaiPaiPrinter getInstance() {
        return INSTANCE;
    }

    public static PortManager getPortManager() {
        return portManager;
    }

    /**
     * Replaces the current connection by one to the given printer. Only Bluetooth printers are
     * used by the app.
     */
    public void connect(final PrinterDevices devices) {
        ThreadPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                PortManager old = portManager;
                if (old != null) {
                    old.closePort();
                    portManager = null;
                }
                if (devices != null && devices.getConnMethod() == ConnMethod.BLUETOOTH) {
                    PortManager port = new BluetoothPort(devices);
                    portManager = port;
                    port.openPort();
                }
            }
        });
    }

    /** Closes the connection, if any. */
    public static synchronized void close() {
        PortManager old = portManager;
        portManager = null;
        if (old != null) {
            old.closePort();
        }
    }
}
