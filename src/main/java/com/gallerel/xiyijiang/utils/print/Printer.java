package com.gallerel.xiyijiang.utils.print;

import com.gprinter.io.PortManager;

/**
 * The connection to the 水洗唛打印机 (wash-care labels, TSC label commands): its one port for the whole app (see BluetoothPrinter).
 * getPortManager() is null while no connection was started or after close().
 */
public class Printer extends BluetoothPrinter {

    private static final Printer INSTANCE = new Printer();

    private Printer() {
    }

    public static Printer getInstance() {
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
