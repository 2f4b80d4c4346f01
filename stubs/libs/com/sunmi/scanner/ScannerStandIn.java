// Device stand-in of the Sunmi scanner service, written for this project: the scan head is not rebuilt. Bound as the
// service com.sunmi.scanner.IScanInterface, it takes scan/stop; a code read by the "device" is broadcast as the
// scanner does: action com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED, the code under "data", its bytes under "source_byte".
package com.sunmi.scanner;

import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;

public class ScannerStandIn extends IScanInterface.Stub {

    public static final String ACTION_DATA_CODE_RECEIVED = "com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED";
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_SOURCE_BYTE = "source_byte";

    private final Context context;
    private volatile boolean scanning;

    public ScannerStandIn(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void scan() {
        scanning = true;
    }

    @Override
    public void stop() {
        scanning = false;
    }

    /** The device reads a code: it is broadcast when a scan was triggered, and the scan ends. */
    public boolean read(String code) {
        if (!scanning) {
            return false;
        }
        scanning = false;
        deliverCode(context, code);
        return true;
    }

    /** Broadcasts a code the way the scanner does (the hardware scan key needs no scan() call). */
    public static void deliverCode(Context context, String code) {
        Intent intent = new Intent(ACTION_DATA_CODE_RECEIVED);
        intent.putExtra(EXTRA_DATA, code);
        intent.putExtra(EXTRA_SOURCE_BYTE, code.getBytes(StandardCharsets.UTF_8));
        context.sendBroadcast(intent);
    }
}
