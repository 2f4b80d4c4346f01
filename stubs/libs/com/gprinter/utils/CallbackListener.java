// Small replacement of the Gprinter SDK's CallbackListener, written for this project from the calls its code makes.
package com.gprinter.utils;

import com.gprinter.bean.PrinterDevices;

/** The states of a printer connection, reported on the main thread. */
public interface CallbackListener {

    void onConnecting();

    void onCheckCommand();

    void onSuccess(PrinterDevices printerDevices);

    void onReceive(byte[] data);

    void onFailure();

    void onDisconnect();
}
