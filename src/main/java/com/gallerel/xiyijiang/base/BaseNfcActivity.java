/*
 * Base for activities that read MIFARE Classic cards over NFC. onStart looks up the adapter,
 * builds a PendingIntent that targets this same activity class, and shows a toast once if NFC is
 * switched off. onResume turns foreground dispatch on and onPause turns it off, so scanned tags
 * arrive as intents only while the activity is in front. Subclasses pass that intent to
 * getMifareClassic and use the keys, useBlock and the hex helper when reading.
 */
package com.gallerel.xiyijiang.base;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.os.Build;
import android.widget.Toast;

public abstract class BaseNfcActivity extends BaseActivity {
    public byte[] keyA = MifareClassic.KEY_DEFAULT; // Factory default keyA
    public byte[] keyB = MifareClassic.KEY_DEFAULT; // Factory default keyB

    /**
     * Keeps the NFC-off toast to once per activity instance, even though onStart runs again each
     * time the activity comes back.
     */
    private boolean isShowHint;
    private NfcAdapter mNfcAdapter;
    private PendingIntent mPendingIntent;


    public MifareClassic getMifareClassic(Intent intent) {
        //Tag对象,它存放着卡的ID以及可用的技术信息
        Tag  mTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // MifareClassic.get returns null when the tag does not support MIFARE Classic, so callers
        // must check the result.
        return MifareClassic.get(mTag);
    }

    /**
     * This is public and mutable, so a subclass can choose another block.
     */
    public int useBlock = 2;

    @Override
    protected void onStart() {
        super.onStart();
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        //PendingIntent intent用来处理NFC感应后的事件。在NFC的foreground dispatch模式下，tag被scan到时，
        // Activity会收到一个Intent，从这个Intent中可以读取这个Tag的信息。
        // From Android 12 a PendingIntent must say whether it is mutable; the system adds the tag to this one.
        mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, this.getClass()),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
        //检测手机是否支持NFC功能
        if (mNfcAdapter != null) {
            //检测是否开启NFC功能
            if (!mNfcAdapter.isEnabled() && !isShowHint) {
                isShowHint = true;
                Toast.makeText(this, "请在系统设置中开启NFC", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mNfcAdapter != null) {
            // Null filters and null tech lists deliver every tag type to this activity while it is
            // resumed.
            mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mNfcAdapter != null) {
            // Android requires foreground dispatch to be disabled before the activity leaves the
            // foreground, matching the enable call in onResume.
            mNfcAdapter.disableForegroundDispatch(this);
        }
    }


    //byte转16进制
    protected String ByteArrayToHexString(byte[] inarray) { // converts byte arrays to string
        int i, j, in;
        String[] hex = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};
        String out = "";

        // Each byte is masked to 0..255, and its high and low nibbles then index the digit table.
        // For example, byte 0xA0 gives 160, 160>>4 = 10 maps to "A" and 160&15 = 0 maps to "0", so
        // it becomes "A0". An empty array returns "".
        for (j = 0; j < inarray.length; ++j) {
            in = (int) inarray[j] & 0xff;
            i = (in >> 4) & 0x0f;
            out += hex[i];
            i = in & 0x0f;
            out += hex[i];
        }
        return out;
    }


}
