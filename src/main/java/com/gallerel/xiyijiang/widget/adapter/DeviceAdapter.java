/*
 * ListView adapter for BleDevice rows built in code: getView makes a RowHolder once per new row
 * and keeps it as the row's tag, then rebinds name, address and click listener each time the row
 * is reused. addDevice appends to the list unless it already holds the device, and clearDevices
 * empties it. Neither method calls notifyDataSetChanged, so the ListView shows the change only
 * once that is called.
 */
package com.gallerel.xiyijiang.widget.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of scanned Bluetooth devices: the name (or "未知设备") over the address. A device that is
 * already listed, by address, is not added twice. Tapping a row hands its device to
 * OnDeviceClickListener.
 */
public class DeviceAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Owned by the adapter; insertion order is row order, and callers change it only through
     * addDevice and clearDevices.
     */
    private final List<BleDevice> devices = new ArrayList<>();
    private OnDeviceClickListener onDeviceClickListener;

    public DeviceAdapter(Context context) {
        this.context = context;
    }

    public void setOnDeviceClickListener(OnDeviceClickListener onDeviceClickListener) {
        this.onDeviceClickListener = onDeviceClickListener;
    }

    public void addDevice(BleDevice bleDevice) {
        if (bleDevice == null) {
            return;
        }
        String address = addressOf(bleDevice);
        for (BleDevice device : devices) {
            // A device counts as listed if it is the same object or has the same address; when the
            // new device has no address only identity is checked, so two different address-less
            // devices can both be listed.
            if (device == bleDevice || (address != null && address.equals(addressOf(device)))) {
                return;
            }
        }
        devices.add(bleDevice);
    }

    public void clearDevices() {
        devices.clear();
    }

    private static String addressOf(BleDevice bleDevice) {
        BluetoothDevice device = bleDevice.getDevice();
        // Null when the BleDevice wraps no BluetoothDevice; addDevice and getView both treat that
        // as having no address.
        return device == null ? null : device.getAddress();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public BleDevice getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        if (convertView == null) {
            // The stored context may be null, so the row is built with the ListView's own context
            // then.
            holder = new RowHolder(context != null ? context : parent.getContext());
            convertView = holder.root;
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        final BleDevice bleDevice = devices.get(position);
        String name = bleDevice.getName();
        holder.name.setText(TextUtils.isEmpty(name) ? "未知设备" : name);
        String address = addressOf(bleDevice);
        holder.address.setText(address == null ? "" : address);
        // A new listener is set on every bind, replacing the old one, so a recycled row reports
        // the device it shows now, captured in bleDevice.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after the rows were bound still
                // receives the click.
                if (onDeviceClickListener != null) {
                    onDeviceClickListener.onDeviceClick(bleDevice);
                }
            }
        });
        return convertView;
    }

    private static class RowHolder {
        final LinearLayout root;
        final TextView name;
        final TextView address;

        RowHolder(Context context) {
            // 10 dp of padding in pixels, for example 30 px at density 3.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
            root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(pad, pad, pad, pad);
            name = new TextView(context);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            name.setTextColor(Color.BLACK);
            address = new TextView(context);
            address.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            address.setTextColor(Color.GRAY);
            root.addView(name);
            root.addView(address);
        }
    }

    public interface OnDeviceClickListener {
        void onDeviceClick(BleDevice bleDevice);
    }
}
