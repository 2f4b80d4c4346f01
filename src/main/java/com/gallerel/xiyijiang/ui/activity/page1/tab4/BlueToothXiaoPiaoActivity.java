/*
 * Screen for pairing a Bluetooth receipt printer and running a test print. initData looks up the
 * saved device key through SPUtils and either shows the connected state, when XiaoPiaoPrinter
 * already holds a port manager, or starts a reconnect. It then wires the connect/disconnect
 * button, requests storage and location permissions, and registers a receiver for
 * "action_connect_state" broadcasts. Each broadcast's state goes to changePrinterUi, which
 * rewrites the status label and button text. Those two texts then decide what the menu's test
 * action and the button do. onDestroy unregisters the receiver registered in initData.
 */
package com.gallerel.xiyijiang.ui.activity.page1.tab4;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.PrintContent;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.MD5Utils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToastUtils;
import com.gallerel.xiyijiang.utils.print.PermissionUtils;
import com.gallerel.xiyijiang.utils.print.XiaoPiaoPrinter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.Vector;

public class BlueToothXiaoPiaoActivity extends BaseActivity {

    private TextView connectBluetoothPrinter;
    private TextView tv_print_id;
    private TextView tvConnState;

    /**
     * Created in initData; onRequestPermissionsResult forwards every result to it, so it must
     * exist before any permission dialog returns.
     */
    PermissionUtils permissionUtils;
    @Override
    public int getLayoutId() {
        return R.layout.activity_printer;
    }

    @Override
    public void addMenu(Menu menu) {
        MenuItem item = menu.add("打印测试");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The status label is the only connection test here: exactly "未连接" goes to the
                // server-side print, while "连接中", "连接失败" or a device name all take the local path.
                if(tvConnState.getText().toString().equals("未连接")){
                    //进行同步打印机测试
                    syncPrint();
                }else{
                    // The fast-click guard covers only the local print path, not the server
                    // request above.
                    if (isFastClick()) {
                        return false;
                    }
                    Vector<Byte> data = PrintContent.printTest();
                    // 20232 is the same code this screen passes to connectBluetoothPrinter and
                    // toBlueToothDeviceActivity.
                    btnPrintXml(data, 20232);
                }
                // Returning false leaves the click unconsumed by this listener.
                return false;
            }
        });
    }

    @Override
    public void initUI() {
        setToolBarTitle("小票打印");
        connectBluetoothPrinter = (TextView) findViewById(R.id.connectBluetoothPrinter);
        tv_print_id = (TextView) findViewById(R.id.tv_print_id);
        tvConnState = (TextView) findViewById(R.id.tvConnState);

    }

    @Override
    public void initData() {
        tv_print_id.setVisibility(View.GONE);
        // An empty default means no device was saved; TextUtils.isEmpty treats null and "" alike.
        String xiaoPiaoBleDevice = (String) SPUtils.get(this, "xiaoPiaoBleDevice", "");
        if(!TextUtils.isEmpty(xiaoPiaoBleDevice)){
            // A live port manager means an earlier connection is still open, so no reconnect is
            // started.
            if(XiaoPiaoPrinter.getPortManager()!=null){
                changePrinterUi(CONN_STATE_CONNECTED);
            }else{
                // The outcome of this reconnect shows up later, when a state broadcast reaches the
                // receiver.
                connectBluetoothPrinter(20232, true);
            }

        }else{
            changePrinterUi(CONN_STATE_DISCONNECT);
        }
        connectBluetoothPrinter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFastClick()) {
                    return;
                }
                // changePrinterUi sets "断开连接" only in the connected case, so any other label opens
                // the device picker.
                if(connectBluetoothPrinter.getText().toString().equals("断开连接")){
                    // Message 34 goes to the handler before the saved key is cleared, so the next
                    // initData finds no device and skips auto-reconnect.
                    handler.obtainMessage(34).sendToTarget();
                    SPUtils.put(BlueToothXiaoPiaoActivity.this, "xiaoPiaoBleDevice","");
                    changePrinterUi(CONN_STATE_DISCONNECT);
                }else{
                    toBlueToothDeviceActivity(20232);
                }

            }
        });

        permissionUtils = new PermissionUtils(this);
        initPermission();
        //设置蓝牙打印机广播接受类
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_connect_state");
            // A registration failure is only logged; state broadcasts are then never seen and the
            // label keeps its initial value.
            registerReceiver(receiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
   申请存储和定位权限
    */
    protected void initPermission() {
        // Nothing runs when both permissions are granted; only a denial produces feedback.
        permissionUtils.requestPermissions(getString(R.string.permission), new PermissionUtils.PermissionListener() {
            @Override
            public void doAfterGrand(String... permission) {
            }

            @Override
            public void doAfterDenied(String... permission) {
                //当用户手动拒绝权限的时候再进行此方法
                for (String p : permission) {
                    // Only the two requested permissions have cases; any other denied name is
                    // silently skipped.
                    switch (p) {
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:// 可根据自己的需要对每个权限进行单独选择性处理
                            ToastUtils.showShort(getString(R.string.no_read));
                            break;
                        case Manifest.permission.ACCESS_FINE_LOCATION:// 可根据自己的需要对每个权限进行单独选择性处理
                            ToastUtils.showShort(getString(R.string.no_permission));
                            break;
                    }
                }
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionUtils.handleRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Asks the server to print fixed test text for the stored merchant. The sign is the lowercased
     * MD5 of a fixed prefix, then the content, then the merchant id, in that order. An unset
     * merchant id is sent as an empty string.
     */
    public void syncPrint(){
        String merchantId = (String) SPUtils.get(this, "merchantId", "");
        String content="这是打印测试内容！！！";
        // The request is tagged with this activity, and DialogCallback receives this activity as
        // its argument.
        OkGo.<LzyResponse<Void>>post("https://m.laundry-print.example/xyj-printer/soa/printer/syncPrint")
                .tag(this)
                .params("content", content)
                .params("sign", MD5Utils.encode("SIGN_SALT_PLACEHOLDER"+content+merchantId).toLowerCase())
                .execute(new DialogCallback<LzyResponse<Void>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        Toast.makeText(BlueToothXiaoPiaoActivity.this, "测试打印内容已提交，请检查是否打印出小票", Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        // Failure text comes from the HttpErrorException built from the response.
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        Toast.makeText(BlueToothXiaoPiaoActivity.this,"打印失败："+httpErrorException.getInfo(), Toast.LENGTH_SHORT).show();
                    }
                });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //关闭蓝牙监听广播
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // so the catch covers a failed registration in initData.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 蓝牙状态监听广播
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only one action is handled; a missing "state" extra yields -1, which matches no case
            // in changePrinterUi.
            switch (action) {
                case "action_connect_state":
                    int state = intent.getIntExtra("state", -1);
                    changePrinterUi(state);
                    break;
            }
        }
    };


    /**
     * Every call first resets to the disconnected look: red "未连接" label and "蓝牙连接" button. The
     * switch then overrides only what differs. For example, status -1 matches no case and leaves
     * the reset values, and CONN_STATE_FAILED keeps the red colour and only swaps the label text.
     */
    private void changePrinterUi(int status) {
        connectBluetoothPrinter.setText("蓝牙连接");
        tvConnState.setText("未连接");
        tvConnState.setTextColor(0xffff0000);
        switch (status) {
            case CONN_STATE_CONNECTING:
                tvConnState.setText("连接中");
                break;
            case CONN_STATE_DISCONNECT:
                tvConnState.setText("未连接");
                break;
            case CONN_STATE_CONNECTED:
                // Shows the name saved under "xiaoBleDeviceName", which is blank if nothing is
                // stored.
                String name = (String) SPUtils.get(BlueToothXiaoPiaoActivity.this, "xiaoBleDeviceName", "");
                tvConnState.setText(name);
                tvConnState.setTextColor(0xff000000);
                connectBluetoothPrinter.setText("断开连接");
                break;
            case CONN_STATE_FAILED:
                tvConnState.setText("连接失败");
                break;
        }
    }
}
