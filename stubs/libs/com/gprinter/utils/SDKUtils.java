// Small replacement of the Gprinter SDK's SDKUtils, written for this project from the calls its code makes.
package com.gprinter.utils;

public class SDKUtils {

    /** Two lower-case hex digits a byte, e.g. {0x1b, 0x40} gives "1b40"; null gives null. */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
