/*
 * Screen for pairing a Bluetooth tag printer and printing a sample tag. initData follows the same
 * sequence as the receipt screen, using the "baiPaiBleDevice" key and BaiPaiPrinter's port manager
 * to choose between showing the connected state and reconnecting. The test action downloads a QR
 * image for the stored merchant, combines it with a bundled logo and fixed sample fields into
 * print bytes, and sends them with code 20231. State broadcasts drive changePrinterUi, which also
 * swaps the printer illustration. onDestroy unregisters the receiver.
 */
package com.gallerel.xiyijiang.ui.activity.page1.tab4;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.photopicker.imageloader.BGAImage;
import cn.bingoogolapple.photopicker.imageloader.BGAImageLoader;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.PrintContent;
import com.gallerel.xiyijiang.config.GApp;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToastUtils;
import com.gallerel.xiyijiang.utils.print.BaiPaiPrinter;
import com.gallerel.xiyijiang.utils.print.PermissionUtils;
import com.lzy.okgo.utils.OkLogger;

import java.util.Vector;

public class BluetoothBaipaiActivity extends BaseActivity {
    private TextView connectBluetoothPrinter;
    private TextView tvConnState;
    private ImageView printerTipsImage;

    /**
     * Assigned in initData and used by onRequestPermissionsResult, so it must exist before any
     * permission result arrives.
     */
    PermissionUtils permissionUtils;
    @Override
    public int getLayoutId() {
        return R.layout.activity_buletooth_baipai;
    }

    @Override
    public void addMenu(Menu menu) {
        MenuItem item = menu.add("打印测试");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Unlike the receipt screen, the fast-click guard runs before any work and applies
                // regardless of connection state.
                if (isFastClick()) {
                    return false;
                }

                // Read through the application object; an unset id becomes "" and still goes into
                // both id parameters of the URL.
                String merchantId = (String) SPUtils.get(GApp.getgApp(), "merchantId", "");
                String path = "https://api.laundry-print.example/xyjacc/soa/appApi/getAQrCode?" +
                        "merchantId=" + merchantId + "&scene=103&id=" + merchantId + "&width=" +
                        "1280&v=1&decorate=false";
                OkLogger.i(path + "path");
                // The download is asynchronous: printing happens only in onSuccess, so a failed
                // download prints nothing and shows a toast instead.
                BGAImage.download(path, new BGAImageLoader.DownloadDelegate() {
                    @Override
                    public void onSuccess(String url, Bitmap bitmap) {
                        //logo从本地取
                        Bitmap xbitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.xiaodu);
                        // Every field after the two bitmaps is fixed sample text, so the test
                        // output does not depend on real order data.
                        Vector<Byte> data = PrintContent.printBaiPai(true, xbitmap, bitmap,
                                "369(5-1)", "123456789", "西装", "张三", "12345678", "13000000000",
                                "13100000000", "喵喵喵",
                                "示例市示例区示例路1号示例大厦101室示例路1号示例大厦101室", "示例干洗店");
                        // 20231 matches the code this screen passes to connectBluetoothPrinter and
                        // toBlueToothDeviceActivity.
                        btnPrintXml(data, 20231);
                    }

                    @Override
                    public void onFailed(String url) {
                        ToastUtils.showLong("图片下载失败");
                    }
                });

                // Returning false leaves the click unconsumed by this listener, and it returns
                // before the download finishes.
                return false;
            }
        });
    }

    @Override
    public void initUI() {
        setToolBarTitle("白牌打印机");
        tvConnState = (TextView) findViewById(R.id.tvConnState);
        connectBluetoothPrinter = (TextView) findViewById(R.id.connectBluetoothPrinter);
        printerTipsImage = (ImageView) findViewById(R.id.printerTipsImage);

    }

    @Override
    public void initData() {
        // An empty default means no saved device, which leads to the disconnected state below.
        String baiPaiBleDevice = (String) SPUtils.get(this, "baiPaiBleDevice", "");
        if(!TextUtils.isEmpty(baiPaiBleDevice)){
            // A live port manager means the earlier connection is still open, so no reconnect is
            // started.
            if(BaiPaiPrinter.getPortManager()!=null){
                changePrinterUi(CONN_STATE_CONNECTED);
            }else{
                connectBluetoothPrinter(20231, true);
            }

        }else{
            changePrinterUi(CONN_STATE_DISCONNECT);
        }
        connectBluetoothPrinter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This button has no fast-click guard; "断开连接" appears only after changePrinterUi
                // handles the connected state.
                if(connectBluetoothPrinter.getText().toString().equals("断开连接")){
                    // Message 18 is sent before the saved key is blanked, so the next initData
                    // skips auto-reconnect.
                    handler.obtainMessage(18).sendToTarget();
                    SPUtils.put(BluetoothBaipaiActivity.this, "baiPaiBleDevice","");
                    changePrinterUi(CONN_STATE_DISCONNECT);
                }else{
                    toBlueToothDeviceActivity(20231);
                }

            }
        });

        permissionUtils = new PermissionUtils(this);
        initPermission();
        //设置蓝牙打印机广播接受类
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_connect_state");
            // If this fails it is only logged, and the status display then never changes after
            // start-up.
            registerReceiver(receiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
   申请存储和定位权限
    */
    protected void initPermission() {
        // Nothing runs when both permissions are granted; only denials show a toast.
        permissionUtils.requestPermissions(getString(R.string.permission), new PermissionUtils.PermissionListener() {
            @Override
            public void doAfterGrand(String... permission) {
            }

            @Override
            public void doAfterDenied(String... permission) {
                //当用户手动拒绝权限的时候再进行此方法
                for (String p : permission) {
                    // Denied permissions other than the two requested ones have no case and are
                    // skipped.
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




    private void changePrinterUi(int status) {
        // The illustration is reset to its disconnected image on every call and switched back only
        // in the connected case. For example, a CONN_STATE_CONNECTING broadcast shows the
        // disconnected image with the label "连接中".
        printerTipsImage.setImageResource(R.mipmap.baipai_disconect);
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
                // Shows the name saved under "baiPaiBleDeviceName", which is blank when nothing is
                // stored.
                String name = (String) SPUtils.get(BluetoothBaipaiActivity.this, "baiPaiBleDeviceName", "");
                tvConnState.setText(name);
                tvConnState.setTextColor(0xff000000);
                printerTipsImage.setImageResource(R.mipmap.baipai_connect);
                connectBluetoothPrinter.setText("断开连接");
                break;
            case CONN_STATE_FAILED:
                tvConnState.setText("连接失败");
                break;
        }
    }

    /**
     * 蓝牙状态监听广播
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A missing "state" extra gives -1, which changePrinterUi treats as the reset
            // disconnected look.
            switch (action) {
                case "action_connect_state":
                    int state = intent.getIntExtra("state", -1);
                    changePrinterUi(state);
                    break;
            }
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //关闭蓝牙监听广播
        try {
            // The catch covers the case where registration in initData failed and the receiver was
            // never registered.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
