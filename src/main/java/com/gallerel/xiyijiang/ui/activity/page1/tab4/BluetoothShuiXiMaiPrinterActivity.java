/*
 * Configures a Bluetooth label printer screen: it shows the connection state, lets the user switch
 * the printer on or off, pick 203 or 300 DPI, open device selection, and print a sample label.
 * initUI wires the views, restores the saved switch and DPI choices from SPUtils, requests
 * permissions and registers a receiver for "action_connect_state" broadcasts. initData then picks
 * the starting look from the saved device string. Broadcasts and startup redraw the status area
 * through changePrinterUi, and flipping the switch reports status 1 or 0 to the server through
 * changePrinterStatus.
 */
package com.gallerel.xiyijiang.ui.activity.page1.tab4;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToastUtils;
import com.gallerel.xiyijiang.utils.print.PermissionUtils;
import com.gallerel.xiyijiang.utils.print.Printer;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

/**
 * 蓝牙打印机配置
 */
public class BluetoothShuiXiMaiPrinterActivity extends BaseActivity {

    /**
     * Created in initUI before initPermission runs; onRequestPermissionsResult forwards to it, so
     * it must exist before any permission result arrives.
     */
    PermissionUtils permissionUtils;
    private TextView tvConnState;
    private TextView tv_connectBluetoothPrinterBtn, tv_printerUnConnectionTips;
    private ImageView iv_printerTipsImage;
    private LinearLayout ll_printerConnectedTips, ll_xh;

    /**
     * Turns connection-state broadcasts into a redraw; a broadcast without a "state" extra yields
     * -1, which changePrinterUi leaves in its reset look.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "action_connect_state":
                    int state = intent.getIntExtra("state", -1);
                    changePrinterUi(state);
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_buletooth_printer;
    }

    @Override
    public void initUI() {
        setToolBarTitle("水洗唛打印机");
        tvConnState = findViewById(R.id.tvConnState);
        tv_connectBluetoothPrinterBtn = findViewById(R.id.tv_connectBluetoothPrinterBtn);
        tv_printerUnConnectionTips = findViewById(R.id.tv_printerUnConnectionTips);
        iv_printerTipsImage = findViewById(R.id.iv_printerTipsImage);
        ll_printerConnectedTips = findViewById(R.id.ll_printerConnectedTips);
        ll_xh = findViewById(R.id.ll_xh);

        tv_connectBluetoothPrinterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns without any action when isFastClick() is true.
                if (isFastClick()) {
                    return;
                }
                // The button text doubles as the mode. "打印测试" is set only by
                // changePrinterUi(CONN_STATE_CONNECTED), so a click prints the sample label when
                // connected and otherwise opens device selection.
                if (tv_connectBluetoothPrinterBtn.getText().equals("打印测试")) {
                    String cons1 ="顾客：张三/ 13800000000  收期：2021-03-28/ 加急";
                    String cons2 = "单品：西装上衣/ 12345678 (1/2件) 蓝色";
                    String cons3 = "瑕疵：刮丝、刮痕、开线 注：领口处有特殊油渍需要处理，一二三四五六七八";
                    String cons4 = "地址：示例省示例市示例区示例路1号示例小区一栋";
                    // The sample label passes a fixed number, shop name and four content lines.
                    btnPrintXml(getApplicationContext(), "123456789", "示例干洗店", cons1, cons2, cons3,cons4);
                }else {
                    // 20233 is the same code initData passes to connectBluetoothPrinter when
                    // reconnecting.
                    toBlueToothDeviceActivity(20233);
                }
            }
        });

        RadioButton btnClose = findViewById(R.id.btnClose);
        RadioButton btnOpen = findViewById(R.id.btnOpen);
        RadioButton btn300 = findViewById(R.id.btn300);
        RadioButton btn203 = findViewById(R.id.btn203);
        // The switch shows on only when both saved flags are true; a missing flag defaults to
        // false, giving off and a hidden DPI row. These setChecked calls run before the listener
        // below is attached, so restoring the state posts no server update.
        if ((Boolean) SPUtils.get(getApplicationContext(), "blueUrlToochPrinterSwitch", false)&&
                (Boolean) SPUtils.get(getApplicationContext(), "blueToochPrinterSwitch", false)) {
            btnOpen.setChecked(true);
            ll_xh.setVisibility(View.VISIBLE);
        } else {
            ll_xh.setVisibility(View.GONE);
            btnClose.setChecked(true);
        }
        RadioGroup radioGroup = findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Turning off sends message 2 to handler, redraws the disconnected look inline and
                // clears "shuiximaiBleDevice", so the next initData skips the reconnect. It then
                // stores the switch as false and posts status 0.
                if (group.getCheckedRadioButtonId() == R.id.btnClose) {
                    handler.obtainMessage(2).sendToTarget();
                    ll_xh.setVisibility(View.GONE);
                    tvConnState.setTextColor(getResources().getColor(R.color.red));
                    tv_connectBluetoothPrinterBtn.setText("蓝牙连接");
                    tv_printerUnConnectionTips.setVisibility(View.VISIBLE);
                    iv_printerTipsImage.setAdjustViewBounds(false);
                    iv_printerTipsImage.setImageDrawable(getResources().getDrawable(R.mipmap.printer_check));
                    ll_printerConnectedTips.setVisibility(View.GONE);
                    tvConnState.setText("未连接");
                    SPUtils.put(BluetoothShuiXiMaiPrinterActivity.this, "shuiximaiBleDevice", "");
                    SPUtils.put(getApplicationContext(), "blueToochPrinterSwitch", false);
                    changePrinterStatus(0);
                } else {
                    // The on branch sets only "blueToochPrinterSwitch". The restore check above
                    // also needs "blueUrlToochPrinterSwitch" to be true, so reopening the screen
                    // can still show off.
                    ll_xh.setVisibility(View.VISIBLE);
                    SPUtils.put(getApplicationContext(), "blueToochPrinterSwitch", true);
                    changePrinterStatus(1);
                }
            }
        });

        RadioGroup radioGroupxh = findViewById(R.id.radioGroupxh);
        // Stores the DPI choice as the string "300DPI" or "203DPI"; any button other than btn300
        // counts as 203 DPI.
        radioGroupxh.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (group.getCheckedRadioButtonId() == R.id.btn300) {
                    SPUtils.put(getApplicationContext(), "shuiximaixh", "300DPI");
                } else {
                    SPUtils.put(getApplicationContext(), "shuiximaixh", "203DPI");
                }
            }
        });
        // Only a saved "203DPI" selects 203. Any other value, including the empty default, selects
        // 300. This listener is already attached, so a change of checked button here writes the
        // matching value back to preferences.
        if(((String)SPUtils.get(BluetoothShuiXiMaiPrinterActivity.this,"shuiximaixh","")).equals("203DPI")){
            btn203.setChecked(true);
            btn300.setChecked(false);
        }else{
            btn300.setChecked(true);
            btn203.setChecked(false);
        }
        permissionUtils = new PermissionUtils(this);
        //授权
        initPermission();
        // A failed registration is only printed, and the screen then gets no state broadcasts.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_connect_state");
            registerReceiver(receiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {
        // Starts from the disconnected look, then chooses a state. With a saved device and a
        // non-null port manager it shows connected. With a saved device but no port manager it
        // calls connectBluetoothPrinter(20233, true). With no saved device it shows "未连接".
        tvConnState.setTextColor(getResources().getColor(R.color.red));
        tv_connectBluetoothPrinterBtn.setText("蓝牙连接");
        tv_printerUnConnectionTips.setVisibility(View.VISIBLE);
        iv_printerTipsImage.setAdjustViewBounds(false);
        iv_printerTipsImage.setImageDrawable(getResources().getDrawable(R.mipmap.printer_check));
        ll_printerConnectedTips.setVisibility(View.GONE);
        String deviceString = (String) SPUtils.get(this, "shuiximaiBleDevice", "");
        if (!TextUtils.isEmpty(deviceString)) {
            if (Printer.getPortManager() != null) {
                changePrinterUi(CONN_STATE_CONNECTED);
            } else {
                connectBluetoothPrinter(20233,true);
            }
        } else {
            changePrinterUi(CONN_STATE_DISCONNECT);
        }
    }

    protected void initPermission() {
        // Requests storage and fine location access. A grant does nothing; each denied permission
        // shows its own toast, so denying both shows two.
        permissionUtils.requestPermissions(getString(R.string.permission), new PermissionUtils.PermissionListener() {

            @Override
            public void doAfterGrand(String... permission) {

            }

            @Override
            public void doAfterDenied(String... permission) {
                for (String s : permission) {
                    switch (s) {
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            ToastUtils.showShort(getString(R.string.no_read));
                            break;
                        case Manifest.permission.ACCESS_FINE_LOCATION:
                            ToastUtils.showShort(getString(R.string.no_permission));
                            break;
                    }
                }
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards results so PermissionUtils can call the listener given in initPermission.
        permissionUtils.handleRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Posts the merchantId, or an empty string if none is saved, with status 1 for on or 0 for
     * off. The switch value is already saved before the request, so a failure only shows a toast
     * and does not roll the saved value back. Success is ignored.
     */
    private void changePrinterStatus(int status) {
        String merchantId = (String) SPUtils.get(getApplicationContext(), "merchantId", "");
        OkGo.<LzyResponse<Void>>post(Urls.URL_changePrinterStatus)
                .params("merchantId", merchantId)
                .params("printerStatus", status)
                .execute(new DialogCallback<LzyResponse<Void>>(BluetoothShuiXiMaiPrinterActivity.this, "更新打印机配置...") {

                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {

                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        ToastUtils.showShort("更新打印机配置失败");
                    }

                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Wrapped because registration in initUI may have failed, and unregistering a receiver
        // that was never registered throws IllegalArgumentException.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void changePrinterUi(int state) {
        tvConnState.setTextColor(getResources().getColor(R.color.red));
        tv_connectBluetoothPrinterBtn.setText("蓝牙连接");
        tv_printerUnConnectionTips.setVisibility(View.VISIBLE);
        iv_printerTipsImage.setAdjustViewBounds(false);
        iv_printerTipsImage.setImageDrawable(getResources().getDrawable(R.mipmap.printer_check));
        ll_printerConnectedTips.setVisibility(View.GONE);
        // Every call first resets all views to the disconnected look. Only CONN_STATE_CONNECTED
        // switches to the connected look. An unmatched state, such as the -1 default, leaves that
        // reset look with the label text unchanged.
        switch (state) {
            case CONN_STATE_DISCONNECT:
                tvConnState.setText("未连接");
                break;
            case CONN_STATE_CONNECTING:
                tvConnState.setText("连接中");
                break;
            case CONN_STATE_FAILED:
                tvConnState.setText("连接失败");
                break;
            case CONN_STATE_CONNECTED:
                // The name comes from "shuiximaiBleDeviceName"; if none is saved, the connected
                // look shows an empty label.
                String deviceName = (String) SPUtils.get(this, "shuiximaiBleDeviceName", "");
                tvConnState.setText(deviceName);
                tvConnState.setTextColor(getResources().getColor(R.color.color_title));
                // This text is the one the click handler checks to choose printing over device
                // selection.
                tv_connectBluetoothPrinterBtn.setText("打印测试");
                tv_printerUnConnectionTips.setVisibility(View.GONE);
                iv_printerTipsImage.setAdjustViewBounds(true);
                iv_printerTipsImage.setImageDrawable(getResources().getDrawable(R.mipmap.printer_demo));
                ll_printerConnectedTips.setVisibility(View.VISIBLE);
                break;
        }
    }

}
