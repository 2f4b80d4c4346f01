package com.gallerel.xiyijiang;

import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.MifareClassic;
import android.os.Bundle;

import java.util.Arrays;

/**
 * Stand-in of a MIFARE Classic 1K card (a hang tag) held to the phone, for the tests of the NFC screens. Its
 * 16 sectors of 4 blocks answer Android's MifareClassic as the card answers the NFC controller: AUTH with a
 * sector's KeyA (bytes 0-5 of the sector's last block; factory key FF..FF) succeeds, any other key fails;
 * READ gives the 16 bytes of a block of the authenticated sector.
 */
public final class HangTag extends INfcTag.Stub {

    private static final int NFC_A = 1;
    private static final int MIFARE_CLASSIC = 8;

    private final byte[] uid;
    private final byte[][] blocks = new byte[64][];
    private int authenticated = -1;

    public HangTag(byte[] uid) {
        this.uid = uid;
        for (int block = 0; block < 64; block++) {
            blocks[block] = new byte[16];
            if (block % 4 == 3) {
                System.arraycopy(MifareClassic.KEY_DEFAULT, 0, blocks[block], 0, 6);
                System.arraycopy(new byte[]{(byte) 0xFF, 0x07, (byte) 0x80, 0x69}, 0, blocks[block], 6, 4);
                System.arraycopy(MifareClassic.KEY_DEFAULT, 0, blocks[block], 10, 6);
            }
        }
    }

    /** Writes the block (as the tool that issues the tags does); data shorter than 16 bytes is padded with 0. */
    public HangTag write(int block, byte[] data) {
        blocks[block] = Arrays.copyOf(data, 16);
        return this;
    }

    /** The card as the system hands it to the screen in front (NfcAdapter.EXTRA_TAG). */
    public Tag tag() {
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0x08);
        nfcA.putByteArray("atqa", new byte[]{0x04, 0x00});
        Tag tag = new Tag(uid, new int[]{NFC_A, MIFARE_CLASSIC}, new Bundle[]{nfcA, new Bundle()}, 1, 0, this);
        // Robolectric's shadow of MifareClassic.connect() only flags itself connected and leaves the tag as it is:
        // the tag is marked connected to MifareClassic here, as the real connect() does after the controller's
        tag.setConnectedTechnology(MIFARE_CLASSIC);
        return tag;
    }

    @Override
    public TransceiveResult transceive(int handle, byte[] data, boolean raw) {
        int command = data[0] & 0xFF;
        if ((command == 0x60 || command == 0x61) && data.length == 12) {
            byte[] trailer = blocks[(data[1] & 0xFF) / 4 * 4 + 3];
            byte[] key = command == 0x60 ? Arrays.copyOfRange(trailer, 0, 6) : Arrays.copyOfRange(trailer, 10, 16);
            boolean ok = Arrays.equals(key, Arrays.copyOfRange(data, 6, 12))
                    && Arrays.equals(Arrays.copyOfRange(uid, uid.length - 4, uid.length), Arrays.copyOfRange(data, 2, 6));
            authenticated = ok ? (data[1] & 0xFF) / 4 : -1;
            return new TransceiveResult(ok ? TransceiveResult.RESULT_SUCCESS : TransceiveResult.RESULT_FAILURE, new byte[0]);
        }
        if (command == 0x30 && data.length == 2 && (data[1] & 0xFF) / 4 == authenticated) {
            return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, blocks[data[1] & 0xFF].clone());
        }
        return new TransceiveResult(TransceiveResult.RESULT_FAILURE, null);
    }

    @Override
    public int connect(int handle, int technology) {
        authenticated = -1;
        return 0;
    }

    @Override
    public int reconnect(int handle) {
        return connect(handle, MIFARE_CLASSIC);
    }

    @Override
    public int[] getTechList(int handle) {
        return new int[]{NFC_A, MIFARE_CLASSIC};
    }

    @Override
    public boolean isNdef(int handle) {
        return false;
    }

    @Override
    public boolean isPresent(int handle) {
        return true;
    }

    @Override
    public NdefMessage ndefRead(int handle) {
        return null;
    }

    @Override
    public int ndefWrite(int handle, NdefMessage message) {
        return -1;
    }

    @Override
    public int ndefMakeReadOnly(int handle) {
        return -1;
    }

    @Override
    public boolean ndefIsWritable(int handle) {
        return false;
    }

    @Override
    public int formatNdef(int handle, byte[] key) {
        return -1;
    }

    @Override
    public Tag rediscover(int handle) {
        return tag();
    }

    @Override
    public int setTimeout(int technology, int timeout) {
        return 0;
    }

    @Override
    public int getTimeout(int technology) {
        return 0;
    }

    @Override
    public void resetTimeouts() {
    }

    @Override
    public boolean canMakeReadOnly(int ndefType) {
        return false;
    }

    @Override
    public int getMaxTransceiveLength(int technology) {
        return 253;
    }

    @Override
    public boolean getExtendedLengthApdusSupported() {
        return false;
    }

    @Override
    public boolean isTagUpToDate(long cookie) {
        return true;
    }
}
