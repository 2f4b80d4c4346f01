/*
 * Keeps two device lists, paired and newly found, each mirrored by an ArrayAdapter whose rows are
 * added in the same order. A tapped row's position therefore indexes straight into the matching
 * list. initData loads the paired devices and registers a receiver that fills the second list
 * during a scan. The scan button starts discovery, and the receiver's finished event restores the
 * button. Each Bluetooth call that may lack permission is wrapped, so a SecurityException becomes
 * a toast or an empty name.
 */
package com.gallerel.xiyijiang.ui.activity.page1.tab4;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Bluetooth printer picker. BaseActivity.toBlueToothDeviceActivity starts it for result with the
 * print type as request code; it lists the paired devices and those a scan finds, and returns the
 * tapped one as "address" (MAC) and "printName" with RESULT_OK. BaseActivity then connects to it.
 */
public class BlueToothDeviceActivity extends BaseActivity {

    private BluetoothAdapter mBluetoothAdapter;
    private Button btn_scan;
    private ProgressBar pb_scan;
    /**
     * Invariant: element i here is row i of pairedAdapter, and likewise for newDevices and
     * newAdapter, so any change must touch both in the same order.
     */
    private final List<BluetoothDevice> pairedDevices = new ArrayList<>();
    private final List<BluetoothDevice> newDevices = new ArrayList<>();
    private ArrayAdapter<String> pairedAdapter;
    private ArrayAdapter<String> newAdapter;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                // Discovery can report one device several times. The checks below keep each
                // device, compared by address, once across both lists.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Paired devices are already in the first list.
                if (device != null && !pairedDevices.contains(device) && !newDevices.contains(device)) {
                    // The device and its row are appended together to keep positions aligned.
                    newDevices.add(device);
                    newAdapter.add(label(device));
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                // Ends the scan state that startScan set: the spinner is hidden and the button
                // enabled again.
                pb_scan.setVisibility(View.GONE);
                btn_scan.setEnabled(true);
                if (newDevices.isEmpty()) {
                    Toast.makeText(BlueToothDeviceActivity.this, "未发现新的蓝牙设备", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_bluetooth_device_picker;
    }

    @Override
    public void initUI() {
        setToolBarTitle("选择蓝牙打印机");
        btn_scan = findViewById(R.id.btn_scan);
        pb_scan = findViewById(R.id.pb_scan);
        ListView lv_paired = findViewById(R.id.lv_paired);
        ListView lv_new = findViewById(R.id.lv_new);
        pairedAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        newAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        lv_paired.setAdapter(pairedAdapter);
        lv_new.setAdapter(newAdapter);
        lv_paired.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                returnDevice(pairedDevices.get(position));
            }
        });
        lv_new.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                returnDevice(newDevices.get(position));
            }
        });
    }

    @Override
    public void initData() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter the picker closes at once, before the receiver is registered.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "当前设备不支持蓝牙", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Registered only when an adapter exists; onDestroy relies on the same null check when
        // unregistering.
        registerReceiver(mReceiver, filter);
        btn_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScan();
            }
        });
        try {
            // getBondedDevices throws SecurityException without Bluetooth permission, and the
            // paired list then stays empty.
            for (BluetoothDevice device : mBluetoothAdapter.getBondedDevices()) {
                pairedDevices.add(device);
                pairedAdapter.add(label(device));
            }
        } catch (SecurityException e) {
            Toast.makeText(this, "请授予蓝牙权限", Toast.LENGTH_SHORT).show();
        }
    }

    private void startScan() {
        // Rows from an earlier scan are dropped from the list and its adapter together.
        newDevices.clear();
        newAdapter.clear();
        try {
            // A running discovery is stopped first so the new one starts afresh.
            if (mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
            }
            // startDiscovery returns false when it cannot start, which the toast reports as
            // Bluetooth being switched off.
            if (mBluetoothAdapter.startDiscovery()) {
                pb_scan.setVisibility(View.VISIBLE);
                btn_scan.setEnabled(false);
            } else {
                Toast.makeText(this, "设备蓝牙开关未打开", Toast.LENGTH_SHORT).show();
            }
        } catch (SecurityException e) {
            Toast.makeText(this, "请授予蓝牙权限", Toast.LENGTH_SHORT).show();
        }
    }

    private String label(BluetoothDevice device) {
        String name = deviceName(device);
        // Each row is the name, a newline, then the MAC address. A nameless device shows 未知设备 on
        // the first line and its address on the second.
        return (name.isEmpty() ? "未知设备" : name) + "\n" + device.getAddress();
    }

    private String deviceName(BluetoothDevice device) {
        try {
            String name = device.getName();
            // Returns an empty string for a null name or a permission failure, so callers never
            // get null.
            return name == null ? "" : name;
        } catch (SecurityException e) {
            return "";
        }
    }

    private void returnDevice(BluetoothDevice device) {
        try {
            // Discovery is stopped before leaving. A SecurityException here is ignored because the
            // chosen device is still returned.
            mBluetoothAdapter.cancelDiscovery();
        } catch (SecurityException ignored) {
        }
        Intent intent = new Intent();
        intent.putExtra("address", device.getAddress());
        // printName may be empty when the name is unknown, while the address is always set.
        intent.putExtra("printName", deviceName(device));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver was registered only when an adapter was found, so the same check gates
        // unregistering. Any exception from either call is swallowed.
        if (mBluetoothAdapter != null) {
            try {
                mBluetoothAdapter.cancelDiscovery();
                unregisterReceiver(mReceiver);
            } catch (Exception ignored) {
            }
        }
    }
}
