/*
 * Finds Bluetooth LE devices, lets the user choose one, connects through the FastBle BleManager
 * singleton and passes the outcome back to the caller. The scan button runs an adapter check, then
 * startScan clears both lists and fills the second with uncategorized-class devices. A tap on a
 * device cancels scanning and calls connectDevice. On success its callback stores the device JSON
 * under "xiaoPiaoBleDevice" and the name under "xiaoBleDeviceName"; on failure or disconnect it
 * blanks the device key. Each outcome sets RESULT_OK with "extra_device_stat" 1 or 0 and finishes.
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

public class BluetoothXiaoPiaoDeviceListActivity extends Activity implements View.OnClickListener{
    private BleManager bleManager;

    /**
     * Shown on connect start; after dismissProgress the field is null, and further dismiss calls
     * skip it.
     */
    private ProgressDialog progressDialog;

    private ListView pdDeviceList = null;
    private ListView wpdDeviceList = null;
    private Button scanButton;
    private ProgressBar progressBar;

    /**
     * Scan start clears both adapters; scanned devices are added only to wpdDeviceAdapter.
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
        // Requested before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_bluetooth_bai_pai_device_list);

        // Runs before bleManager exists, which works because bleManager is only touched in
        // callbacks after onCreate.
        initViews();

        bleManager = BleManager.getInstance();
        bleManager.init(getApplication());
    }

    @Override
    public void onClick(View v) {
        // The action follows the exact button text. The literal start label checks and scans, the
        // literal stop label cancels and relabels, and any other text has no effect.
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
     * No adapter gives only an unsupported toast. A disabled adapter gets an enable() request and
     * a toast, with no scan, so a second tap is needed. An enabled adapter scans immediately.
     */
    private void checkBluetoothAndScan() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "当前设备不支持蓝牙", Toast.LENGTH_SHORT).show();
        } else if (!bluetoothAdapter.isEnabled()) {
            try {
                bluetoothAdapter.enable();
            } catch (Exception e) {
                // enable() errors are printed and otherwise ignored; the toast still shows.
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

        // New adapters replace the earlier ones. These carry the click listeners and are the ones
        // the lists keep after the setAdapter calls below.
        pdDeviceAdapter = new DeviceAdapter(this);
        wpdDeviceAdapter = new DeviceAdapter(this);

        // Either list runs bleManager.cancelScan() and then connectDevice on a tap.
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
     * Hides the button for a fixed 3000 ms, not tied to scan state. Starting at t=0, it returns at
     * t=3 s with the stop label so the next tap cancels.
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
                // Clearing at scan start removes devices left from a previous scan.
                pdDeviceAdapter.clearDevices();
                pdDeviceAdapter.notifyDataSetChanged();
                wpdDeviceAdapter.clearDevices();
                wpdDeviceAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLeScan(BleDevice result) {

                super.onLeScan(result);
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                BluetoothDevice d = bleDevice.getDevice();

                d.getBondState();
                int majorDeviceClass = d.getBluetoothClass().getMajorDeviceClass();
                String deviceName = d.getName();
                int state = d.getBondState();
                System.out.println("majorDeviceClass" + majorDeviceClass+deviceName+state);
                // Only UNCATEGORIZED major-class devices reach the second list; all others are
                // logged only. Repeated reports of one device are each handed to addDevice.
                if(majorDeviceClass == BluetoothClass.Device.Major.UNCATEGORIZED){
                    wpdDeviceAdapter.addDevice(bleDevice);
                    wpdDeviceAdapter.notifyDataSetChanged();
                }
            }

            // Scan completion does nothing; the button keeps the stop label.
            @Override
            public void onScanFinished(List<BleDevice> results) {
            }
        });
    }

    /**
     *连接设备
     */
    private void connectDevice(BleDevice bleDevice) {
        // The fail, success and disconnect callbacks all dismiss the dialog, write preferences,
        // toast, set RESULT_OK and finish.
        bleManager.connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                progressDialog.show();
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                // Failure restores the start label, blanks "xiaoPiaoBleDevice" and reports 0,
                // still under RESULT_OK, so callers must read the extra.
                scanButton.setText(getString(R.string.start_scan));
                dismissProgress();
                SPUtils.put(BluetoothXiaoPiaoDeviceListActivity.this,"xiaoPiaoBleDevice","");
                Toast.makeText(BluetoothXiaoPiaoDeviceListActivity.this, getString(R.string.connect_fail), Toast.LENGTH_LONG).show();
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
                // The full BleDevice becomes JSON under "xiaoPiaoBleDevice", and its name goes
                // under "xiaoBleDeviceName".
                String json = gson.toJson(bleDevice);
                SPUtils.put(BluetoothXiaoPiaoDeviceListActivity.this,"xiaoPiaoBleDevice",json);
                SPUtils.put(BluetoothXiaoPiaoDeviceListActivity.this,"xiaoBleDeviceName",bleDevice.getName());
                Toast.makeText(BluetoothXiaoPiaoDeviceListActivity.this, "连接成功", Toast.LENGTH_LONG).show();
                Intent intent_stat = new Intent();
                intent_stat.putExtra("extra_device_stat", 1);
                setResult(RESULT_OK, intent_stat);
                finish();
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                dismissProgress();
                // Covers any disconnect, including loss of an established link. It blanks the
                // saved device and picks the toast by isActiveDisConnected.
                SPUtils.put(BluetoothXiaoPiaoDeviceListActivity.this,"xiaoPiaoBleDevice","");
                if (isActiveDisConnected) {
                    Toast.makeText(BluetoothXiaoPiaoDeviceListActivity.this, getString(R.string.active_disconnected), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(BluetoothXiaoPiaoDeviceListActivity.this, getString(R.string.disconnected), Toast.LENGTH_LONG).show();
                }
                Intent intent_stat = new Intent();
                // 0 reports that no device is connected.
                intent_stat.putExtra("extra_device_stat", 0);
                setResult(RESULT_OK, intent_stat);
                finish();
            }
        });
    }

    /**
     * Nulling the field after dismiss means a second call, for example from onDestroy, does
     * nothing.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    @Override
    protected void onDestroy() {

        super.onDestroy();
        dismissProgress();
        // Called without a null check, so this relies on onCreate having assigned bleManager.
        bleManager.cancelScan();

    }
}
