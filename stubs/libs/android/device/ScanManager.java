// Device stand-in of the Urovo scanner API android.device.ScanManager, written for this project: the scan head is not
// rebuilt. In intent output mode (0) a code that the "device" reads while decoding is broadcast as the scanner does:
// action android.intent.ACTION_DECODE_DATA with "barcode" (bytes), "length", "barcodeType" and "barcode_string".
package android.device;

import android.content.Context;
import android.content.Intent;

import java.nio.charset.Charset;

public class ScanManager {

    public static final String ACTION_DECODE = "android.intent.ACTION_DECODE_DATA";
    public static final String BARCODE_STRING_TAG = "barcode_string";
    /** Parameter ids of the intent output: the action name and the string extra's name. */
    public static final int WEDGE_INTENT_ACTION_NAME = 200000;
    public static final int WEDGE_INTENT_DATA_STRING_TAG = 200002;

    private static final byte BARCODE_TYPE_CODE128 = 3;

    /** The scanner is one device, shared by every ScanManager of the process. */
    private static boolean open;
    private static boolean decoding;
    private static int outputMode;

    public boolean openScanner() {
        synchronized (ScanManager.class) {
            open = true;
        }
        return true;
    }

    public boolean closeScanner() {
        synchronized (ScanManager.class) {
            open = false;
            decoding = false;
        }
        return true;
    }

    /** 0: codes are broadcast as intents; 1: typed into the focused field as keys. */
    public boolean switchOutputMode(int mode) {
        synchronized (ScanManager.class) {
            outputMode = mode;
        }
        return true;
    }

    public boolean startDecode() {
        synchronized (ScanManager.class) {
            decoding = open;
            return decoding;
        }
    }

    public boolean stopDecode() {
        synchronized (ScanManager.class) {
            decoding = false;
        }
        return true;
    }

    /** The values of the given parameters; the intent output's action name and string tag are known. */
    public String[] getParameterString(int[] ids) {
        String[] values = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == WEDGE_INTENT_ACTION_NAME) {
                values[i] = ACTION_DECODE;
            } else if (ids[i] == WEDGE_INTENT_DATA_STRING_TAG) {
                values[i] = BARCODE_STRING_TAG;
            } else {
                values[i] = "";
            }
        }
        return values;
    }

    /**
     * The device reads a code: broadcast when the scanner is open, decoding and in intent output mode; the decode then
     * ends, as one trigger reads one code. Returns whether it was broadcast.
     */
    public static boolean deliverCode(Context context, String code) {
        synchronized (ScanManager.class) {
            if (!open || !decoding || outputMode != 0) {
                return false;
            }
            decoding = false;
        }
        byte[] bytes = code.getBytes(Charset.defaultCharset());
        Intent intent = new Intent(ACTION_DECODE);
        intent.putExtra("barcode", bytes);
        intent.putExtra("length", bytes.length);
        intent.putExtra("barcodeType", BARCODE_TYPE_CODE128);
        intent.putExtra(BARCODE_STRING_TAG, code);
        context.sendBroadcast(intent);
        return true;
    }
}
