// Small replacement of the FastBle library's BleDevice, written for this project from the calls its code makes.
package com.clj.fastble.data;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * A device found by a scan. The app stores it as Gson JSON and reads it back, so the state that
 * survives is the address and the name; the BluetoothDevice is looked up again from the address.
 */
public class BleDevice {

    private transient BluetoothDevice mDevice;
    private String mMac;
    private String mName;
    private int mRssi;
    private long mTimestampNanos;

    public BleDevice(BluetoothDevice device) {
        this(device, 0, 0);
    }

    public BleDevice(BluetoothDevice device, int rssi, long timestampNanos) {
        mDevice = device;
        mRssi = rssi;
        mTimestampNanos = timestampNanos;
        if (device != null) {
            mMac = device.getAddress();
            try {
                mName = device.getName();
            } catch (SecurityException e) {
                mName = null;
            }
        }
    }

    public String getName() {
        return mName;
    }

    public String getMac() {
        return mMac;
    }

    public String getKey() {
        return mName + mMac;
    }

    public int getRssi() {
        return mRssi;
    }

    public long getTimestampNanos() {
        return mTimestampNanos;
    }

    public BluetoothDevice getDevice() {
        if (mDevice == null && mMac != null) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null && BluetoothAdapter.checkBluetoothAddress(mMac)) {
                mDevice = adapter.getRemoteDevice(mMac);
            }
        }
        return mDevice;
    }
}
