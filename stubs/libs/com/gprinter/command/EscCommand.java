// Small replacement of the Gprinter SDK's EscCommand, written for this project from the calls its code makes.
// It builds real ESC/POS receipt-printer commands; text is GB18030.
package com.gprinter.command;

import java.nio.charset.Charset;
import java.util.Vector;

public class EscCommand {

    private static final Charset TEXT_CHARSET = Charset.forName("GB18030");

    public enum JUSTIFICATION {
        LEFT(0),
        CENTER(1);

        private final byte value;

        JUSTIFICATION(int value) {
            this.value = (byte) value;
        }
    }

    public enum HRI_POSITION {
        BELOW(2);

        private final byte value;

        HRI_POSITION(int value) {
            this.value = (byte) value;
        }
    }

    private final Vector<Byte> command = new Vector<>();

    private void add(byte... bytes) {
        for (byte b : bytes) {
            command.add(b);
        }
    }

    /** ESC @ */
    public void addInitializePrinter() {
        add((byte) 0x1B, (byte) 0x40);
    }

    /** ESC a n */
    public void addSelectJustification(JUSTIFICATION justification) {
        add((byte) 0x1B, (byte) 0x61, justification.value);
    }

    public void addText(String text) {
        add(text.getBytes(TEXT_CHARSET));
    }

    /** LF */
    public void addPrintAndLineFeed() {
        add((byte) 0x0A);
    }

    /** GS H n */
    public void addSelectPrintingPositionForHRICharacters(HRI_POSITION position) {
        add((byte) 0x1D, (byte) 0x48, position.value);
    }

    /** GS h n: bar code height in dots. */
    public void addSetBarcodeHeight(byte height) {
        add((byte) 0x1D, (byte) 0x68, height);
    }

    /** GS w n: bar code module width. */
    public void addSetBarcodeWidth(byte width) {
        add((byte) 0x1D, (byte) 0x77, width);
    }

    /** The data with the code set B selector in front, as CODE128 data must start with a code set. */
    public String genCodeB(String content) {
        return "{B" + content;
    }

    /** GS k 73 n data: a CODE128 bar code. */
    public void addCODE128(String data) {
        byte[] bytes = data.getBytes(TEXT_CHARSET);
        add((byte) 0x1D, (byte) 0x6B, (byte) 73, (byte) bytes.length);
        add(bytes);
    }

    /** GS ( k, function 169: the QR code error correction level (0x30 L .. 0x33 H). */
    public void addSelectErrorCorrectionLevelForQRCode(byte level) {
        add((byte) 0x1D, (byte) 0x28, (byte) 0x6B, (byte) 0x03, (byte) 0x00, (byte) 0x31, (byte) 0x45, level);
    }

    /** GS ( k, function 167: the QR code module size in dots. */
    public void addSelectSizeOfModuleForQRCode(byte size) {
        add((byte) 0x1D, (byte) 0x28, (byte) 0x6B, (byte) 0x03, (byte) 0x00, (byte) 0x31, (byte) 0x43, size);
    }

    /** GS ( k, function 180: stores the QR code data. */
    public void addStoreQRCodeData(String content) {
        byte[] bytes = content.getBytes(TEXT_CHARSET);
        int length = bytes.length + 3;
        add((byte) 0x1D, (byte) 0x28, (byte) 0x6B, (byte) (length & 0xFF), (byte) ((length >> 8) & 0xFF),
                (byte) 0x31, (byte) 0x50, (byte) 0x30);
        add(bytes);
    }

    /** GS ( k, function 181: prints the stored QR code. */
    public void addPrintQRCode() {
        add((byte) 0x1D, (byte) 0x28, (byte) 0x6B, (byte) 0x03, (byte) 0x00, (byte) 0x31, (byte) 0x51, (byte) 0x30);
    }

    /** Raw bytes, as given. */
    public void addUserCommand(byte[] bytes) {
        add(bytes);
    }

    public Vector<Byte> getCommand() {
        return command;
    }
}
