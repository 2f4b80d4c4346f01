package com.gallerel.xiyijiang.utils.print;

import com.gprinter.io.PortManager;

/**
 * The connection to the 小票打印机 (receipts, ESC commands): its one port for the whole app (see BluetoothPrinter).
 * getPortManager() is null while no connection was started or after close().
 */
public class XiaoPiaoPrinter extends BluetoothPrinter {

    private static final XiaoPiaoPrinter INSTANCE = new XiaoPiaoPrinter();

    private XiaoPiaoPrinter() {
    }

    public static XiaoPiaoPrinter getInstance() {
        return INSTANCE;
    }

    public static PortManager getPortManager() {
        return INSTANCE.portManager;
    }

    /** Closes the connection, if any. */
    public static void close() {
        INSTANCE.closePort();
    }
}
