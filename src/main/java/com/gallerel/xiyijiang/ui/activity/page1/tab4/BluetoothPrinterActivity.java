/*
 * Manages the BLE label printer screen through FastBle's BleManager. A device saved as Gson JSON
 * under "shuiximaiBleDevice" is reconnected in initData. Otherwise the connect button, after
 * location permission is granted, opens BluetoothDeviceListActivity, and onActivityResult reads
 * the stored device back. The connect button's text doubles as the connection state: once it reads
 * "打印测试", a tap prints a sample label instead of scanning. A radio group stores the printer switch
 * in SPUtils and reports it to the server through uploadPrinterStatus. Closing the switch also
 * disconnects the printer and forgets the saved device.
 */
package com.gallerel.xiyijiang.ui.activity.page1.tab4;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Build;
import androidx.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.google.gson.Gson;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.ui.activity.common.BluetoothDeviceListActivity;
import com.gallerel.xiyijiang.widget.dialog.LoadingDialog;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.OkLogger;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import java.util.List;

public class BluetoothPrinterActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    private static final String TAG = BluetoothPrinterActivity.class.getSimpleName();


    @Override
    public int getLayoutId() {
        return R.layout.activity_buletooth_printer;
    }

    @Override
    public void addMenu(Menu menu) {

    }

    /**
     * Assigned only in openBluetoothDeviceList; it is null when the device has no Bluetooth.
     */
    private BluetoothAdapter bluetoothAdapter;


    private TextView connStateText;
    private ImageView tipsImage;

    private LoadingDialog loadingDialog;
    private TextView connectButton, unconnectedTips;
    private LinearLayout connectedTips;

    /**
     * Rebuilt from the stored JSON in initData and onActivityResult; it stays null when nothing
     * has been saved.
     */
    private BleDevice bleDevice;
    private BleManager bleManager;

    @Override
    public void initUI() {
        // BleManager is a shared instance initialised with the Application, so it does not hold
        // this activity.
        this.loadingDialog = new LoadingDialog(this);
        this.bleManager = BleManager.getInstance();
        bleManager.init(getApplication());

        setToolBarTitle("水洗唛打印机");
        this.connStateText = (TextView) this.findViewById(R.id.tvConnState);

        this.connectButton = (TextView) this.findViewById(R.id.tv_connectBluetoothPrinterBtn);
        this.unconnectedTips = (TextView) this.findViewById(R.id.tv_printerUnConnectionTips);
        this.tipsImage = (ImageView) this.findViewById(R.id.iv_printerTipsImage);
        this.connectedTips = (LinearLayout) this.findViewById(R.id.ll_printerConnectedTips);

        this.connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps less than 300 ms after the last accepted tap are ignored, and only accepted
                // taps move lastClickTime. For example, accepted taps at 1000 ms and 1200 ms give
                // a delay of 200, so the second is dropped; a tap at 1400 gives 400 and passes.
                long currentTime = System.currentTimeMillis();
                long delayTime = currentTime - lastClickTime;
                if (delayTime > 300) {
                    lastClickTime = currentTime;
                    // The button text marks the connected state: "打印测试" is set only after a
                    // successful connection or device selection.
                    if (connectButton.getText().equals("打印测试")) {
                        btnPrintXml(getApplicationContext(), "123456789", "示例干洗店", "顾客：张三/ 13800000000  收期：2021-03-28/ 加急", "单品：西装上衣/ 12345678 (1/2件) 蓝色", "瑕疵：刮丝、刮痕、开线 注：领口处有特殊油渍需要处理，一二三四五六七八", "地址：示例省示例市示例区示例路1号示例小区1栋1单元101室");
                    } else {
                        if (EasyPermissions.hasPermissions(BluetoothPrinterActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                            openBluetoothDeviceList();
                        } else {
                            // Request code 3 is the code onPermissionsGranted checks before
                            // opening the device list.
                            EasyPermissions.requestPermissions(BluetoothPrinterActivity.this, "需要申请扫描蓝牙设备的权限", 3, Manifest.permission.ACCESS_FINE_LOCATION);
                            OkLogger.e("没有寻找蓝牙设备的权限");
                        }
                    }
                }
            }
        });

        RadioButton closeButton = (RadioButton) this.findViewById(R.id.btnClose);
        RadioButton openButton = (RadioButton) this.findViewById(R.id.btnOpen);
        boolean isOpen = (boolean) (SPUtils.get(getApplicationContext(), "blueUrlToochPrinterSwitch", false));
        // The open button is checked only when both "blueToochPrinterSwitch" and
        // "blueUrlToochPrinterSwitch" are true; otherwise close is checked.
        if ((boolean) (SPUtils.get(getApplicationContext(), "blueToochPrinterSwitch", false)) == true && isOpen) openButton.setChecked(true);
        else closeButton.setChecked(true);

        RadioGroup radioGroup = (RadioGroup) this.findViewById(R.id.radioGroup);
        // The listener is attached after the initial setChecked call, so restoring the saved state
        // does not store the switch again or upload a status.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int radioButtonId = group.getCheckedRadioButtonId();
                // Closing disconnects the current device, resets the UI to the unconnected look
                // and clears the saved device so initData will not reconnect next time. It then
                // stores the switch as false and reports status 0.
                if (radioButtonId == R.id.btnClose) {
                    bleManager.disconnect(bleDevice);
                    handler.obtainMessage(2).sendToTarget();
                    connStateText.setTextColor(getResources().getColor(R.color.red));
                    connectButton.setText("蓝牙连接");
                    unconnectedTips.setVisibility(View.VISIBLE);
                    tipsImage.setAdjustViewBounds(false);
                    tipsImage.setImageDrawable(getResources().getDrawable(R.mipmap.printer_check));
                    connectedTips.setVisibility(View.GONE);
                    connStateText.setText("未连接");
                    SPUtils.put(BluetoothPrinterActivity.this, "shuiximaiBleDevice", "");
                    SPUtils.put(getApplicationContext(), "blueToochPrinterSwitch", false);
                    uploadPrinterStatus(0);

                } else {
                    SPUtils.put(getApplicationContext(), "blueToochPrinterSwitch", true);
                    System.out.println(SPUtils.get(getApplicationContext(), "blueToochPrinterSwitch", false) + "66666666666");
                    uploadPrinterStatus(1);

                }
            }
        });
    }

    @SuppressLint("MissingPermission")
    @Override
    public void initData() {
        // Starts in the unconnected look; only a successful reconnect switches it to the connected
        // look.
        this.connStateText.setTextColor(getResources().getColor(R.color.red));
        this.connectButton.setText("蓝牙连接");
        this.unconnectedTips.setVisibility(View.VISIBLE);
        this.tipsImage.setAdjustViewBounds(false);
        this.tipsImage.setImageDrawable(getResources().getDrawable(R.mipmap.printer_check));
        this.connectedTips.setVisibility(View.GONE);

        String shuiximaiBleDevice = (String) SPUtils.get(this, "shuiximaiBleDevice", "");
        // With a saved device, the loading dialog stays up until the connect attempt succeeds,
        // fails or disconnects. Each of these outcomes dismisses it.
        if (!TextUtils.isEmpty(shuiximaiBleDevice)) {
            Gson gson = new Gson();
            this.bleDevice = gson.fromJson(shuiximaiBleDevice, BleDevice.class);
            loadingDialog.show();
            bleManager.connect(bleDevice, new BleGattCallback() {
                @Override
                public void onStartConnect() {
                }

                @Override
                public void onConnectFail(BleDevice bleDevice, BleException exception) {
                    loadingDialog.dismiss();
                    connStateText.setText("未连接");
                }

                @Override
                public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                    loadingDialog.dismiss();
                    Gson gson = new Gson();
                    String jsons = gson.toJson(bleDevice);
                    // Saves the device returned by the connection back as JSON, and shows the name
                    // stored separately under "shuiximaiBleDeviceName".
                    SPUtils.put(BluetoothPrinterActivity.this, "shuiximaiBleDevice", jsons);

                    String shuiximaiBleDeviceName = (String) SPUtils.get(BluetoothPrinterActivity.this, "shuiximaiBleDeviceName", "");
                    connStateText.setText(shuiximaiBleDeviceName);
                    connStateText.setTextColor(getResources().getColor(R.color.color_title));
                    connectButton.setText("打印测试");
                    unconnectedTips.setVisibility(View.GONE);
                    tipsImage.setAdjustViewBounds(true);
                    tipsImage.setImageDrawable(getResources().getDrawable(R.mipmap.printer_demo));
                    connectedTips.setVisibility(View.VISIBLE);
                }

                @Override
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                    loadingDialog.dismiss();
                    connStateText.setText("未连接");
                }
            });
        } else {
            this.connStateText.setText("未连接");
        }

    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        OkLogger.e("onPermissionsGranted:" + requestCode + ":" + perms.size());
        // Only one permission is ever requested, so a size of 1 means it was granted; the request
        // code then selects the device-list action.
        if (perms.size() == 1) {
            if (requestCode == 3) {
                openBluetoothDeviceList();
            }
        } else {
            Toast.makeText(getApplicationContext(), "授权未通过，无法扫描蓝牙设备", Toast.LENGTH_SHORT).show();
        }

    }


    //打开蓝牙列表
    private void openBluetoothDeviceList() {
        // Three outcomes: no adapter shows a toast; an enabled adapter opens the device list with
        // request code 1; a disabled adapter triggers an attempt to enable it plus a toast. In
        // that last case the user must tap again to open the list.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "当前设备不支持蓝牙", Toast.LENGTH_SHORT).show();
        } else {
            //蓝牙接口已经打开时
            if (bluetoothAdapter.isEnabled()) {
                Intent intent = new Intent(this, BluetoothDeviceListActivity.class);
                startActivityForResult(intent, 1);
            } else {
                try {
                    bluetoothAdapter.enable();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(this, "设备蓝牙开关未打开", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Starts at 0, so the first tap always passes the 300 ms check.
     */
    long lastClickTime;

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial leads to the settings dialog; an ordinary denial is just logged,
        // and the next tap asks again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setRationale("没有该权限，此应用程序扫描蓝牙设备。打开应用设置界面以修改应用权限")
                    .setTitle("必需权限")
                    .build().show();
        }
        OkLogger.e("onPermissionsDenied:" + requestCode + ":" + perms.size());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //蓝牙连接状态变红
        this.connStateText.setTextColor(getResources().getColor(R.color.red));
        this.connectButton.setText("蓝牙连接");
        this.unconnectedTips.setVisibility(View.VISIBLE);
        this.tipsImage.setAdjustViewBounds(false);
        this.tipsImage.setImageDrawable(getResources().getDrawable(R.mipmap.printer_check));
        this.connectedTips.setVisibility(View.GONE);


        if (resultCode == RESULT_OK) {
            // A result counts as connected only when it is RESULT_OK, the extra
            // "extra_device_stat" is 1 and a device JSON is stored. The device itself is read from
            // SPUtils, not from the intent.
            int assemble_stat = data.getIntExtra("extra_device_stat", 0);
            if (assemble_stat == 1) {
                String shuiximaiBleDevice = (String) SPUtils.get(this, "shuiximaiBleDevice", "");
                if (!TextUtils.isEmpty(shuiximaiBleDevice)) {
                    Gson gson = new Gson();
                    this.bleDevice = gson.fromJson(shuiximaiBleDevice, BleDevice.class);
                    String shuiximaiBleDeviceName = (String) SPUtils.get(this, "shuiximaiBleDeviceName", "");
                    connStateText.setText(shuiximaiBleDeviceName);
                    connStateText.setTextColor(getResources().getColor(R.color.color_title));
                    connectButton.setText("打印测试");
                    unconnectedTips.setVisibility(View.GONE);
                    tipsImage.setAdjustViewBounds(true);
                    tipsImage.setImageDrawable(getResources().getDrawable(R.mipmap.printer_demo));
                    connectedTips.setVisibility(View.VISIBLE);
                } else {
                    this.connStateText.setText("未连接");
                }
            } else {
                this.connStateText.setText("未连接");
            }
        } else {
            this.connStateText.setText("未连接");
        }
    }


    /**
     * status is 1 when the switch is opened and 0 when it is closed. It is sent with the
     * merchantId stored in SPUtils, and the DialogCallback shows a progress message while the
     * request runs.
     */
    private void uploadPrinterStatus(int status) {
        String merchantId = (String) SPUtils.get(getApplicationContext(), "merchantId", "");
        // The server result never changes local state; a failure only shows a toast. The stored
        // switch is already updated before this call.
        OkGo.<LzyResponse<Void>>post(Urls.URL_changePrinterStatus)
                .params("merchantId", merchantId)
                .params("printerStatus", status)
                .execute(new DialogCallback<LzyResponse<Void>>(BluetoothPrinterActivity.this, "更新打印机配置...") {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        Toast.makeText(getApplicationContext(), "更新打印机配置失败", Toast.LENGTH_SHORT).show();
                    }
                });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends the same message 2 as the close branch once the activity is destroyed.
        handler.obtainMessage(2).sendToTarget();
    }
}
