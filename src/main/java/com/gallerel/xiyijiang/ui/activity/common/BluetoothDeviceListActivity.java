/*
 * Scans for Bluetooth LE devices, shows them in a list, connects to the one the user taps via the
 * FastBle BleManager singleton and returns the result to the caller. The scan button first checks
 * the adapter, then startScan clears both lists and adds uncategorized-class devices to the second
 * one. A device tap cancels the scan and runs connectDevice. Its callback saves the device JSON
 * under "shuiximaiBleDevice" on success and blanks that key on failure or disconnect. Every
 * outcome sets RESULT_OK with "extra_device_stat" 1 or 0 and closes the screen.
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

public class BluetoothDeviceListActivity extends Activity implements View.OnClickListener{
    private BleManager bleManager;

    /**
     * Shown by onStartConnect; dismissProgress both dismisses it and nulls it, so it is dismissed
     * at most once.
     */
    private ProgressDialog progressDialog;

    private ListView pdDeviceList = null;
    private ListView wpdDeviceList = null;
    private Button scanButton;
    private ProgressBar progressBar;

    /**
     * Both adapters are cleared at scan start, but onScanning only ever fills wpdDeviceAdapter.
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
        // Must precede setContentView, because window features can't be requested after content is
        // set.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_bluetooth_bai_pai_device_list);

        // Safe before bleManager is assigned, since bleManager is only used from later click and
        // BLE callbacks.
        initViews();

        bleManager = BleManager.getInstance();
        bleManager.init(getApplication());
    }

    @Override
    public void onClick(View v) {
        // Dispatch depends on exact button text. The literal start label checks Bluetooth and
        // scans, the literal stop label cancels the scan and restores the start label, and other
        // text is ignored.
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
     * With no adapter it shows an unsupported toast. With Bluetooth off it requests enable() and
     * shows a toast but does not scan, so the user must tap again. Only with Bluetooth on does it
     * call startScan.
     */
    private void checkBluetoothAndScan() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "当前设备不支持蓝牙", Toast.LENGTH_SHORT).show();
        } else if (!bluetoothAdapter.isEnabled()) {
            try {
                bluetoothAdapter.enable();
            } catch (Exception e) {
                // A failure to enable is only printed; the user still sees the toast below.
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

        // These fresh adapters replace the ones created above. They get the click listeners and
        // are the ones finally set on the lists.
        pdDeviceAdapter = new DeviceAdapter(this);
        wpdDeviceAdapter = new DeviceAdapter(this);

        // Both lists handle a tap alike: bleManager.cancelScan(), then connect.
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
     * The button is hidden for a fixed 3000 ms regardless of what the scan does. For example, with
     * a start at t=0 it shows again at t=3 s labelled stop, ready to cancel.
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
                // Clearing here drops devices from any previous scan before new reports arrive.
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
                int majorDeviceClass = d.getBluetoothClass().getMajorDeviceClass();
                String deviceName = d.getName();
                int state = d.getBondState();
                System.out.println("majorDeviceClass" + majorDeviceClass+deviceName+state);
                // The filter keeps only UNCATEGORIZED major classes and puts them in the second
                // list; other devices are logged and skipped. Duplicate reports are passed to
                // addDevice as they come.
                if(majorDeviceClass == BluetoothClass.Device.Major.UNCATEGORIZED){
                    wpdDeviceAdapter.addDevice(bleDevice);
                    wpdDeviceAdapter.notifyDataSetChanged();
                }
            }

            // Scan end changes nothing; the stop label stays until tapped.
            @Override
            public void onScanFinished(List<BleDevice> results) {
            }
        });
    }

    /**
     *连接设备
     */
    private void connectDevice(BleDevice bleDevice) {
        // All three outcome callbacks end the screen: dismiss the dialog, update preferences,
        // toast, set RESULT_OK, finish.
        bleManager.connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                progressDialog.show();
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                // Failure blanks "shuiximaiBleDevice" and reports 0. The result code is RESULT_OK
                // in every case, so callers must check the extra.
                scanButton.setText(getString(R.string.start_scan));
                dismissProgress();
                SPUtils.put(BluetoothDeviceListActivity.this,"shuiximaiBleDevice","");
                Toast.makeText(BluetoothDeviceListActivity.this, getString(R.string.connect_fail), Toast.LENGTH_LONG).show();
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
                // Gson serializes the full BleDevice; the JSON goes under "shuiximaiBleDevice" and
                // the name under "shuiximaiBleDeviceName".
                String json = gson.toJson(bleDevice);
                SPUtils.put(BluetoothDeviceListActivity.this,"shuiximaiBleDevice",json);
                SPUtils.put(BluetoothDeviceListActivity.this,"shuiximaiBleDeviceName",bleDevice.getName());
                Toast.makeText(BluetoothDeviceListActivity.this, "连接成功", Toast.LENGTH_LONG).show();
                Intent intent_stat = new Intent();
                intent_stat.putExtra("extra_device_stat", 1);
                setResult(RESULT_OK, intent_stat);
                finish();
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                dismissProgress();
                // Runs for any disconnect, including a drop after success. It blanks the saved
                // device and picks the toast from isActiveDisConnected.
                SPUtils.put(BluetoothDeviceListActivity.this,"shuiximaiBleDevice","");
                if (isActiveDisConnected) {
                    Toast.makeText(BluetoothDeviceListActivity.this, getString(R.string.active_disconnected), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(BluetoothDeviceListActivity.this, getString(R.string.disconnected), Toast.LENGTH_LONG).show();
                }
                Intent intent_stat = new Intent();
                // 0 tells the caller there is no live connection.
                intent_stat.putExtra("extra_device_stat", 0);
                setResult(RESULT_OK, intent_stat);
                finish();
            }
        });
    }

    /**
     * The null assignment makes this idempotent, so onDestroy can call it after a callback already
     * has.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    /**
     * Closes any visible dialog and stops a running scan; the null check handles bleManager never
     * being set.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        dismissProgress();
        if (bleManager != null) {
            bleManager.cancelScan();
        }

    }
}
