package com.gallerel.xiyijiang.utils.print;

import com.gprinter.io.PortManager;

/**
 * The connection to the 白牌打印机 (white hang tags, TSC label commands): its one port for the whole app (see BluetoothPrinter).
 * getPortManager() is null while no connection was started or after close().
 */
public class BaiPaiPrinter extends BluetoothPrinter {

    private static final BaiPaiPrinter INSTANCE = new BaiPaiPrinter();

    private BaiPaiPrinter() {
    }

    public static BaiPaiPrinter getInstance() {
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
