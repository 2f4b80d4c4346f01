/*
 * Shows the state of one machine, identified by the serial number in the intent, and provisions
 * its Wi-Fi. At start it reads the device flags from the intent and the shop's stored Wi-Fi
 * credentials. For an unprovisioned device it makes sure fine location is granted and the GPS
 * provider is on, then has the shared ConfigureNetworkManager join the device hotspot and push the
 * credentials. The manager reports progress through updateUI, which hides every section and then
 * shows the one for the current ConfigureStatus; reaching CONNECTED starts the credential send
 * automatically. Permission and location-settings results re-enter the flow through
 * onRequestPermissionsResult, onActivityResult and onResume, while separate buttons post a power
 * command or open a WeChat customer-service chat.
 */
package com.gallerel.xiyijiang.ui.activity.page1.tab4;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.LzyResponse2;
import com.gallerel.xiyijiang.bean.SalesBean;
import com.gallerel.xiyijiang.bean.ShopBean;
import com.gallerel.xiyijiang.bean.WifiList;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.utils.AppUtils;
import com.gallerel.xiyijiang.utils.ConfigureNetworkManager;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToastUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.widget.dialog.NotifyDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Registers itself as the manager's IUpdateUICallback, so provisioning progress arrives through
 * updateUI, and it is the single click listener for every button set up in initClick.
 */
public class DeviceConfigurationNetworkDetailsActivity2 extends BaseActivity implements View.OnClickListener,
        ConfigureNetworkManager.IUpdateUICallback {

    /**
     * Log tag used by onClick to record the id of each tapped view.
     */
    protected static final String TAG = "ConfigurationActivity";
    /**
     * Request code for the runtime fine-location request; handled in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_PERMISSION_1 = 127;
    /**
     * Request code used when opening this app's system settings page after a permanent denial;
     * onActivityResult rechecks the permission when it comes back.
     */
    private static final int REQUEST_CODE_PERMISSION_2 = 128;
    /**
     * Request code used when opening the system location settings; onActivityResult only sets a
     * flag so that onResume does the recheck.
     */
    private static final int REQUEST_LOCATION_SOURCE = 129;

    private LinearLayout ll_deviceInfo, ll_deviceWifiInfo, ll_connectedWifiInfo, ll_connectedWifiInfo2, ll_connectNetwork, ll_in_configuration, ll_configurationSuccessful, ll_configurationFailed;
    private TextView tv_name, tv_deviceCode, tv_deviceWifiName, tv_isConnect, tv_no_conection_hint, tv_powerOnStatus,
            tv_onlineStatus, tv_deviceStatus, tv_failedMessage, tv_shutDown, tv_connectNetwork, tv_connectDeviceWifi, tv_againConnectNetwork, edit_wifiName, edit_wifiPass, tv_hint_connection, tv_hint_send,
            tv_hint_deviceRestart, tv_hint_finish, tv_one_hint, tv_deviceExceptionHint;
    private ImageView iv_progress1, iv_loading_two, iv_loading_three, iv_success_two, iv_success_three, iv_success_four,
            iv_one_hint, iv_two_hint, iv_deleteName, iv_deletePwd;
    private Button btn_sure, btn_customerService, btn_reDistributionNetwork;
    private TextView btn_customerService2, btn_customerService3;

    /**
     * Permission set passed to requestPermissions; onRequestPermissionsResult reads grantResults
     * in the same order.
     */
    String[] PERMS_INITIAL = {android.Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Shared manager instance; initData registers this activity as its callback and gives it the
     * hotspot name, and onDestroy releases it.
     */
    private ConfigureNetworkManager mCNManager = ConfigureNetworkManager.getIntance();
    /**
     * Set on return from the location settings screen and cleared by the first onResume that
     * follows, so the GPS check runs once per return.
     */
    private boolean goStartLocationService = false;
    /**
     * Starts true and is cleared by the first rotateImage call, so the three spinners are created
     * only once per activity.
     */
    private boolean isAnimator = true;
    /**
     * The merchant credentials start as empty strings and are then replaced in initData;
     * startConfigurationNetwork sends these fields, not the text shown in the two edit views.
     */
    private String mDeviceWifiName, sn, mMerchantWifiName = "", mMerchantWifiPassword = "";
    /**
     * Device state code from the intent; initData treats 1 as not provisioned, 2 as provisioned,
     * and 3, 4 and 5 as other states that only get a label. Any other value shows no device
     * section.
     */
    private int status;
    /**
     * Both come from the intent; startupOrShutdown flips isStarted after a successful power
     * request, and online blocks manual reprovisioning in againConnectNetwork.
     */
    private boolean online = false, isStarted = false;
    /**
     * A value of 1 means a power command is still pending, which greys out and disables the power
     * button.
     */
    private int command;
    /**
     * Diagnostic views handed to the manager through setVVView; ll_ceshi is their container and is
     * shown only in the SENT, SUCCESS and FAIL states.
     */
    TextView tv_failReason, tv_path, tv_sendData, tv_timeOne, tv_timeTwo;
    LinearLayout ll_ceshi;

    String wchatPageUrl = "pages/washShoes/washShoesMachine";
    int type = -1;

    /**
     * Kept as fields so onDestroy can cancel the infinitely repeating spinners.
     */
    ObjectAnimator objectAnimator1 = null;
    ObjectAnimator objectAnimator2 = null;
    ObjectAnimator objectAnimator3 = null;
    String wechatPath = "popularEditionPage/coupon/contactMe";

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_configuration_network_details2;
    }

    /**
     * Binds every view first and only then wires listeners, because initClick and setVVView use
     * the bound references.
     */
    @Override
    public void initUI() {
        ll_deviceInfo = findViewById(R.id.ll_deviceInfo);
        tv_powerOnStatus = findViewById(R.id.tv_powerOnStatus);
        tv_name = findViewById(R.id.tv_name);
        tv_deviceCode = findViewById(R.id.tv_deviceCode);
        tv_onlineStatus = findViewById(R.id.tv_onlineStatus);
        tv_deviceStatus = findViewById(R.id.tv_deviceStatus);
        tv_deviceExceptionHint = findViewById(R.id.tv_deviceExceptionHint);
        tv_shutDown = findViewById(R.id.tv_shutDown);

        ll_connectedWifiInfo = findViewById(R.id.ll_connectedWifiInfo);
        iv_one_hint = findViewById(R.id.iv_one_hint);
        tv_one_hint = findViewById(R.id.tv_one_hint);
        ll_deviceWifiInfo = findViewById(R.id.ll_deviceWifiInfo);
        tv_deviceWifiName = findViewById(R.id.tv_deviceWifiName);
        tv_isConnect = findViewById(R.id.tv_isConnect);
        tv_againConnectNetwork = findViewById(R.id.tv_againConnectNetwork);

        ll_connectedWifiInfo2 = findViewById(R.id.ll_connectedWifiInfo2);
        iv_two_hint = findViewById(R.id.iv_two_hint);
        edit_wifiName = findViewById(R.id.edit_wifiName);
        iv_deleteName = findViewById(R.id.iv_deleteName);
        edit_wifiPass = findViewById(R.id.edit_wifiPass);
        iv_deletePwd = findViewById(R.id.iv_deletePwd);
        ll_connectNetwork = findViewById(R.id.ll_connectNetwork);
        tv_connectNetwork = findViewById(R.id.tv_connectNetwork);
        tv_connectDeviceWifi = findViewById(R.id.tv_connectDeviceWifi);
        tv_no_conection_hint = findViewById(R.id.tv_no_conection_hint);


        ll_in_configuration = findViewById(R.id.ll_in_configuration);
        iv_progress1 = findViewById(R.id.iv_progress1);
        tv_hint_connection = findViewById(R.id.tv_hint_connection);
        tv_hint_send = findViewById(R.id.tv_hint_send);
        iv_success_two = findViewById(R.id.iv_success_two);
        iv_loading_two = findViewById(R.id.iv_loading_two);
        tv_hint_deviceRestart = findViewById(R.id.tv_hint_deviceRestart);
        iv_success_three = findViewById(R.id.iv_success_three);
        iv_loading_three = findViewById(R.id.iv_loading_three);
        tv_hint_finish = findViewById(R.id.tv_hint_finish);
        iv_success_four = findViewById(R.id.iv_success_four);


        ll_configurationSuccessful = findViewById(R.id.ll_configurationSuccessful);
        btn_sure = findViewById(R.id.btn_sure);
        btn_customerService = findViewById(R.id.btn_customerService);
        btn_customerService2 = findViewById(R.id.btn_customerService2);
        btn_customerService3 = findViewById(R.id.btn_customerService3);
        btn_reDistributionNetwork = findViewById(R.id.btn_reDistributionNetwork);

        ll_configurationFailed = findViewById(R.id.ll_configurationFailed);
        tv_failedMessage = findViewById(R.id.tv_failedMessage);

        tv_path = findViewById(R.id.tv_path);
        tv_failReason = findViewById(R.id.tv_failReason);
        tv_sendData = findViewById(R.id.tv_sendData);
        tv_timeOne = findViewById(R.id.tv_timeOne);
        tv_timeTwo = findViewById(R.id.tv_timeTwo);
        ll_ceshi = findViewById(R.id.ll_ceshi);
        // Gives the manager the diagnostic text views before any provisioning starts, so it can
        // fill them in while it runs.
        mCNManager.setVVView(tv_failReason, tv_path, tv_sendData, tv_timeOne, tv_timeTwo);

        initClick();
    }

    /**
     * Every listener is this activity; onClick tells the sources apart by view id.
     */
    private void initClick() {
        btn_sure.setOnClickListener(this);
        btn_customerService.setOnClickListener(this);
        btn_customerService2.setOnClickListener(this);
        btn_customerService3.setOnClickListener(this);
        btn_reDistributionNetwork.setOnClickListener(this);

        tv_connectNetwork.setOnClickListener(this);
        tv_shutDown.setOnClickListener(this);
        tv_connectDeviceWifi.setOnClickListener(this);

        iv_deleteName.setOnClickListener(this);
        iv_deletePwd.setOnClickListener(this);

        tv_againConnectNetwork.setOnClickListener(this);
        ll_ceshi.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Registers the callback before anything below can push a status to the manager, so the
        // first status update already reaches updateUI.
        setToolBarTitle("设备配网");
        mCNManager.setIUpdateUICallback(this);
        type = getIntent().getIntExtra("type", -1);
        mDeviceWifiName = getIntent().getStringExtra("name");
        sn = getIntent().getStringExtra("sn");
        status = getIntent().getIntExtra("status", -1);
        online = getIntent().getBooleanExtra("online", false);
        isStarted = getIntent().getBooleanExtra("isStarted", false);
        command = getIntent().getIntExtra("command", -1);


        // The hotspot name is built from the serial number, for example sn "A01" gives
        // "xiyijiang-A01". This runs before the empty-serial check, so an empty or missing sn
        // still yields the bare prefix.
        String mDevice = "xiyijiang-" + sn;
        // The manager needs the hotspot name before connectDeviceWifi is called anywhere on this
        // page.
        mCNManager.initData(this, mDevice);
        tv_deviceWifiName.setText(mDevice);

        // Prefills both fields from the shop's saved Wi-Fi settings; these same values are what
        // gets sent to the device.
        ShopBean shopInfo = AppUtils.getShopBean(this);
        mMerchantWifiName = shopInfo.getWifiName();
        mMerchantWifiPassword = shopInfo.getWifiPwd();

        edit_wifiName.setText(mMerchantWifiName);
        edit_wifiPass.setText(mMerchantWifiPassword);
        // A null or empty serial leaves nothing to show, so both dialog buttons close the page.
        if (TextUtils.isEmpty(sn)) {
            DialogUtils.showMessageDialog(DeviceConfigurationNetworkDetailsActivity2.this, R.mipmap.img_error, "设备编号不能为空", "",
                    "关闭", new DialogUtils.MyDialogInterface() {
                        @Override
                        public void determine(Dialog dialog) {
                            finish();
                            dialog.dismiss();
                        }

                        @Override
                        public void cancel(Dialog dialog) {
                            finish();
                            dialog.dismiss();
                        }
                    });
        } else {
            tv_deviceCode.setText("设备编码：" + sn);

            // The red spans use fixed character offsets, 12 to 15 and 23 to 30 with exclusive
            // ends. The resource text must be at least 31 characters long, and rewording it moves
            // the highlighted range.
            String hint = getResources().getString(R.string.distribution_network_hint11);
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(hint);
            stringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_CE3D3D)), 12, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            stringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_CE3D3D)), 23, 31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_no_conection_hint.setText(stringBuilder);
            // Provisioned device: shows the device panel, plus the power control when the intent
            // says the device is online.
            if (status == 2) {
                tv_powerOnStatus.setText("已配网");
                ll_deviceInfo.setVisibility(View.VISIBLE);
                btn_customerService3.setVisibility(View.VISIBLE);
                if (online) {
                    tv_onlineStatus.setText("设备运行正常");
                    tv_shutDown.setBackground(getResources().getDrawable(R.drawable.shape_button_blues_20));
                    tv_shutDown.setEnabled(true);
                    tv_shutDown.setVisibility(View.VISIBLE);
                    tv_deviceStatus.setVisibility(View.VISIBLE);
                    // The button offers the opposite of the current power state, and the status
                    // line shows the current one.
                    if (isStarted) {
                        tv_shutDown.setText("关机");
                        tv_deviceStatus.setText("开关状态：已开机");
                    } else {
                        tv_shutDown.setText("开机");
                        tv_deviceStatus.setText("开关状态：已关机");
                    }
                    // A pending command overrides the labels above and blocks new power requests
                    // until the page is reopened.
                    if (command == 1) {
                        tv_deviceStatus.setText("开关状态：指令执行中");
                        tv_shutDown.setBackground(getResources().getDrawable(R.drawable.shape_button_d7d7d7_r20));
                        tv_shutDown.setEnabled(false);
                    }
                } else {
                    tv_onlineStatus.setText("设备运行异常");
                    tv_onlineStatus.setTextColor(getResources().getColor(R.color.red));
                    tv_deviceExceptionHint.setVisibility(View.VISIBLE);
                    tv_shutDown.setVisibility(View.GONE);
                    tv_shutDown.setEnabled(false);
                    tv_deviceStatus.setVisibility(View.GONE);
                }
                // When this check fails, the power control is hidden whatever the online branch
                // decided above.
                if (!ToolsUtils.getPermissions(this, "")) {
                    tv_shutDown.setEnabled(false);
                    tv_shutDown.setVisibility(View.GONE);
                }

            } else if (status == 1) {
                btn_customerService3.setVisibility(View.VISIBLE);
                tv_powerOnStatus.setText("未配网");
                ll_deviceInfo.setVisibility(View.VISIBLE);
                ll_connectedWifiInfo.setVisibility(View.VISIBLE);
                tv_connectDeviceWifi.setVisibility(View.VISIBLE);
                tv_no_conection_hint.setVisibility(View.VISIBLE);
                tv_onlineStatus.setText("离线");


                // Feeds STARTSCAN to the manager; updateUI maps that state to the not-connected
                // layout.
                mCNManager.updateStatusOrUI(new ConfigureNetworkManager.ResultData(ConfigureNetworkManager.ConfigureStatus.STARTSCAN));
                // Connects only when the permission is granted and GPS is on. Otherwise the flow
                // resumes from the permission or settings callbacks, each of which either connects
                // or closes the page.
                if (requestPermission()) {
                    mCNManager.connectDeviceWifi();
                }
            } else if (status == 3 || status == 4 || status == 5) {
                String strStatus = "";
                if (status == 3) {
                    strStatus = "已禁用";
                } else if (status == 4) {
                    strStatus = "维修中";
                } else if (status == 5) {
                    strStatus = "保修中";
                }
                tv_powerOnStatus.setText(strStatus);
                ll_deviceInfo.setVisibility(View.VISIBLE);
                btn_customerService3.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 检测应用是否获取位置权限，并检查定位服务是否开启
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean requestPermission() {
        // Returns true only when fine location is granted and the GPS provider is enabled. Each
        // false return has already started a permission prompt or the GPS dialog, whose handlers
        // continue the flow.
        if (ContextCompat.checkSelfPermission(DeviceConfigurationNetworkDetailsActivity2.this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {//定位-位置
            // The answer arrives in onRequestPermissionsResult under REQUEST_CODE_PERMISSION_1.
            requestPermissions(PERMS_INITIAL, REQUEST_CODE_PERMISSION_1);
            return false;
        } else {
            if (!isProviderGPS()) {
                goToOpenGps();
                return false;
            }
            return true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        /*从定位设置页面返回后重新检查*/
        if (goStartLocationService) {
            // Cleared before the check, so a later onResume without a settings round trip does
            // nothing.
            goStartLocationService = false;
            isProviderGPSOrConn();
        }

    }

    /**
     * 判断GPS是否开启，未开启则关闭页面，已开启则连接设备WIFI
     */
    public void isProviderGPSOrConn() {
        // Used after every settings round trip: if GPS is still off the page closes instead of
        // asking again, which prevents an endless prompt loop.
        if (!isProviderGPS()) {
            finish();
        } else {
            mCNManager.connectDeviceWifi();
        }
    }

    /**
     * 校验是否开启定位服务
     *
     * @return
     */
    public boolean isProviderGPS() {
        // Only the GPS provider counts; location from the network provider alone leaves this
        // false.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Giving up closes the page. Opening the settings returns through onActivityResult with
     * REQUEST_LOCATION_SOURCE, and onResume then rechecks GPS.
     */
    public void goToOpenGps() {
        NotifyDialog.BuildDialog(this).setTitle("提示").setContent1("当前功能需要系统定位服务，请手动开启")
                .setLeftTextOrOnClick("放弃", new NotifyDialog.OnDialogClickCancel() {
                    @Override
                    public void onCancelClick() {
                        finish();
                    }
                })
                .setRightTextOrOnClick("去开启", new NotifyDialog.OnDialogClickConfirm() {
                    @Override
                    public void onConfirmClick() {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, REQUEST_LOCATION_SOURCE);
                    }
                }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_1:
                // Granted: the GPS check still has to pass before the manager joins the device
                // hotspot.
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!isProviderGPS()) {
                        goToOpenGps();
                    } else {
                        mCNManager.connectDeviceWifi();
                    }
                } else {
                    // Denied: for each denied entry, a false rationale result means the system
                    // will not ask again. The user is then sent to the app settings page and the
                    // method returns; otherwise the page simply closes.
                    for (int i = 0; i < grantResults.length; i++) {
                        //判断是否勾选禁止后不再询问
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                            if (showRequestPermission == false) {
                                NotifyDialog.BuildDialog(this).setTitle("提示").setContent1("当前功能缺少【位置】权限。\n请点击“应用信息”-“应用权限”-“位置信息”" + "打开所需权限").setLeftTextOrOnClick("放弃", new NotifyDialog.OnDialogClickCancel() {
                                    @Override
                                    public void onCancelClick() {
                                        finish();
                                    }
                                }).setRightTextOrOnClick("去开启", new NotifyDialog.OnDialogClickConfirm() {
                                    @Override
                                    public void onConfirmClick() {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.parse("package:" + getPackageName());
                                        intent.setData(uri);
                                        // On return, onActivityResult checks the permission again
                                        // and either closes the page or continues with the GPS
                                        // check.
                                        startActivityForResult(intent, REQUEST_CODE_PERMISSION_2);
                                    }
                                }).show();
                                return;
                            } else {
                                //没有勾选禁止后不再询问
                                finish();
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the app settings: still no permission closes the page; otherwise the same
        // GPS-or-connect check as onResume runs.
        if (requestCode == REQUEST_CODE_PERMISSION_2) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                finish();
            } else {
                isProviderGPSOrConn();
            }
        } else if (requestCode == REQUEST_LOCATION_SOURCE) {
            //跳转到手机定位设置界面返回到此页面
            goStartLocationService = true;
        }

    }

    /**
     * 给加载图标添加旋转动画
     */
    private void rotateImage() {
        // The guard makes repeat calls harmless, since each START_CONFIG update calls this again.
        if (!isAnimator) {
            return;
        }
        isAnimator = false;
        // Each spinner turns 0 to 360 degrees every 800 ms at constant speed and restarts forever
        // until cancelled in onDestroy.
        objectAnimator1 = ObjectAnimator.ofFloat(iv_progress1, "rotation", 0F, 360f);
        objectAnimator1.setDuration(800);
        objectAnimator1.setInterpolator(new LinearInterpolator());
        objectAnimator1.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimator1.setRepeatMode(ObjectAnimator.RESTART);
        objectAnimator1.start();

        objectAnimator2 = ObjectAnimator.ofFloat(iv_loading_two, "rotation", 0F, 360f);
        objectAnimator2.setDuration(800);
        objectAnimator2.setInterpolator(new LinearInterpolator());
        objectAnimator2.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimator2.setRepeatMode(ObjectAnimator.RESTART);
        objectAnimator2.start();

        objectAnimator3 = ObjectAnimator.ofFloat(iv_loading_three, "rotation", 0F, 360f);
        objectAnimator3.setDuration(800);
        objectAnimator3.setInterpolator(new LinearInterpolator());
        objectAnimator3.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimator3.setRepeatMode(ObjectAnimator.RESTART);
        objectAnimator3.start();
    }

    @Override
    public void onClick(View v) {
        // Logs the raw id of each tapped view for debugging.
        Log.i(TAG, "onClick===" + v.getId());
        switch (v.getId()) {
            case R.id.btn_sure:
                finish();
                break;
            // The three support buttons share one dialog: the left choice looks up a support chat
            // link, the right choice starts manual reprovisioning through the online check.
            case R.id.btn_customerService:
            case R.id.btn_customerService2:
            case R.id.btn_customerService3:
                // Returns without action when isFastClick reports a repeated tap; the same guard
                // protects the hotspot, send and power buttons.
                if (isFastClick()) {
                    return;
                }
                NotifyDialog.BuildDialog(this).setTitle("洗鞋机配网提示")
                        .setContent1(getString(R.string.distribution_network_hint16))
                        .setCancelablee(true)
                        .setLeftTextOrOnClick("联系客服", new NotifyDialog.OnDialogClickCancel() {
                            @Override
                            public void onCancelClick() {
                                onCustomerService();
                            }
                        })
                        .setRightTextOrOnClick("手动配网", new NotifyDialog.OnDialogClickConfirm() {
                            @Override
                            public void onConfirmClick() {
                                againConnectNetwork();
                            }
                        })
                        .show();
                break;
            // The two clear icons empty only the visible text; the credentials that get sent are
            // unchanged.
            case R.id.iv_deleteName:
                edit_wifiName.setText("");
                break;
            case R.id.iv_deletePwd:
                edit_wifiPass.setText("");
                break;
            case R.id.tv_connectDeviceWifi:
                if (isFastClick()) {
                    return;
                }
                // Retries joining the device hotspot without rechecking permission or GPS.
                mCNManager.connectDeviceWifi();
                break;
            case R.id.tv_connectNetwork:
                if (isFastClick()) {
                    return;
                }
                startConfigurationNetwork();
                break;
            // Unlike tv_againConnectNetwork, this button restarts provisioning even if the device
            // was online when the page opened.
            case R.id.btn_reDistributionNetwork:
                reDistributionNetwork();
                break;
            case R.id.tv_againConnectNetwork:
                againConnectNetwork();
                break;
            case R.id.tv_shutDown:
                if (isFastClick()) {
                    return;
                }
                // Powering off needs confirmation, while powering on is sent at once; both go
                // through startupOrShutdown.
                if (isStarted) {
                    NotifyDialog.BuildDialog(this).setTitle("提示").setContent1("关机后设备将停止运行，确定要关机吗？")
                            .setRightTextOrOnClick("确定", new NotifyDialog.OnDialogClickConfirm() {
                                @Override
                                public void onConfirmClick() {
                                    startupOrShutdown();
                                }
                            })
                            .setLeftTextOrOnClick("取消", null).show();
                } else {
                    startupOrShutdown();
                }
                break;
        }
    }

    /**
     * 重新配网
     */
    private void againConnectNetwork() {
        // Uses the online flag from the intent, which nothing on this page updates, so an online
        // device can never be reprovisioned from here.
        if (online) {
            DialogUtils.showMessageDialog(DeviceConfigurationNetworkDetailsActivity2.this, R.mipmap.img_error, "设备处于在线状态，不可重新配网！", "",
                    "关闭", new DialogUtils.MyDialogInterface() {
                        @Override
                        public void determine(Dialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void cancel(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
        } else {
            reDistributionNetwork();
        }
    }

    /**
     * 联系客服
     */
    private void onCustomerService() {
        // Needs a non-empty exclusive-sales QR value; it is sent with type 1 to the support
        // lookup, whose reply opens the chat.
        SalesBean salesBean = AppUtils.getSalesBean(this);
        if (salesBean != null && salesBean.getExclusiveSale() != null && !TextUtils.isEmpty(salesBean.getExclusiveSale().getQr())) {
            getState(salesBean.getExclusiveSale().getQr(), 1);
        } else {
            ToastUtils.showShort("未配置联系客服");
        }
    }

    private void reDistributionNetwork() {
        // Shows the step hints, pushes STARTSCAN and joins the hotspot again. Permission and GPS
        // are not rechecked here.
        iv_one_hint.setVisibility(View.VISIBLE);
        iv_two_hint.setVisibility(View.VISIBLE);
        tv_one_hint.setText("请连接到设备网络");
        mCNManager.updateStatusOrUI(new ConfigureNetworkManager.ResultData(ConfigureNetworkManager.ConfigureStatus.STARTSCAN));
        mCNManager.connectDeviceWifi();
    }

    @Override
    public void updateUI(ConfigureNetworkManager.ResultData resultData) {
        // Every section is hidden first, so each case below only lists what it shows; anything a
        // case leaves out stays hidden.
        ll_deviceInfo.setVisibility(View.GONE);
        ll_deviceWifiInfo.setVisibility(View.GONE);
        ll_connectedWifiInfo.setVisibility(View.GONE);
        ll_connectedWifiInfo2.setVisibility(View.GONE);
        ll_in_configuration.setVisibility(View.GONE);
        ll_configurationFailed.setVisibility(View.GONE);
        ll_configurationSuccessful.setVisibility(View.GONE);
        tv_connectDeviceWifi.setVisibility(View.GONE);
        ll_connectNetwork.setVisibility(View.GONE);
        tv_no_conection_hint.setVisibility(View.GONE);
        tv_hint_connection.setVisibility(View.GONE);
        tv_hint_send.setVisibility(View.GONE);
        iv_success_two.setVisibility(View.GONE);
        iv_loading_two.setVisibility(View.GONE);
        tv_hint_deviceRestart.setVisibility(View.GONE);
        iv_success_three.setVisibility(View.GONE);
        iv_loading_three.setVisibility(View.GONE);
        tv_hint_finish.setVisibility(View.GONE);
        iv_success_four.setVisibility(View.GONE);
        tv_againConnectNetwork.setVisibility(View.GONE);
        ll_ceshi.setVisibility(View.GONE);

        // The support button is visible by default; the provisioning states hide it again while
        // the steps are on screen.
        btn_customerService3.setVisibility(View.VISIBLE);
        switch (resultData.currentStatus) {
            // Scanning and not connected share one layout, with the send button disabled.
            case STARTSCAN:
            case NO_CONNECTED:
                updateUIStatusNoConnect();
                break;
            // Once the device hotspot is joined, the credentials are sent without a tap.
            // startConfigurationNetwork checks the manager status again and rejects empty
            // credentials.
            case CONNECTED:
                ll_deviceInfo.setVisibility(View.VISIBLE);
                ll_connectedWifiInfo.setVisibility(View.VISIBLE);
                ll_deviceWifiInfo.setVisibility(View.VISIBLE);
                ll_connectedWifiInfo2.setVisibility(View.VISIBLE);
                ll_connectNetwork.setVisibility(View.VISIBLE);
                tv_connectNetwork.setEnabled(true);
                tv_connectNetwork.setBackground(getResources().getDrawable(R.drawable.shape_button_blues_20));
                //自动配网
                startConfigurationNetwork();
                break;
            // Sending has started: step two shows a spinner in grey, and the spinners start
            // turning.
            case START_CONFIG:
                tv_deviceExceptionHint.setVisibility(View.GONE);
                btn_customerService3.setVisibility(View.GONE);
                ll_in_configuration.setVisibility(View.VISIBLE);
                rotateImage();
                tv_hint_connection.setVisibility(View.VISIBLE);
                tv_hint_send.setVisibility(View.VISIBLE);
                iv_loading_two.setVisibility(View.VISIBLE);
                tv_hint_send.setTextColor(getResources().getColor(R.color.color_666666));

                break;
            // Credentials delivered: step two gets a success icon and turns blue, and step three
            // waits on the restart with a spinner.
            case SENT:
                tv_deviceExceptionHint.setVisibility(View.GONE);
                btn_customerService3.setVisibility(View.GONE);
                ll_ceshi.setVisibility(View.VISIBLE);
                ll_in_configuration.setVisibility(View.VISIBLE);
                tv_hint_connection.setVisibility(View.VISIBLE);
                tv_hint_send.setVisibility(View.VISIBLE);
                iv_success_two.setVisibility(View.VISIBLE);
                iv_success_two.setImageDrawable(getResources().getDrawable(R.mipmap.icon_xxj_succes));
                tv_hint_send.setTextColor(getResources().getColor(R.color.color_0086E0));

                tv_hint_deviceRestart.setVisibility(View.VISIBLE);
                iv_loading_three.setVisibility(View.VISIBLE);
                tv_hint_deviceRestart.setTextColor(getResources().getColor(R.color.color_666666));

                break;
            // Shows the success panel with all later steps marked done; the in-progress panel
            // stays hidden in this state.
            case SUCCESS:
                tv_deviceExceptionHint.setVisibility(View.GONE);
                btn_customerService3.setVisibility(View.GONE);
                ll_ceshi.setVisibility(View.VISIBLE);
                ll_configurationSuccessful.setVisibility(View.VISIBLE);
                tv_hint_connection.setVisibility(View.VISIBLE);
                tv_hint_send.setVisibility(View.VISIBLE);
                iv_success_two.setVisibility(View.VISIBLE);
                iv_success_two.setImageDrawable(getResources().getDrawable(R.mipmap.icon_xxj_succes));
                tv_hint_send.setTextColor(getResources().getColor(R.color.color_0086E0));

                tv_hint_deviceRestart.setVisibility(View.VISIBLE);
                iv_success_three.setVisibility(View.VISIBLE);
                iv_success_three.setImageDrawable(getResources().getDrawable(R.mipmap.icon_xxj_succes));
                tv_hint_deviceRestart.setTextColor(getResources().getColor(R.color.color_0086E0));

                tv_hint_finish.setVisibility(View.VISIBLE);
                iv_success_four.setVisibility(View.VISIBLE);
                iv_success_four.setImageDrawable(getResources().getDrawable(R.mipmap.icon_xxj_succes));
                tv_hint_finish.setText(getResources().getText(R.string.distribution_network_hint7));
                tv_hint_finish.setTextColor(getResources().getColor(R.color.color_0086E0));
                break;
            case FAIL:
                tv_deviceExceptionHint.setVisibility(View.GONE);
                btn_customerService3.setVisibility(View.GONE);
                ll_ceshi.setVisibility(View.VISIBLE);
                ll_in_configuration.setVisibility(View.VISIBLE);
                // failedStatus 0 marks the send step as failed. Any other value marks the send as
                // done and the device restart as failed.
                if (resultData.failedStatus == 0) {
                    tv_hint_connection.setVisibility(View.VISIBLE);
                    tv_hint_send.setVisibility(View.VISIBLE);
                    iv_success_two.setVisibility(View.VISIBLE);
                    iv_success_two.setImageDrawable(getResources().getDrawable(R.mipmap.icon_xxj_fail));
                    tv_hint_send.setTextColor(getResources().getColor(R.color.color_CE3D3D));

                } else {
                    tv_hint_connection.setVisibility(View.VISIBLE);
                    tv_hint_send.setVisibility(View.VISIBLE);
                    iv_success_two.setVisibility(View.VISIBLE);
                    iv_success_two.setImageDrawable(getResources().getDrawable(R.mipmap.icon_xxj_succes));
                    tv_hint_send.setTextColor(getResources().getColor(R.color.color_0086E0));

                    tv_hint_deviceRestart.setVisibility(View.VISIBLE);
                    iv_success_three.setVisibility(View.VISIBLE);
                    tv_hint_deviceRestart.setTextColor(getResources().getColor(R.color.color_CE3D3D));

                    iv_success_three.setImageDrawable(getResources().getDrawable(R.mipmap.icon_xxj_fail));
                }
                tv_hint_finish.setVisibility(View.VISIBLE);
                iv_success_four.setVisibility(View.VISIBLE);
                iv_success_four.setImageDrawable(getResources().getDrawable(R.mipmap.icon_xxj_fail));
                tv_hint_finish.setText(getResources().getText(R.string.distribution_network_hint9));
                tv_hint_finish.setTextColor(getResources().getColor(R.color.color_CE3D3D));
                // An empty message keeps whatever text the failure panel already showed.
                if (!TextUtils.isEmpty(resultData.failedMessage)) {
                    tv_failedMessage.setText(resultData.failedMessage);
                }
                // Leaves the step list with its failure marks on screen for one second, then swaps
                // it for the failure panel.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ll_in_configuration.setVisibility(View.GONE);
                        ll_configurationFailed.setVisibility(View.VISIBLE);
                    }
                }, 1000);
                break;
            default:
                break;
        }
    }

    /**
     * 配网
     */
    private void startConfigurationNetwork() {
        // Empty credentials stop the send with a toast; nothing is sent to the manager.
        if ("".equals(mMerchantWifiName)) {
            ToastUtils.showShort("网络名称不能为空");
            return;
        }

        if ("".equals(mMerchantWifiPassword)) {
            ToastUtils.showShort("网络密码不能为空");
            return;
        }

        // Sends only when the manager reports CONNECTED. This call is reached both from the button
        // and automatically from updateUI.
        if (mCNManager.getmCurrentStatus() == ConfigureNetworkManager.ConfigureStatus.CONNECTED) {
            mCNManager.startConfigureNetwork(mMerchantWifiName, mMerchantWifiPassword);
        } else {
            ToastUtils.showShort("未连接设备WIFI");
        }


    }

    /**
     * Layout for scanning or not connected: the hotspot hint and connect button are visible, and
     * the send button is greyed out and disabled until CONNECTED.
     */
    private void updateUIStatusNoConnect() {
        ll_deviceInfo.setVisibility(View.VISIBLE);
        tv_deviceExceptionHint.setVisibility(View.GONE);
        btn_customerService3.setVisibility(View.GONE);
        ll_connectedWifiInfo.setVisibility(View.VISIBLE);
        tv_no_conection_hint.setVisibility(View.VISIBLE);
        ll_connectedWifiInfo2.setVisibility(View.VISIBLE);
        tv_connectDeviceWifi.setVisibility(View.VISIBLE);
        ll_connectNetwork.setVisibility(View.VISIBLE);
        tv_connectNetwork.setEnabled(false);
        tv_connectNetwork.setBackground(getResources().getDrawable(R.drawable.shape_button_d7d7d7_r20));
    }

    /**
     * 开关机
     */
    private void startupOrShutdown() {
        // Asks for the opposite of the known power state, for example isStarted true sends
        // started=false to power the device off.
        PostRequest request = OkGo.post ( "https://gw.washapp.example/xyj-merchant/xyjacc/soa/merchantSmartMachine/startupOrShutdown")//当前的网络请求
                .params ( "sn", sn )
                .params ( "started", !isStarted );      //把数据传递给请求

        request.execute(new JsonCallback<LzyResponse2<WifiList>>() {
            /**
             * 成功
             * @param response
             */
            @Override
            public void onSuccess(Response<LzyResponse2<WifiList>> response) {
                // Flips the local power flag on success. The status line ends up showing the
                // command as in progress, and the button is disabled.
                if (!isStarted) {
                    isStarted = true;
                    tv_deviceStatus.setText("设备状态：已开机");
                    tv_shutDown.setText("去关机");
                } else {
                    isStarted = false;
                    tv_deviceStatus.setText("设备状态：已关机");
                    tv_shutDown.setText("去开机");
                }
                tv_deviceStatus.setText("设备状态：指令执行中");
                tv_shutDown.setBackground(getResources().getDrawable(R.drawable.shape_button_d7d7d7_r20));
                tv_shutDown.setEnabled(false);

                // Either dialog button closes the page, and finish reports RESULT_OK to the
                // caller.
                DialogUtils.showMessageDialog(DeviceConfigurationNetworkDetailsActivity2.this, R.mipmap.icon_cg, "指令执行中，请稍等...", null,
                        "关闭", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(final Dialog dialog) {
                                finish();
                                dialog.dismiss();
                            }

                            @Override
                            public void cancel(final Dialog dialog) {
                                finish();
                                dialog.dismiss();
                            }
                        });
            }

            /**
             * 失败
             * @param response
             */
            @Override
            public void onError(Response<LzyResponse2<WifiList>> response) {
                // The page stays open, so the user can retry with the same power state.
                super.onError(response);
                HttpErrorException error = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(DeviceConfigurationNetworkDetailsActivity2.this, R.mipmap.img_error, "", error.getInfo(), "关闭",
                        new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(final Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void cancel(final Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
            }

        });
    }

    @Override
    protected void onDestroy() {
        // Releases the manager and cancels the infinite spinners, which would otherwise keep
        // running after the views are gone.
        super.onDestroy();
        if (mCNManager != null) {
            mCNManager.onDestroy();
        }
        if (objectAnimator1 != null) {
            objectAnimator1.cancel();
        }
        if (objectAnimator2 != null) {
            objectAnimator2.cancel();
        }
        if (objectAnimator3 != null) {
            objectAnimator3.cancel();

        }
    }

    private void getState(String qr, int type) {
        // Reads the stored merchant id and sends an empty string when none is saved.
        String merchantId = (String) SPUtils.get(this, "merchantId", "");
        /**
         * 接口位于open-api服务下，替换路径前缀
         */
        String url = "https://gw.washapp.example/xyj-merchant/xyjacc/soa/api/open/customerService/getState".replace("xyj-merchant", "xyj-open-api");
        // Sends the merchant id, QR value and type to the support lookup; DialogCallback is tied
        // to this activity.
        PostRequest request = OkGo.post(url)
                .params("merchid", merchantId)
                .params("qr", qr)
                .params("type", type);
        request.execute(new DialogCallback<LzyResponse<String>>(DeviceConfigurationNetworkDetailsActivity2.this) {
            @Override
            public void onSuccess(Response<LzyResponse<String>> response) {
                // The reply's data field is the chat link that is handed to the WeChat request.
                String url = response.body().data;
                // Without WeChat installed only a toast is shown and no request is built.
                if (!AppUtils.isWeChatAppInstalled(DeviceConfigurationNetworkDetailsActivity2.this)) {
                    ToastUtils.showShort("无法进行微信跳转，请安装微信APP");
                } else {
                    openWechatService(url);
                }
            }
        });
    }

    private void openWechatService(String url) {
        // Sends the chat request only when the installed WeChat supports opening customer-service
        // chats; otherwise nothing happens and no message is shown.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        if (api.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT) {
            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
            req.corpId = "YOUR_WECHAT_CORP_ID";
            req.url = url;

            api.sendReq(req);
        }
    }

    @Override
    public void finish() {
        // Every exit path, including the dialogs that close the page, passes through here, so the
        // caller always receives RESULT_OK.
        setResult(RESULT_OK);//通知上一个页面本页面已成功返回
        super.finish();
    }
}
