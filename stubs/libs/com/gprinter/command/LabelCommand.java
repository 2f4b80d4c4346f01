// Small replacement of the Gprinter SDK's LabelCommand, written for this project from the calls its code makes.
// It builds real TSC (TSPL) label-printer commands: text lines end in CRLF, text is GB18030, bitmaps are 1 bit a dot.
package com.gprinter.command;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.charset.Charset;
import java.util.Vector;

public class LabelCommand {

    private static final Charset TEXT_CHARSET = Charset.forName("GB18030");

    public enum DIRECTION {
        FORWARD(0);

        private final int value;

        DIRECTION(int value) {
            this.value = value;
        }
    }

    public enum MIRROR {
        NORMAL(0);

        private final int value;

        MIRROR(int value) {
            this.value = value;
        }
    }

    public enum RESPONSE_MODE {
        ON("ON");

        private final String value;

        RESPONSE_MODE(String value) {
            this.value = value;
        }
    }

    public enum DENSITY {
        DNESITY6(6),
        DNESITY8(8);

        private final int value;

        DENSITY(int value) {
            this.value = value;
        }
    }

    public enum BITMAP_MODE {
        OVERWRITE(0);

        private final int value;

        BITMAP_MODE(int value) {
            this.value = value;
        }
    }

    /** Built-in fonts by their TSC names. */
    public enum FONTTYPE {
        SIMPLIFIED_24_CHINESE("TSS24.BF2");

        private final String value;

        FONTTYPE(String value) {
            this.value = value;
        }
    }

    public enum ROTATION {
        ROTATION_0(0);

        private final int value;

        ROTATION(int value) {
            this.value = value;
        }
    }

    public enum FONTMUL {
        MUL_1(1),
        MUL_2(2),
        MUL_3(3);

        private final int value;

        FONTMUL(int value) {
            this.value = value;
        }
    }

    private final Vector<Byte> command = new Vector<>();

    private void addLine(String line) {
        addBytes((line + "\r\n").getBytes(TEXT_CHARSET));
    }

    private void addBytes(byte[] bytes) {
        for (byte b : bytes) {
            command.add(b);
        }
    }

    /** SIZE: label width and height in millimetres. */
    public void addSize(int width, int height) {
        addLine("SIZE " + width + " mm," + height + " mm");
    }

    /** GAP: the gap between labels in millimetres. */
    public void addGap(int gap) {
        addLine("GAP " + gap + " mm,0 mm");
    }

    public void addDirection(DIRECTION direction, MIRROR mirror) {
        addLine("DIRECTION " + direction.value + "," + mirror.value);
    }

    /** SET RESPONSE: the printer reports its state after each job. */
    public void addQueryPrinterStatus(RESPONSE_MODE mode) {
        addLine("SET RESPONSE " + mode.value);
    }

    /** REFERENCE: the origin, in dots. */
    public void addReference(int x, int y) {
        addLine("REFERENCE " + x + "," + y);
    }

    public void addDensity(DENSITY density) {
        addLine("DENSITY " + density.value);
    }

    public void addTear(RESPONSE_MODE mode) {
        addLine("SET TEAR " + mode.value);
    }

    public void addCutter(RESPONSE_MODE mode) {
        addLine("SET CUTTER " + mode.value);
    }

    /** SET CUTTER n: cut after every n labels. */
    public void addCutterPieces(short pieces) {
        addLine("SET CUTTER " + pieces);
    }

    /** CLS: clears the image buffer. */
    public void addCls() {
        addLine("CLS");
    }

    /** TEXT x,y,"font",rotation,x-multiplier,y-multiplier,"content". */
    public void addText(int x, int y, FONTTYPE font, ROTATION rotation, FONTMUL xScale, FONTMUL yScale, String text) {
        addLine("TEXT " + x + "," + y + ",\"" + font.value + "\"," + rotation.value + "," + xScale.value + ","
                + yScale.value + ",\"" + text + "\"");
    }

    /**
     * BITMAP x,y,width-in-bytes,height,mode,data: the bitmap scaled to nWidth dots wide (height in proportion),
     * one bit a dot, most significant bit first; a 0 bit prints black.
     */
    public void addBitmap(int x, int y, BITMAP_MODE mode, int nWidth, Bitmap bitmap) {
        if (bitmap == null || nWidth <= 0) {
            return;
        }
        int height = Math.max(1, (int) ((long) bitmap.getHeight() * nWidth / bitmap.getWidth()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, nWidth, height, true);
        int widthBytes = (nWidth + 7) / 8;
        byte[] data = new byte[widthBytes * height];
        int[] row = new int[nWidth];
        for (int j = 0; j < height; j++) {
            scaled.getPixels(row, 0, nWidth, 0, j, nWidth, 1);
            for (int i = 0; i < widthBytes * 8; i++) {
                boolean black = i < nWidth && isDark(row[i]);
                if (!black) {
                    data[j * widthBytes + i / 8] |= (byte) (0x80 >> (i % 8));
                }
            }
        }
        addBytes(("BITMAP " + x + "," + y + "," + widthBytes + "," + height + "," + mode.value + ",")
                .getBytes(TEXT_CHARSET));
        addBytes(data);
        addBytes("\r\n".getBytes(TEXT_CHARSET));
    }

    private static boolean isDark(int pixel) {
        if (Color.alpha(pixel) < 128) {
            return false;
        }
        int gray = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
        return gray < 128;
    }

    /** PRINT m: m labels. */
    public void addPrint(int sets) {
        addLine("PRINT " + sets);
    }

    /** PRINT m,n: m sets of n copies. */
    public void addPrint(int sets, int copies) {
        addLine("PRINT " + sets + "," + copies);
    }

    /** SOUND level,interval. */
    public void addSound(int level, int interval) {
        addLine("SOUND " + level + "," + interval);
    }

    public Vector<Byte> getCommand() {
        return command;
    }
}
