/*
 * Lists nearby Bluetooth LE devices, lets the user pick one, connects to it through the FastBle
 * BleManager singleton and reports the outcome to the calling activity. A tap on the scan button
 * checks the Bluetooth adapter and then runs startScan. The scan fills the second list with
 * devices whose major class is uncategorized. Tapping a listed device cancels the scan and calls
 * connectDevice. Its GATT callback stores the device as Gson JSON in SPUtils under
 * "baiPaiBleDevice" on success and blanks that key on failure or disconnect. Each of these
 * outcomes sets RESULT_OK with "extra_device_stat" (1 connected, 0 otherwise) and finishes the
 * activity.
 */
package com.gallerel.xiyijiang.ui.activity.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.google.gson.Gson;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.widget.adapter.DeviceAdapter;

import java.util.List;

public class BluetoothBaiPaiDeviceListActivity extends Activity implements View.OnClickListener{
    private BleManager bleManager;

    /**
     * Created in initViews and shown when a connection starts; dismissProgress sets it to null, so
     * later dismiss calls do nothing.
     */
    private ProgressDialog progressDialog;

    private ListView pdDeviceList = null;
    private ListView wpdDeviceList = null;
    private Button scanButton;
    private ProgressBar progressBar;

    /**
     * When a scan starts, the scan callback clears both adapters, but it adds scanned devices only
     * to wpdDeviceAdapter.
     */
    private DeviceAdapter pdDeviceAdapter;
    private DeviceAdapter wpdDeviceAdapter;

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_bluetooth_bai_pai_device_list);

        // initViews runs before bleManager is assigned. This works because bleManager is read only
        // inside click and BLE callbacks, and those fire after onCreate returns.
        initViews();

        bleManager = BleManager.getInstance();
        bleManager.init(getApplication());
    }

    @Override
    public void onClick(View v) {
        // The button's current text decides the action. The literal start label runs the adapter
        // check and scan, the literal stop label restores the start label and cancels the scan,
        // and any other text does nothing.
        if (v.getId() == R.id.btBluetoothScan) {
            if(scanButton.getText().toString().equals("开始扫描")){
                checkBluetoothAndScan();
            }else if(scanButton.getText().toString().equals("停止扫描")){
                scanButton.setText("开始扫描");
                bleManager.cancelScan();
            }
        }
    }

    /**
     * Handles three adapter states. With no adapter (no Bluetooth hardware) only a toast is shown.
     * With a disabled adapter it asks the adapter to turn on and shows a toast without scanning,
     * so the user must tap again once Bluetooth is on. With an enabled adapter it goes straight to
     * startScan.
     */
    private void checkBluetoothAndScan() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "当前设备不支持蓝牙", Toast.LENGTH_SHORT).show();
        } else if (!bluetoothAdapter.isEnabled()) {
            try {
                bluetoothAdapter.enable();
            } catch (Exception e) {
                // A failed enable() is only logged; the toast below still appears.
                e.printStackTrace();
            }
            Toast.makeText(this, "设备蓝牙开关未打开", Toast.LENGTH_SHORT).show();
        } else {
            startScan();
        }
    }

    private void initViews() {
        scanButton = (Button) findViewById(R.id.btBluetoothScan);
        scanButton.setText(getString(R.string.start_scan));
        scanButton.setOnClickListener(this);

        progressDialog = new ProgressDialog(this);
        pdDeviceAdapter = new DeviceAdapter(this);

        pdDeviceList = (ListView) findViewById(R.id.lvPDDevices);
        wpdDeviceList = (ListView) findViewById(R.id.lvWPDdDevices);
        pdDeviceList.setAdapter(pdDeviceAdapter);
        wpdDeviceList.setAdapter(wpdDeviceAdapter);

        // The adapters are built again here. These new instances receive the click listeners and
        // are set on the lists below, so they are the ones the lists end up holding.
        pdDeviceAdapter = new DeviceAdapter(this);
        wpdDeviceAdapter = new DeviceAdapter(this);

        // A tap in either list runs the same steps: bleManager.cancelScan() first, then connectDevice.
        pdDeviceAdapter.setOnDeviceClickListener(new DeviceAdapter.OnDeviceClickListener() {
            @Override
            public void onDeviceClick(BleDevice bleDevice) {
                bleManager.cancelScan();
                connectDevice(bleDevice);
            }
        });
        wpdDeviceAdapter.setOnDeviceClickListener(new DeviceAdapter.OnDeviceClickListener() {
            @Override
            public void onDeviceClick(BleDevice bleDevice) {
                bleManager.cancelScan();
                connectDevice(bleDevice);
            }
        });

        pdDeviceList.setAdapter(pdDeviceAdapter);
        wpdDeviceList.setAdapter(wpdDeviceAdapter);

        progressBar = (ProgressBar) findViewById(R.id.progress);
    }

    /**
     * Hides the button and shows the spinner for a fixed 3000 ms, independent of scan progress.
     * For a scan started at t=0, the button reappears at t=3 s with the stop label, and a tap
     * after that cancels the scan.
     */
    private void startScan() {
        scanButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scanButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                scanButton.setText("停止扫描");
            }
        }, 3000);

        bleManager.scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                System.out.println("Scan+onScanStarted"+success);
                // Emptying both lists at scan start keeps results of an earlier scan from mixing
                // with the new ones.
                pdDeviceAdapter.clearDevices();
                pdDeviceAdapter.notifyDataSetChanged();
                wpdDeviceAdapter.clearDevices();
                wpdDeviceAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLeScan(BleDevice result) {

                super.onLeScan(result);
                System.out.println("Scan+onLeScan");
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                BluetoothDevice d = bleDevice.getDevice();

                System.out.println("Scan+oScanning");
                int majorDeviceClass = d.getBluetoothClass().getMajorDeviceClass();
                String deviceName = d.getName();
                int state = d.getBondState();
                System.out.println("majorDeviceClass" + majorDeviceClass+deviceName+state);
                // Only devices reporting major class UNCATEGORIZED are shown, and only in the
                // second list; every other device is just logged. Each report calls addDevice, so
                // whether repeats collapse depends on DeviceAdapter.
                if(majorDeviceClass == BluetoothClass.Device.Major.UNCATEGORIZED){
                    wpdDeviceAdapter.addDevice(bleDevice);
                    wpdDeviceAdapter.notifyDataSetChanged();
                }
            }

            // Nothing happens when the scan ends; the button keeps its stop label until the user
            // taps it.
            @Override
            public void onScanFinished(List<BleDevice> results) {
            }
        });
    }

    /**
     *连接设备
     */
    private void connectDevice(BleDevice bleDevice) {
        // Each of the three outcome callbacks below dismisses the dialog, updates the saved
        // device, shows a toast, sets the result and finishes.
        bleManager.connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                progressDialog.show();
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                // On failure the label resets, the saved device is blanked to "" and 0 is
                // reported. The caller gets RESULT_OK either way and must read extra_device_stat
                // to tell success from failure.
                scanButton.setText(getString(R.string.start_scan));
                dismissProgress();
                SPUtils.put(BluetoothBaiPaiDeviceListActivity.this,"baiPaiBleDevice","");
                Toast.makeText(BluetoothBaiPaiDeviceListActivity.this, getString(R.string.connect_fail), Toast.LENGTH_LONG).show();
                Intent intent_stat = new Intent();
                intent_stat.putExtra("extra_device_stat", 0);
                setResult(RESULT_OK, intent_stat);
                finish();
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                dismissProgress();
                //保存已连接的BLEDevice为json格式并保存
                Gson gson = new Gson();
                // The whole BleDevice is stored as JSON text under "baiPaiBleDevice", and its name
                // is stored separately under "baiPaiBleDeviceName".
                String json = gson.toJson(bleDevice);
                SPUtils.put(BluetoothBaiPaiDeviceListActivity.this,"baiPaiBleDevice",json);
                SPUtils.put(BluetoothBaiPaiDeviceListActivity.this,"baiPaiBleDeviceName",bleDevice.getName());
                Toast.makeText(BluetoothBaiPaiDeviceListActivity.this, "连接成功", Toast.LENGTH_LONG).show();
                Intent intent_stat = new Intent();
                intent_stat.putExtra("extra_device_stat", 1);
                // 1 marks a successful connection; the failure and disconnect paths report 0.
                setResult(RESULT_OK, intent_stat);
                finish();
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                dismissProgress();
                // Also runs when an established link drops. The saved device is blanked first,
                // then isActiveDisConnected picks between the active-disconnect and plain
                // disconnect messages.
                SPUtils.put(BluetoothBaiPaiDeviceListActivity.this,"baiPaiBleDevice","");
                if (isActiveDisConnected) {
                    Toast.makeText(BluetoothBaiPaiDeviceListActivity.this, getString(R.string.active_disconnected), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(BluetoothBaiPaiDeviceListActivity.this, getString(R.string.disconnected), Toast.LENGTH_LONG).show();
                }
                Intent intent_stat = new Intent();
                intent_stat.putExtra("extra_device_stat", 0);
                setResult(RESULT_OK, intent_stat);
                finish();
            }
        });
    }

    /**
     * Setting the field to null after dismissing makes repeat calls, such as onDestroy after a
     * callback already dismissed it, do nothing.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    /**
     * Dismisses any open dialog and cancels a scan that may still be running; the null check
     * covers the case where bleManager was never assigned.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        System.out.println("cancelScan+onDestroy");
        dismissProgress();
        if (bleManager != null) {
            bleManager.cancelScan();
        }

    }
}
