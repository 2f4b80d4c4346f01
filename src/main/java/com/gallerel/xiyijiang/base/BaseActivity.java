/*
 * Provides a shared base for the app's screens: it wraps each subclass layout under a common
 * toolbar and runs its setup hooks in a fixed order. It also manages three Bluetooth printers:
 * shuiXiMai, baiPai and xiaoPiao, chosen by the type codes 20233, 20231 and 20232. Connecting goes
 * through the printer SDK's PrinterDevices builder; success saves the MAC address and name to
 * SPUtils, and failure or disconnect posts a main-looper handler message that closes the port on a
 * new thread. Printing queues raw byte vectors on ThreadPoolManager. Worker threads reach the UI
 * through tipsToast and the runOnUiThread-based progress dialog, and connection state is announced
 * app-wide through ACTION_CONN_STATE broadcasts.
 */
package com.gallerel.xiyijiang.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;

import com.google.zxing.WriterException;
import com.gprinter.bean.PrinterDevices;
import com.gprinter.command.LabelCommand;
import com.gprinter.utils.CallbackListener;
import com.gprinter.utils.Command;
import com.gprinter.utils.ConnMethod;
import com.gprinter.utils.LogUtils;
import com.gprinter.utils.SDKUtils;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.config.GApp;
import com.gallerel.xiyijiang.receiver.HomeWatcherReceiver;
import com.gallerel.xiyijiang.ui.activity.LoginActivity;
import com.gallerel.xiyijiang.ui.activity.page1.tab4.BlueToothDeviceActivity;
import com.gallerel.xiyijiang.ui.activity.page1.tab4.BlueToothXiaoPiaoActivity;
import com.gallerel.xiyijiang.ui.activity.page1.tab4.BluetoothBaipaiActivity;
import com.gallerel.xiyijiang.ui.activity.page1.tab4.BluetoothShuiXiMaiPrinterActivity;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.FileUtils;
import com.gallerel.xiyijiang.utils.MoreRequestDialogUtil;
import com.gallerel.xiyijiang.utils.PermissionUtil;
import com.gallerel.xiyijiang.utils.QRBitmapUtil;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.print.BaiPaiPrinter;
import com.gallerel.xiyijiang.utils.print.Printer;
import com.gallerel.xiyijiang.utils.print.ThreadPoolManager;
import com.gallerel.xiyijiang.utils.print.XiaoPiaoPrinter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.utils.OkLogger;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity implements BaseView, CallbackListener {


    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Holds a receiver only between onResume and onPause; it is null while the activity is paused
     * and always for LoginActivity.
     */
    private HomeWatcherReceiver mHomeKeyReceiver = null;
    /**
     * Each MAC is set from the device-picker result in onActivityResult; connectBluetoothPrinter
     * falls back to the address saved in SPUtils when it is empty. The names are only written to
     * SPUtils on a successful connect and are never read back here.
     */
    protected String shuiXiMaiMac;
    protected String shuiXiMaiName;
    protected String baiPaiMac;
    protected String baiPaiName;
    protected String xiaoPiaoMac;
    protected String xiaoPiaoName;

    /**
     * A value of -1 means the display width has not been read yet; the first label print caches it
     * here and in widthPixels, and later prints reuse it.
     */
    private int screenWidth = -1;
    private int widthPixels;
    /**
     * Every label print overwrites this before use: 22 when a memo is present, 20 otherwise. It
     * caps the label height passed to addSize.
     */
    private int maxPrintHeight = 22;

    /**
     * These instances are used only for connect; port checks, writes and closes elsewhere go
     * through the static getPortManager and close methods of each printer class.
     */
    protected Printer shuiXiMaiBlePrinter = Printer.getInstance();
    protected BaiPaiPrinter baiPaiBlePrinter = BaiPaiPrinter.getInstance();
    protected XiaoPiaoPrinter xiaoPiaoPrinter = XiaoPiaoPrinter.getInstance();

    /**
     * 蓝牙连接事件  状态显示
     */
    public final static int CONN_STATE_DISCONNECT = 0x90;
    /**
     * These values travel as the STATE extra of ACTION_CONN_STATE broadcasts sent by
     * sendStateBroadcast, so listeners compare against them.
     */
    public final static int CONN_STATE_CONNECTING = 0x120;
    public final static int CONN_STATE_CONNECTED = 0x480;
    public final static int CONN_STATE_FAILED = 0x240;

    //蓝牙连接广播
    public final static String ACTION_CONN_STATE = "action_connect_state";
    /**
     * 蓝牙连接状态
     */
    public final static String STATE = "state";

    /**
     * Assigned in initToolbar, which needs activity_base to be set as content first.
     */
    public Toolbar mToolbar;

    /**
     * 退出程序广播
     */
    public static final String ACTION_APP_EXIT = "action_app_exit";
    /**
     * Bound to the main looper, so messages sent from pool threads are handled on the UI thread.
     * what 0 shows msg.obj as a toast, 1 reports a printer status from arg1, and 2, 18 and 34
     * close the shuiXiMai, baiPai and xiaoPiao ports.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String tip = (String) msg.obj;
                    Toast.makeText(BaseActivity.this, tip, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    int status = msg.arg1;
                    // arg1 maps as follows: -1 opens a blocking alert, 1, -2, -3 and -4 each show
                    // their own string resource as a toast, and 0 and any other value show
                    // nothing.
                    if (status == -1) {
                        AlertDialog alertDialog = new AlertDialog.Builder(BaseActivity.this).setTitle(getString(R.string.tip))
                                .setMessage(getString(R.string.status_fail))
                                .setIcon(R.mipmap.ic_launcher)
                                .setPositiveButton(getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                            }
                                        }).create();
                        alertDialog.show();
                    } else if (status == 1) {
                        Toast.makeText(BaseActivity.this, getString(R.string.status_feed),
                                Toast.LENGTH_SHORT).show();
                    } else if (status == 0) {//正常状态不做提示
                    } else if (status == -2) {
                        Toast.makeText(BaseActivity.this, getString(R.string.status_out_of_paper),
                                Toast.LENGTH_SHORT).show();
                    } else if (status == -3) {
                        Toast.makeText(BaseActivity.this, getString(R.string.status_open),
                                Toast.LENGTH_SHORT).show();

                    } else if (status == -4) {
                        Toast.makeText(BaseActivity.this, getString(R.string.status_overheated),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    // The close runs on a new thread so the main looper is not held while the port
                    // shuts. The null check skips the close when no port was ever opened.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (Printer.getPortManager() != null) {
                                Printer.close();
                            }
                        }
                    }).start();
                    break;
                case 18:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (BaiPaiPrinter.getPortManager() != null) {
                                BaiPaiPrinter.close();
                            }
                        }
                    }).start();
                    break;
                case 34:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (XiaoPiaoPrinter.getPortManager() != null) {
                                XiaoPiaoPrinter.close();
                            }
                        }
                    }).start();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Created lazily by showPrintProcess and reused for every later show and dismiss on this
     * activity.
     */
    MoreRequestDialogUtil mMoreRequestDialogUtil;
    public TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: activity_base must be inflated before initToolbar looks up the
        // toolbar, and bindView must add the subclass layout before initUI can find its views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        initToolbar();
        bindView();
        initUI();
        initData();
        // The Handler is created on the main thread, so after 600 ms loadData runs on the UI
        // thread. The runOnUiThread wrapper then runs it at once, after the initial setup has
        // finished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadData();
                    }
                });
            }
        }, 600);

        // This receiver listens only for ACTION_APP_EXIT. It is unregistered in onDestroy and also
        // in closeAllBlePort, so one of those two unregister calls can throw; the empty catch
        // absorbs that.
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_APP_EXIT);
            registerReceiver(receiver, intentFilter);
        } catch (Exception e) {

        }



    }

    /**
     * Does nothing by default; subclasses override it to start work that should follow initData by
     * the 600 ms delay.
     */
    protected void loadData() {}

    /**
     * Inflates the layout id returned by the subclass and adds it to base_contentview. An inflate
     * failure is only logged, which leaves the content area empty.
     */
    private void bindView() {
        try {
            FrameLayout contentView = findViewById(R.id.base_contentview);
            View view = View.inflate(this, getLayoutId(), null);
            contentView.addView(view);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The navigation icon calls finish, so the toolbar's back arrow closes the screen without
     * going through onBackPressed.
     */
    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        tvTitle = mToolbar.findViewById(R.id.tv_title);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        getSupportActionBar().setHomeButtonEnabled(true); //设置返回键可用
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mToolbar.setTitle("");

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void removeToolBar() {
        mToolbar.setVisibility(View.GONE);
    }

    protected void setToolBarTitle(String title) {
        mToolbar.setTitle(title);
    }

    protected void setToolBarTitle(String title, String subTitle) {
        mToolbar.setTitle(title);
    }

    /**
     * Writes to the tv_title view inside the toolbar rather than to the toolbar's own title.
     */
    protected void setmToolCenterTitle(String title){
        tvTitle.setText(title);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Subclasses add items through addMenu before the default handling returns its result.
        addMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    protected void addMenu(Menu menu) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Cancels the pending OkGo requests tagged with this activity, so their callbacks do
            // not reach a destroyed screen.
            OkGo.getInstance().cancelTag(this);
        }catch (Exception e){

        }

        try {
            unregisterReceiver(receiver);
        }catch (Exception e){

        }


    }


    /**
     * Both overloads are empty here; a subclass that wants tracking must override them.
     */
    protected void zhuGeTrack(String title) {

    }

    protected void zhuGeTrack(JSONObject eventObject, String title) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // LoginActivity never gets the home-key and Bluetooth-state receiver;
        // unregisterHomeKeyReceiver copes with that through its null check.
        if (!(this instanceof LoginActivity)) {
            registerHomeKeyReceiver(this);

        }

    }

    @Override
    protected void onPause() {
        // Unregistering on every pause, paired with registering on every resume, keeps at most one
        // HomeWatcherReceiver registered per activity.
        unregisterHomeKeyReceiver(this);
        super.onPause();
    }

    /**
     * A fresh receiver is built on each resume. The filter adds Bluetooth adapter state changes to
     * the close-system-dialogs action, so one receiver handles both.
     */
    private void registerHomeKeyReceiver(Context context) {
        OkLogger.i("registerHomeKeyReceiver");
        mHomeKeyReceiver = new HomeWatcherReceiver();
        final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        homeFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(mHomeKeyReceiver, homeFilter);
    }

    private void unregisterHomeKeyReceiver(Context context) {
        // The null check makes a second call, or a call with nothing registered, a no-op instead
        // of an unregister exception.
        if (null != mHomeKeyReceiver) {
            context.unregisterReceiver(mHomeKeyReceiver);
            mHomeKeyReceiver = null;
        }
    }

    /**
     * 连接打印机
     */
    protected void connectBluetoothPrinter(int printType, boolean isShowProgress) {

        // Returns silently when the device has no adapter or Bluetooth is off, so callers get no
        // toast or dialog in that case; toBlueToothDeviceActivity is the path that reports it.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) return;

        // connectLock serialises connection attempts made through this activity. The SDK connect
        // calls report back later through their callbacks, so the lock does not span the whole
        // connection.
        synchronized (connectLock) {

            try {
                // The progress dialog stays up until a callback (success, failure or disconnect)
                // or the catch block calls dismissPrintProcess.
                if (isShowProgress) {
                    showPrintProcess("\u6b63\u5728\u8fde\u63a5\u6253\u5370\u673a...");
                }
                // Any printType other than 20231, 20232 and 20233 falls through without
                // connecting. The progress dialog, if shown, then stays up.
                switch (printType) {
                    case 20233://水洗唛
                        // A MAC already set by onActivityResult wins; otherwise the address saved
                        // after an earlier successful connect is used. With neither, an empty
                        // address is passed to the builder.
                        if (TextUtils.isEmpty(shuiXiMaiMac)) {
                            shuiXiMaiMac = (String) SPUtils.get(BaseActivity.this, "shuiximaiBleDevice", "");
                        }
                        // This is the only branch that passes the activity itself as the listener,
                        // so the activity-level onSuccess, onFailure and onDisconnect below serve
                        // only the shuiXiMai printer.
                        PrinterDevices blueDevices = new PrinterDevices.Build()
                                .setContext(this)
                                .setConnMethod(ConnMethod.BLUETOOTH)
                                .setMacAddress(shuiXiMaiMac)
                                .setCommand(Command.TSC)
                                .setCallbackListener(this)
                                .build();
                        shuiXiMaiBlePrinter.connect(blueDevices);
                        break;
                    case 20231://白牌
                        if (TextUtils.isEmpty(baiPaiMac)) {
                            baiPaiMac = (String) SPUtils.get(BaseActivity.this, "baiPaiBleDevice", "");
                        }

                        // The baiPai printer has its own inline listener, which saves baiPai keys
                        // on success and posts message 18 to close the baiPai port on failure or
                        // disconnect.
                        PrinterDevices baiPaiBlueTooth = new PrinterDevices.Build()
                                .setContext(this)
                                .setConnMethod(ConnMethod.BLUETOOTH)
                                .setMacAddress(baiPaiMac)
                                .setCommand(Command.TSC)
                                .setCallbackListener(new CallbackListener() {
                                    @Override
                                    public void onConnecting() {
                                        sendStateBroadcast(CONN_STATE_CONNECTING);
                                    }

                                    @Override
                                    public void onCheckCommand() {
                                    }

                                    @Override
                                    public void onSuccess(PrinterDevices printerDevices) {
                                        Toast.makeText(BaseActivity.this, getString(R.string.conn_success), Toast.LENGTH_SHORT).show();
                                        sendStateBroadcast(CONN_STATE_CONNECTED);
                                        if (!TextUtils.isEmpty(baiPaiMac)) {
                                            SPUtils.put(BaseActivity.this, "baiPaiBleDevice", baiPaiMac);
                                        }
                                        if (!TextUtils.isEmpty(baiPaiName)) {
                                            SPUtils.put(BaseActivity.this, "baiPaiBleDeviceName", baiPaiName);
                                        }
                                        dismissPrintProcess();
                                    }

                                    @Override
                                    public void onReceive(byte[] bytes) {

                                    }

                                    @Override
                                    public void onFailure() {
                                        Toast.makeText(BaseActivity.this, getString(R.string.conn_fail), Toast.LENGTH_SHORT).show();
                                        // Message 18 closes the baiPai port on a background
                                        // thread, so the next print hits a null port manager and
                                        // asks the user to reconnect.
                                        handler.obtainMessage(18).sendToTarget();
                                        sendStateBroadcast(CONN_STATE_FAILED);
                                        dismissPrintProcess();
                                    }

                                    @Override
                                    public void onDisconnect() {
                                        Toast.makeText(BaseActivity.this, getString(R.string.disconnect), Toast.LENGTH_SHORT).show();
                                        handler.obtainMessage(18).sendToTarget();
                                        sendStateBroadcast(CONN_STATE_DISCONNECT);
                                        dismissPrintProcess();
                                    }
                                })
                                .build();
                        baiPaiBlePrinter.connect(baiPaiBlueTooth);
                        break;
                    case 20232://小票
                        // The xiaoPiao path uses the same fallback as the other two, reading the
                        // address saved under its own SPUtils key.
                        if (TextUtils.isEmpty(xiaoPiaoMac)) {
                            xiaoPiaoMac = (String) SPUtils.get(BaseActivity.this, "xiaoPiaoBleDevice", "");
                        }
                        PrinterDevices xiaoPiaoBlueTooth = new PrinterDevices.Build()
                                .setContext(this)
                                .setConnMethod(ConnMethod.BLUETOOTH)
                                .setMacAddress(xiaoPiaoMac)
                                .setCommand(Command.TSC)
                                .setCallbackListener(new CallbackListener() {
                                    @Override
                                    public void onConnecting() {
                                        sendStateBroadcast(CONN_STATE_CONNECTING);
                                    }

                                    @Override
                                    public void onCheckCommand() {
                                    }

                                    @Override
                                    public void onSuccess(PrinterDevices printerDevices) {
                                        Toast.makeText(BaseActivity.this, getString(R.string.conn_success), Toast.LENGTH_SHORT).show();
                                        sendStateBroadcast(CONN_STATE_CONNECTED);
                                        if (!TextUtils.isEmpty(xiaoPiaoMac)) {
                                            SPUtils.put(BaseActivity.this, "xiaoPiaoBleDevice", xiaoPiaoMac);
                                        }
                                        if (!TextUtils.isEmpty(xiaoPiaoName)) {
                                            SPUtils.put(BaseActivity.this, "xiaoBleDeviceName", xiaoPiaoName);
                                        }
                                        dismissPrintProcess();
                                    }

                                    @Override
                                    public void onReceive(byte[] bytes) {

                                    }

                                    @Override
                                    public void onFailure() {
                                        Toast.makeText(BaseActivity.this, getString(R.string.conn_fail), Toast.LENGTH_SHORT).show();
                                        // Message 34 closes the xiaoPiao port through the handler.
                                        handler.obtainMessage(34).sendToTarget();
                                        sendStateBroadcast(CONN_STATE_FAILED);
                                        dismissPrintProcess();
                                    }

                                    @Override
                                    public void onDisconnect() {
                                        Toast.makeText(BaseActivity.this, getString(R.string.disconnect), Toast.LENGTH_SHORT).show();
                                        handler.obtainMessage(34).sendToTarget();
                                        sendStateBroadcast(CONN_STATE_DISCONNECT);
                                        dismissPrintProcess();
                                    }
                                })
                                .build();
                        xiaoPiaoPrinter.connect(xiaoPiaoBlueTooth);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // Any exception from building or starting the connection is shown to the user with
                // its message appended, and the progress dialog is closed so it does not hang.
                Toast.makeText(BaseActivity.this, "\u8fde\u63a5\u6253\u5370\u673a\u5f02\u5e38\uff1a" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                dismissPrintProcess();
            }
        }
    }

    /**
     * There are two separate monitors, so a print request and a connection attempt can run at the
     * same time.
     */
    private final Object printLock = new Object();
    private final Object connectLock = new Object();

    /**
     * Sends a ready-made byte vector to the baiPai printer (20231) or the xiaoPiao printer
     * (20232). Any other type, 20233 included, does nothing here; shuiXiMai output goes through
     * print instead.
     */
    public void btnPrintXml(final Vector<Byte> vector, int printType) {

        // The lock guards only the port check and the queueing. The write itself runs later on a
        // pool thread outside it, so two queued jobs are ordered only by the pool.
        synchronized (printLock) {
            if (printType == 20231) {//白牌打印
                // This first check runs on the calling thread so the unconnected dialog can be
                // offered at once, without queueing a job that would fail.
                if (BaiPaiPrinter.getPortManager() == null) {
                    tipsToast(getString(R.string.conn_first));
                    showBluetoothPrinterUnConnect(20231);
                    return;
                }

                // The write goes to ThreadPoolManager because writeDataImmediately does Bluetooth
                // I/O, which must stay off the UI thread. The vector is captured as it stands when
                // the task runs.
                ThreadPoolManager.getInstance().addTask(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            showPrintProcess("\u6253\u5370\u4e2d\uff0c\u8bf7\u7a0d\u5019...");
                            // The port is checked again because a disconnect callback may have
                            // closed it between queueing and running.
                            if (BaiPaiPrinter.getPortManager() == null) {
                                tipsToast(getString(R.string.conn_first));
                                return;
                            }
                            // A false return means the SDK did not send the data; the user sees
                            // send_fail, while an exception shows print_fail with its message.
                            boolean result = BaiPaiPrinter.getPortManager().writeDataImmediately(vector);
                            if (!result) {
                                tipsToast(getString(R.string.send_fail));
                            }
                            LogUtils.e("baiPaiBlePrinter send result", result);
                        } catch (IOException e) {
                            tipsToast(getString(R.string.print_fail) + e.getMessage());
                            e.printStackTrace();
                        } catch (Exception e) {
                            tipsToast(getString(R.string.print_fail) + e.getMessage());
                            e.printStackTrace();
                        } finally {
                            if (BaiPaiPrinter.getPortManager() == null) {
                                BaiPaiPrinter.close();
                            }
                            dismissPrintProcess();
                        }
                    }
                });

            } else if (printType == 20232) {//小票
                // The xiaoPiao branch repeats the baiPai sequence against XiaoPiaoPrinter's port:
                // check now, queue, check again on the worker, then write.
                if (XiaoPiaoPrinter.getPortManager() == null) {
                    tipsToast(getString(R.string.conn_first));
                    showBluetoothPrinterUnConnect(20232);
                    return;
                }

                ThreadPoolManager.getInstance().addTask(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            showPrintProcess("\u6253\u5370\u4e2d\uff0c\u8bf7\u7a0d\u5019...");
                            if (XiaoPiaoPrinter.getPortManager() == null) {
                                tipsToast(getString(R.string.conn_first));
                                return;
                            }
                            boolean result = XiaoPiaoPrinter.getPortManager().writeDataImmediately(vector);
                            if (!result) {
                                tipsToast(getString(R.string.send_fail));
                            }
                            LogUtils.e("xiaoPiaoPrinter send result", result);
                        } catch (IOException e) {
                            e.printStackTrace();
                            tipsToast(getString(R.string.print_fail) + e.getMessage());
                        } catch (Exception e) {
                            e.printStackTrace();
                            tipsToast(getString(R.string.print_fail) + e.getMessage());
                        } finally {
                            if (XiaoPiaoPrinter.getPortManager() == null) {
                                XiaoPiaoPrinter.close();
                            }
                            dismissPrintProcess();
                        }

                    }
                });
            }

        }


    }


    /****水洗唛打印机****/
    public synchronized void btnPrintXml(Context context, String paperNum, String customerName, String customerTel, String needTime, String clothesRemark) {
        // Delegates with an empty shop name, which falls to the default shop-name size of 46 px.
        btnPrintXml(context, paperNum, "", customerName, customerTel, needTime, clothesRemark);
    }

    /**
     * Renders a shuiXiMai label. It inflates custom_printer, fills it with a barcode and text,
     * draws it to a bitmap, wraps the bitmap in a TSC LabelCommand and hands the bytes to print.
     * It synchronizes on the activity, which is a different monitor from printLock.
     */
    public synchronized void btnPrintXml(final Context context, final String paperNum, final String shopName, String customer, String Mobile, String needDate, String Memo) {
        final View v = View.inflate(context, R.layout.custom_printer, null);

        ImageView printerImage = (ImageView) v.findViewById(R.id.printerImage);
        // The stored model string selects the layout: only the exact value "203DPI" takes the
        // smaller sizes; any other value, including the empty default, takes the larger ones.
        String shuiximaixh = (String) SPUtils.get(this, "shuiximaixh", "");
        try {
            // The barcode encodes paperNum at 350x160 for that model and 560x160 otherwise. A
            // WriterException leaves the image empty, and the label still prints.
            if (shuiximaixh.equals("203DPI")) {
                printerImage.setImageBitmap(QRBitmapUtil.createBarCode(paperNum, 350, 160));
            } else {
                printerImage.setImageBitmap(QRBitmapUtil.createBarCode(paperNum, 560, 160));
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }

        // The display width is read once per activity instance and then reused as the upper limit
        // for the bitmap width sent to the printer.
        if (screenWidth < 0) {
            widthPixels = getResources().getDisplayMetrics().widthPixels;
            screenWidth = widthPixels;
        }


        OkLogger.i(TAG, "screenWidth===" + screenWidth + " widthPixels===" + widthPixels);

        TextView printerShopName = (TextView) v.findViewById(R.id.printerShopName);

        TextView printerText = (TextView) v.findViewById(R.id.printerText);
        TextView printer1 = (TextView) v.findViewById(R.id.printer1);
        TextView printer2 = (TextView) v.findViewById(R.id.printer2);
        TextView printer3 = (TextView) v.findViewById(R.id.printer3);
        TextView printer4 = (TextView) v.findViewById(R.id.printer4);

        // FILL_AND_STROKE with a 1 px stroke draws each glyph slightly thicker, which helps the
        // text survive thermal printing.
        setStrokeWidth(printer1);
        setStrokeWidth(printer2);
        setStrokeWidth(printer3);
        setStrokeWidth(printer4);
        // The size is chosen from the shop-name length: "ABCDEFGH" (8 chars) gives 56, a 9- or
        // 10-char name keeps 46, and a name of 11 or more chars gives 36. An empty name keeps 46.
        int shopNameSize = 46;
        if (!TextUtils.isEmpty(shopName) && shopName.length() <= 8) {
            shopNameSize = 56;
        } else if (!TextUtils.isEmpty(shopName) && shopName.length() > 10) {
            shopNameSize = 36;
        }
        // In the 203DPI branch printerShopName keeps its layout size, because only the other
        // branch applies shopNameSize.
        if (shuiximaixh.equals("203DPI")) {
            printerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28);
            printer1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28);
            printer2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28);
            printer3.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28);
            printer4.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28);
        } else {
            printerShopName.setTextSize(TypedValue.COMPLEX_UNIT_PX, shopNameSize);
            printerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 70);
            printer1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 44);
            printer2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 44);
            printer3.setTextSize(TypedValue.COMPLEX_UNIT_PX, 44);
            printer4.setTextSize(TypedValue.COMPLEX_UNIT_PX, 44);
        }

        printerShopName.setText(shopName);
        printerText.setText(paperNum);
        printer1.setText(customer);
        printer2.setText(Mobile);

        // A needDate longer than 27 chars shares one line with the memo, joined by two spaces. A
        // shorter one puts the memo on the next line.
        if (needDate.length() > 27) {
            printer3.setText(needDate + "  " + Memo);
        } else {
            printer3.setText(needDate + "\n" + Memo);
        }

        if (!TextUtils.isEmpty(Memo)) {
            maxPrintHeight = 22;
        } else {
            maxPrintHeight = 20;
        }

        // The view is never attached to a window, so convertViewToBitmap has to measure and lay it
        // out by hand before drawing.
        Bitmap bitmap = convertViewToBitmap(v);

        OkLogger.i(TAG, "bitmap  width===" + bitmap.getWidth() + " height==" + bitmap.getHeight());
        // The commands are added in order: tear and cutter modes, cut after every label, size,
        // zero gap, reference offset, clear the buffer, density, the bitmap, then print one copy.
        LabelCommand tsc = new LabelCommand();
        tsc.addTear(LabelCommand.RESPONSE_MODE.ON);
        tsc.addCutter(LabelCommand.RESPONSE_MODE.ON);
        tsc.addCutterPieces((short) 1);
        // The height is a tenth of the bitmap height, capped by maxPrintHeight. For example, a 250
        // px bitmap gives 25, which is capped to 22 with a memo or 20 without; a 180 px bitmap
        // gives 18, which is used as is.
        tsc.addSize(110, (int) (bitmap.getHeight() * 0.1) > maxPrintHeight ? maxPrintHeight : (int) (bitmap.getHeight() * 0.1));
        tsc.addGap(0);
        if (shuiximaixh.equals("203DPI")) {
            tsc.addReference(0, 10);
        } else {
            // The 203DPI model prints from offset (0,10); every other model prints from (10,60).
            tsc.addReference(10, 60);
        }
        tsc.addCls();
        tsc.addDensity(LabelCommand.DENSITY.DNESITY8);
        // The width is 70 % of the bitmap width, capped at the cached screen width. An 800 px
        // bitmap gives 560, which stays 560 on a 1080 px screen; a 2000 px bitmap gives 1400,
        // which becomes 1080.
        tsc.addBitmap(0, 0, LabelCommand.BITMAP_MODE.OVERWRITE, (int) (bitmap.getWidth() * 0.7) > screenWidth ? screenWidth : (int) (bitmap.getWidth() * 0.7), bitmap);
        tsc.addPrint(1);

        // Sending goes through print, which writes to the shuiXiMai port on a pool thread.
        print(tsc.getCommand());

    }

    /**
     * This can be called from any thread because the work is posted to the UI thread. The hint is
     * applied only when the dialog is first created; later calls reshow it with the hint it
     * already has.
     */
    protected void showPrintProcess(final String hint) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null == mMoreRequestDialogUtil) {
                    mMoreRequestDialogUtil =
                            MoreRequestDialogUtil.getInstance(BaseActivity.this);
                    mMoreRequestDialogUtil.setHint(hint);

                }
                mMoreRequestDialogUtil.show();
            }
        });
    }

    /**
     * This is safe to call before any show: without a dialog it does nothing. It runs on the UI
     * thread, so pool tasks can call it from their finally blocks.
     */
    protected void dismissPrintProcess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != mMoreRequestDialogUtil) {
                    mMoreRequestDialogUtil.dismiss();
                }

            }
        });
    }

    /**
     * The paint change is on the TextView's own paint, so it lasts for every later draw of that
     * view.
     */
    public void setStrokeWidth(TextView printer) {
        TextPaint tp = printer.getPaint();
        tp.setStrokeWidth(1);
        tp.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /**
     * UNSPECIFIED specs let the view take its natural size with no parent limits. The bitmap comes
     * from the view's drawing cache, so its size is the measured width and height.
     */
    public static Bitmap convertViewToBitmap(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    /**
     * The field is static, so the 600 ms window is shared by every activity that extends this
     * class.
     */
    private static long lastClickTime;

    /**
     * Every call records the current time, fast or not. With clicks at 1000, 1400 and 2100 ms, the
     * second returns true (400 ms apart) and the third returns false (700 ms after the second), so
     * steady rapid clicking keeps being rejected.
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (timeD >= 600) {
            lastClickTime = time;
            return false;
        }
        lastClickTime = time;
        return true;
    }

    /**
     * 蓝牙打印机未连接提示
     */
    protected void showBluetoothPrinterUnConnect(final int printType) {
        // The dialog is built on the UI thread because btnPrintXml may call this from whatever
        // thread asked to print.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg = "";
                switch (printType) {
                    case 20233:
                        msg = "\u6c34\u6d17\u551b\u6253\u5370\u673a\u672a\u8fde\u63a5";
                        break;
                    case 20231:
                        msg = "\u767d\u724c\u6253\u5370\u673a\u672a\u8fde\u63a5";
                        break;
                    case 20232:
                        msg = "\u5c0f\u7968\u6253\u5370\u673a\u672a\u8fde\u63a5";
                        break;
                    default:
                        break;
                }
                // The same dialog serves all three printer types; an unknown type shows an empty
                // message, and its confirm button opens nothing.
                DialogUtils.showMessageDialog(BaseActivity.this, R.mipmap.img_error,
                        msg, "", "\u53d6\u6d88", "\u524d\u5f80\u8fde\u63a5", true, new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                dialog.dismiss();
                                // The dialog is dismissed before the fast-click check, so a
                                // rejected double tap still closes it without opening a second
                                // settings screen.
                                if (isFastClick()) return;
                                switch (printType) {
                                    case 20233://水洗唛
                                        startActivity(new Intent(BaseActivity.this, BluetoothShuiXiMaiPrinterActivity.class));
                                        break;
                                    case 20231://白牌
                                        startActivity(new Intent(BaseActivity.this, BluetoothBaipaiActivity.class));
                                        break;
                                    case 20232://小票
                                        startActivity(new Intent(BaseActivity.this, BlueToothXiaoPiaoActivity.class));
                                        break;
                                    default:
                                        break;
                                }
                            }

                            @Override
                            public void cancel(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
            }
        });

    }


    /**
     * Takes the window token from the decor view, so it works whichever view has focus; failures
     * are only logged.
     */
    protected void hideSoftInput() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转到蓝牙连接页面
     */
    protected void toBlueToothDeviceActivity(int printType){

        // Reports a missing adapter with a toast, unlike connectBluetoothPrinter, which returns
        // silently.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // If the adapter is null, then Bluetooth is not supported
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "\u5f53\u524d\u8bbe\u5907\u4e0d\u652f\u6301\u84dd\u7259", Toast.LENGTH_SHORT).show();
            return;
        }else {
            if (!mBluetoothAdapter.isEnabled()) {

                try {
                    // This only asks the adapter to turn on and then returns after a toast, so the
                    // user has to start the device picker again once Bluetooth is on.
                    mBluetoothAdapter.enable();
                } catch (Exception e) {
                    e.printStackTrace();

                }

                Toast.makeText(this, "\u8bbe\u5907\u84dd\u7259\u5f00\u5173\u672a\u6253\u5f00", Toast.LENGTH_SHORT).show();
                return;
            } else {
                // printType doubles as the request code, which lets onActivityResult tell which
                // printer the chosen device belongs to.
                startActivityForResult(new Intent(this, BlueToothDeviceActivity.class), printType);

            }
        }

    }




    /**
     * Queues the write to the shuiXiMai port, the Printer class, on the thread pool, showing a
     * progress dialog for its duration. Unlike the other btnPrintXml, it offers no reconnect
     * dialog; an absent port only gives a conn_first toast.
     */
    public void print(final Vector<Byte> vector) {
        ThreadPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                try {
                    showPrintProcess("\u6253\u5370\u4e2d\uff0c\u8bf7\u7a0d\u5019...");
                    if (Printer.getPortManager() == null) {
                        tipsToast(getString(R.string.conn_first));
                        return;
                    }
                    boolean result = Printer.getPortManager().writeDataImmediately(vector);
                    if (!result) {
                        tipsToast(getString(R.string.send_fail));
                    }
                    LogUtils.e("send result", result);
                } catch (IOException e) {
                    tipsToast(getString(R.string.print_fail) + e.getMessage());
                } catch (Exception e) {
                    tipsToast(getString(R.string.print_fail) + e.getMessage());
                } finally {
                    if (Printer.getPortManager() == null) {
                        Printer.close();
                    }
                    dismissPrintProcess();
                }
            }
        });
    }

    /**
     * 提示toast
     */
    private void tipsToast(String msg) {
        // The toast is posted through the main-looper handler as what 0, so it can be called from
        // pool threads where Toast cannot be shown directly.
        Message message = new Message();
        message.what = 0;
        message.obj = msg;
        handler.sendMessage(message);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled picker leaves the stored MACs and names
        // unchanged. Request codes outside 20231 to 20233, such as 33 from choicePhotoWrapper, are
        // left to subclasses.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 20231:

                    baiPaiMac = data.getStringExtra("address");
                    baiPaiName = data.getStringExtra("printName");
                    // The address is logged as the hex of its string bytes, so hidden or odd
                    // characters in the returned text show up in the log.
                    Log.e(TAG, "\u767d\u724c\u84dd\u7259\u5730\u5740\uff1a" + SDKUtils.bytesToHexString(baiPaiMac.getBytes()));
                    connectBluetoothPrinter(20231, true);
                    break;
                case 20232:

                    xiaoPiaoMac = data.getStringExtra("address");
                    xiaoPiaoName = data.getStringExtra("printName");
                    Log.e(TAG, "\u5c0f\u7968\u84dd\u7259\u5730\u5740\uff1a" + SDKUtils.bytesToHexString(xiaoPiaoMac.getBytes()));
                    connectBluetoothPrinter(20232, true);
                    break;
                case 20233:

                    shuiXiMaiMac = data.getStringExtra("address");
                    shuiXiMaiName = data.getStringExtra("printName");
                    Log.e(TAG, "\u6c34\u6d17\u551b\u84dd\u7259\u5730\u5740\uff1a" + SDKUtils.bytesToHexString(shuiXiMaiMac.getBytes()));
                    connectBluetoothPrinter(20233, true);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * These activity-level callbacks are the listener for the shuiXiMai connection only; the
     * baiPai and xiaoPiao connections use their own inline listeners.
     */
    @Override
    public void onConnecting() {
        sendStateBroadcast(CONN_STATE_CONNECTING);
    }

    @Override
    public void onCheckCommand() {

    }

    @Override
    public void onSuccess(PrinterDevices printerDevices) {
        Toast.makeText(BaseActivity.this, getString(R.string.conn_success), Toast.LENGTH_SHORT).show();
        sendStateBroadcast(CONN_STATE_CONNECTED);
        // The MAC and name are saved only after a successful connect, so the fallback in
        // connectBluetoothPrinter always returns the last address that worked.
        if (!TextUtils.isEmpty(shuiXiMaiMac)) {
            SPUtils.put(BaseActivity.this, "shuiximaiBleDevice", shuiXiMaiMac);
        }

        if (!TextUtils.isEmpty(shuiXiMaiName)) {
            SPUtils.put(BaseActivity.this, "shuiximaiBleDeviceName", shuiXiMaiName);
        }
        dismissPrintProcess();

    }

    @Override
    public void onReceive(byte[] bytes) {

    }

    @Override
    public void onFailure() {
        Toast.makeText(BaseActivity.this, getString(R.string.conn_fail), Toast.LENGTH_SHORT).show();
        // Message 2 closes the shuiXiMai port, so print then reports conn_first until the printer
        // is connected again.
        handler.obtainMessage(2).sendToTarget();
        sendStateBroadcast(CONN_STATE_FAILED);
        dismissPrintProcess();
    }

    @Override
    public void onDisconnect() {
        Toast.makeText(BaseActivity.this, getString(R.string.disconnect), Toast.LENGTH_SHORT).show();
        handler.obtainMessage(2).sendToTarget();
        sendStateBroadcast(CONN_STATE_DISCONNECT);
        dismissPrintProcess();
    }

    /**
     * 发送广播
     */
    private void sendStateBroadcast(int state) {
        // The broadcast goes out through the application context, so any registered receiver gets
        // it, whichever activity sent it.
        Intent intent = new Intent(ACTION_CONN_STATE);
        intent.putExtra(STATE, state);
        GApp.getgApp().sendBroadcast(intent);
    }

    /**
     * 广播接收者
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only ACTION_APP_EXIT is acted on; any other action is ignored.
            switch (action) {
                case ACTION_APP_EXIT:
                    closeAllBlePort();
                    break;
                default:
                    break;
            }

        }
    };


    /**
     * 关闭所有打印机的蓝牙连接
     */

    protected void closeAllBlePort(){
        // Closes all three printer ports and then stops listening for the exit broadcast.
        OkLogger.i("closeAllBlePort\u88ab\u8c03\u7528");
        // The three messages are handled in order on the main looper, and each starts its own
        // close thread, so the three ports close independently.
        handler.obtainMessage(2).sendToTarget();
        handler.obtainMessage(18).sendToTarget();
        handler.obtainMessage(34).sendToTarget();
        // Once this unregister succeeds, the later unregister in onDestroy throws, and that catch
        // swallows it.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a mini-program launch request with the fixed ids shown and the given path, and sends
     * it through the SDK API created for this activity. The preview type selects which release of
     * the mini program opens.
     */
    protected void openWx(String path) {
        OkLogger.i("openWx path====" + path);

        IWXAPI api = WXAPIFactory.createWXAPI(BaseActivity.this, "YOUR_WECHAT_APP_ID");

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID"; // 小程序原始id
        req.path = path;                  //拉起小程序页面的可带参路径
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }

    /**
     * Requests storage and camera permissions first and opens the picker only if they are granted.
     * The passed activity builds the picker intent and shows the failure toast, but the result
     * comes back to this activity.
     */
    protected void choicePhotoWrapper(Activity activity) {
        PermissionUtil permissionUtil = PermissionUtil.getInstance(BaseActivity.this);
        permissionUtil.request(PermissionUtil.permission.WRITE_EXTERNAL_STORAGE, PermissionUtil.permission.CAMERA);
        permissionUtil.execute(new PermissionUtil.Result() {
            @Override public void onSuccess() {
                File takePhotoDir = FileUtils.getIconDir();
                // The picker allows a single photo with no preselection. Camera shots are written
                // to FileUtils.getIconDir, and image loading pauses while the list scrolls.
                Intent photoPickerIntent = new BGAPhotoPickerActivity.IntentBuilder(activity)
                        .cameraFileDir(takePhotoDir)
                        .maxChooseCount(1)
                        .selectedPhotos(null)
                        .pauseOnScroll(true)
                        .build();
                // Request code 33 is not handled in onActivityResult here, so a subclass must
                // override it to receive the chosen photo.
                startActivityForResult(photoPickerIntent, 33);
            }

            @Override public void onFailed() {
                Toast.makeText(activity,"\u56fe\u7247\u9009\u62e9\u9700\u8981\u4ee5\u4e0b\u6743\u9650:\n\n1.\u8bbf\u95ee\u8bbe\u5907\u4e0a\u7684\u7167\u7247\n\n2.\u62cd\u7167",Toast.LENGTH_SHORT).show();
            }
        });

    }

}
