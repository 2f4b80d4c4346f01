// Small replacement of the Gprinter SDK's PortManager, written for this project: the port the app's printer classes
// open, write the command bytes to and close. It keeps a record of every block of bytes it sent.
package com.gprinter.io;

import com.gprinter.utils.Command;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public abstract class PortManager {

    private final List<byte[]> sent = new ArrayList<>();

    /** Connects; the devices' CallbackListener hears how it went. Blocks, so call it off the main thread. */
    public abstract boolean openPort();

    /** Closes the connection without reporting it as a disconnect. */
    public abstract boolean closePort();

    /** Sends the bytes; false when the port is not connected. */
    public abstract boolean writeDataImmediately(Vector<Byte> data) throws IOException;

    public abstract boolean getConnectStatus();

    /** The command language of the printer on this port. */
    public abstract Command getCommand();

    protected synchronized void record(byte[] data) {
        sent.add(data.clone());
    }

    /** Every block of bytes sent so far, in order. */
    public synchronized List<byte[]> getSentData() {
        return new ArrayList<>(sent);
    }

    protected static byte[] toArray(Vector<Byte> data) {
        byte[] bytes = new byte[data.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = data.get(i);
        }
        return bytes;
    }
}
