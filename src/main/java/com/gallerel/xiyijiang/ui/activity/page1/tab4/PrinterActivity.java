/*
 * Lets the user pick, connect and disconnect a Bluetooth receipt printer, and send a test print
 * either to the shop's cloud printer over HTTP or over Bluetooth. initUI must run before initData,
 * because initData uses the views and the BleManager set up there. The last device is kept as Gson
 * JSON under the xiaoPiaoBleDevice preference, and initData reconnects to it when the screen
 * opens. Disconnecting stores an empty string there, which stops that reconnect. The texts of
 * connectButton and connStateView double as connection state: the menu and the button click read
 * them back to decide what to do.
 */
package com.gallerel.xiyijiang.ui.activity.page1.tab4;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import androidx.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.google.gson.Gson;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.PrintContent;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.ui.activity.common.BluetoothXiaoPiaoDeviceListActivity;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.widget.dialog.LoadingDialog;
import com.gallerel.xiyijiang.utils.MD5Utils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import java.util.List;
import java.util.Vector;

public class PrinterActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Shared BleManager singleton; initUI initialises it with the application and onDestroy
     * destroys it.
     */
    private BleManager bleManager;

    @Override
    public void addMenu(Menu menu) {
        //添加菜单项
        MenuItem item = menu.add("打印测试");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The cloud test print is chosen only when the Bluetooth status reads 未连接 and the
                // intent marked a cloud printer as available. Every other case goes to the
                // Bluetooth branch, including the case where there is neither a connection nor a
                // cloud printer.
                if (connStateView.getText().toString().equals("未连接") && printerAvailable) {
                    sendPrintTest();
                } else {
                    // 4 秒内不重复发送蓝牙打印
                    long tempTime = System.currentTimeMillis();
                    // Worked case: a tap at 10000 ms after an accepted one at 7000 ms is dropped,
                    // since 3000 is not more than 4000. lastPrintTime starts at 0, so the first
                    // tap passes.
                    if (tempTime - lastPrintTime > 4000) {
                        lastPrintTime = tempTime;
                        Vector<Byte> data = PrintContent.printTest();
                        btnPrintXml(data, 20232);
                    }
                }
                // Returning false leaves the click unconsumed, so the menu framework's normal
                // handling of the item still runs.
                return false;
            }
        });
    }

    private TextView connectButton, printIdView;
    private TextView connStateView;
    private BluetoothAdapter bluetoothAdapter;
    private LoadingDialog progressDialog;
    /**
     * Read from the available intent extra, defaulting to false; it picks the help text in
     * initData and gates the cloud test print in the menu.
     */
    private boolean printerAvailable;
    /**
     * Assigned only from the saved JSON in initData; the disconnect click passes this instance to
     * BleManager.
     */
    BleDevice bleDevice;
    @Override
    public int getLayoutId() {
        return R.layout.activity_printer;
    }

    @Override
    public void initUI() {
        setToolBarTitle("小票打印");
        progressDialog = new LoadingDialog(this);
        bleManager = BleManager.getInstance();
        bleManager.init(getApplication());

        connectButton = (TextView) findViewById(R.id.connectBluetoothPrinter);
        printIdView = (TextView) findViewById(R.id.tv_print_id);
        connStateView = (TextView) findViewById(R.id.tvConnState);
    }

    @Override
    public void initData() {
        String printId = getIntent().getStringExtra("printId");
        printerAvailable = getIntent().getBooleanExtra("available", false);
        if (printerAvailable) {
            printIdView.setText("当前配置的云打印机ID:  " + printId);
        } else {
            printIdView.setText("云打印机主要用于开单时的小票打印，当前店铺未配置云打印机，如需购买请联系示例公司工作人员。");
        }

        // The empty-string default means no device is remembered, which skips the connect attempt
        // and shows the disconnected state.
        String deviceStr = (String) SPUtils.get(this, "xiaoPiaoBleDevice", "");
        if (!TextUtils.isEmpty(deviceStr)) {
            bleDevice = new Gson().fromJson(deviceStr, BleDevice.class);
            // The loading dialog stays up until the success, disconnect or failure callback
            // dismisses it.
            progressDialog.show();
            bleManager.connect(bleDevice, new BleGattCallback() {
                @Override
                public void onStartConnect() {

                }

                @Override
                public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                    progressDialog.dismiss();
                    // Re-saves the device reported by the callback, so the stored JSON matches the
                    // live connection.
                    String bleDeviceStr = new Gson().toJson(bleDevice);
                    SPUtils.put(PrinterActivity.this, "xiaoPiaoBleDevice", bleDeviceStr);
                    // The display name comes from a separate preference, not from the device JSON.
                    String name = (String) SPUtils.get(PrinterActivity.this, "xiaoBleDeviceName", "");
                    connectButton.setText("断开连接");
                    connStateView.setText(name);
                    connStateView.setTextColor(Color.BLACK);
                }

                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                    progressDialog.dismiss();
                    connectButton.setText("蓝牙连接");
                    connStateView.setText("未连接");
                    connStateView.setTextColor(Color.RED);
                }

                @Override
                public void onConnectFail(BleDevice bleDevice, BleException exception) {
                    progressDialog.dismiss();
                    connectButton.setText("蓝牙连接");
                    connStateView.setText("未连接");
                    connStateView.setTextColor(Color.RED);
                }
            });
        } else {
            connectButton.setText("蓝牙连接");
            connStateView.setText("未连接");
            connStateView.setTextColor(Color.RED);
        }
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's own text decides the action. 断开连接 means a connection is shown, so
                // this branch tears it down and clears the saved device, and the next launch does
                // not reconnect.
                if (connectButton.getText().toString().equals("断开连接")) {
                    bleManager.disconnect(bleDevice);
                    handler.obtainMessage(34).sendToTarget();
                    SPUtils.put(PrinterActivity.this, "xiaoPiaoBleDevice", "");
                    connectButton.setText("蓝牙连接");
                    connStateView.setText("未连接");
                    connStateView.setTextColor(Color.RED);
                } else {
                    if (EasyPermissions.hasPermissions(PrinterActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        openDeviceListActivity();
                    } else {
                        // Request code 3 is the value onPermissionsGranted checks before opening
                        // the device list.
                        EasyPermissions.requestPermissions(PrinterActivity.this, "需要申请扫描蓝牙设备的权限", 3, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
                        OkLogger.e("没有寻找蓝牙设备的权限");
                    }
                }
            }
        });

    }

    private void openDeviceListActivity() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "当前设备不支持蓝牙", Toast.LENGTH_SHORT).show();
        } else {
            // When Bluetooth is off, the list is not opened. The code asks the adapter to turn on
            // and shows a toast, and the user has to tap the button again.
            if (!bluetoothAdapter.isEnabled()) {
                try {
                    bluetoothAdapter.enable();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(this, "设备蓝牙开关未打开", Toast.LENGTH_SHORT).show();
            } else {
                Intent serverIntent = new Intent(this, BluetoothXiaoPiaoDeviceListActivity.class);
                // Request code 1 is not checked in onActivityResult; only the result code and the
                // extra_device_stat extra decide the outcome.
                startActivityForResult(serverIntent, 1);
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        OkLogger.e("onPermissionsGranted:" + requestCode + ":" + perms.size());
        // The list opens only when exactly one permission was granted, matching the single
        // location permission requested, and the request code is 3.
        if (perms.size() != 1) {
            Toast.makeText(getApplicationContext(), "授权未通过，无法扫描蓝牙设备", Toast.LENGTH_SHORT).show();
        } else {
            if (requestCode == 3) {
                openDeviceListActivity();
            }
        }

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A permanently denied permission cannot be prompted for again, so the app settings dialog
        // is offered instead.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).setRationale("没有该权限，此应用程序扫描蓝牙设备。打开应用设置界面以修改应用权限").setTitle("必需权限").build().show();
        }

        OkLogger.e("onPermissionsDenied:" + requestCode + ":" + perms.size());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The saved device is shown and connected only with RESULT_OK, extra_device_stat equal to
        // 1 and a non-empty saved device. Every other combination resets the UI to 未连接.
        if (resultCode == Activity.RESULT_OK) {
            int showState = data.getIntExtra("extra_device_stat", 0);
            if(showState==1) {
                String deviceStr = (String) SPUtils.get(this, "xiaoPiaoBleDevice", "");
                if(!TextUtils.isEmpty(deviceStr)){
                    String name= (String) SPUtils.get(this,"xiaoBleDeviceName","");
                    connStateView.setText(name);
                    connStateView.setTextColor(Color.BLACK);
                    connectButton.setText("断开连接");
                    connectBluetoothPrinter(20232, true);
                }else {
                    connectButton.setText("蓝牙连接");
                    connStateView.setText("未连接");
                    connStateView.setTextColor(Color.RED);
                }
            }else {
                connectButton.setText("蓝牙连接");
                connStateView.setText("未连接");
                connStateView.setTextColor(Color.RED);
            }

        }else {
            connectButton.setText("蓝牙连接");
            connStateView.setText("未连接");
            connStateView.setTextColor(Color.RED);
        }
    }

    /**
     * Time in milliseconds of the last Bluetooth test print that passed the 4-second check in the
     * menu.
     */
    long lastPrintTime;

    /**
     * Cloud test print. The sign is the lowercased MD5Utils.encode of prefix + content + merchant
     * id, in that order. The content param must equal the signed text, and a missing merchant id
     * signs with an empty string.
     */
    public void sendPrintTest() {
        String seller_id = (String) SPUtils.get(this, "merchantId", "");
        String signPre = "PRINT_SIGN_KEY_PLACEHOLDER";
        PostRequest<LzyResponse<Void>> request = OkGo
                .<LzyResponse<Void>>post("https://m.laundry-app.example/app-printer/soa/printer/syncPrint")
                .tag(this)
                .params("content", "这是打印测试内容！！！")
                .params("sign", MD5Utils.encode(signPre + "这是打印测试内容！！！" + seller_id).toLowerCase());

        request.execute(new DialogCallback<LzyResponse<Void>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                Toast.makeText(PrinterActivity.this, "测试打印内容已提交，请检查是否打印出小票", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Response<LzyResponse<Void>> response) {
                // The toast text comes from HttpExceptionUtils parsing the failed response.
                HttpErrorException errorException = HttpExceptionUtils.getHttpErrorException(response);
                Toast.makeText(PrinterActivity.this, "打印失败：" + errorException.getInfo(), Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the BleManager singleton that initUI initialised.
        bleManager.destroy();
    }
}
