package com.gallerel.xiyijiang.utils.print;

import com.gprinter.bean.PrinterDevices;
import com.gprinter.io.BluetoothPort;
import com.gprinter.io.PortManager;
import com.gprinter.utils.ConnMethod;

/**
 * The connection code the three printer types share (Printer, BaiPaiPrinter, XiaoPiaoPrinter): each type is one
 * instance of this, so each has its own port for the whole app. connect opens it on the printer thread and the
 * devices' CallbackListener hears the outcome; the screens send their command bytes through the type's
 * getPortManager() and close it with its close(). The port is null while no connection was started or after close.
 */
abstract class BluetoothPrinter {

    volatile PortManager portManager;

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
                    if (portManager != port) {
                        port.closePort();
                    }
                }
            }
        });
    }

    /** Closes the connection, if any. */
    synchronized void closePort() {
        PortManager old = portManager;
        portManager = null;
        if (old != null) {
            old.closePort();
        }
    }
}
