/*
 * Shows the logged-in phone number and shop name, the current Wi-Fi and Bluetooth state, and an
 * install label for an input-method app, and sends taps on its rows to system settings screens or
 * to other activities. initView fills the view fields, and initData and onResume then write into
 * those views, so both rely on initView having run. Installing an update or the input-method app
 * goes through one gate: with the downloader's permissions held, the file downloads at once;
 * without them, the path waits in pendingApkPath until onPermissionsGranted downloads it. Logging
 * out runs a confirmation dialog, then a logout request, then local session teardown and a switch
 * to LoginActivity.
 */
package com.gallerel.xiyijiang.activity.page1.tab4;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.h.e;
import com.dialog.hqbubble.a.a;
import com.dialog.hqbubble.f;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.activity.LoginActivity;
import com.gallerel.xiyijiang.activity.other.MemberUpdateActivity;
import com.gallerel.xiyijiang.activity.other.hangsign.EditAllotSignActivity;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.AppUpdateBean;
import com.gallerel.xiyijiang.bean.HangBeanList;
import com.gallerel.xiyijiang.bean.IdBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.ShopBean;
import com.gallerel.xiyijiang.bean.event.FinshEvent;
import com.gallerel.xiyijiang.config.Urls;
import com.gallerel.xiyijiang.permission.AppSettingsDialog;
import com.gallerel.xiyijiang.permission.PermissionUtils;
import com.gallerel.xiyijiang.update.AppUpdater;
import com.gallerel.xiyijiang.utils.AppUtils;
import com.gallerel.xiyijiang.utils.SpUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, PermissionUtils.PermissionCallbacks {

    private LinearLayout wifiLayout, bluetoothLayout;
    private LinearLayout memberUpdateLayout;

    private TextView wifiNameText, bluetoothText;
    private TextView phoneText, shopNameText;

    private LinearLayout baiduInputLayout;
    private TextView baiduInputText;
    private LinearLayout settingsLayout;

    private LinearLayout updateAppLayout;
    private TextView versionText;
    private ImageView versionImage;
    /**
     * Latest result of a version check. Every check overwrites it, and the download listeners read
     * this field when tapped rather than a captured copy, so they always fetch the file named by
     * the most recent check.
     */
    private AppUpdateBean updateBean;
    /**
     * Created in initData. The input-method row in onClick and requestStoragePermission both read
     * its permissions array, so they depend on initData having run first.
     */
    private AppUpdater apkDownloader;

    /**
     * Built and styled in initView with the exit text. The exit button's dialog callback passes
     * this activity to it just before logout starts.
     */
    private com.dialog.hqbubble.c loadingDialog;
    private LinearLayout statementLayout;
    private LinearLayout handCodeLayout;

    private LinearLayout updatePwdLayout;
    /**
     * Path of a download that is waiting for permission. Only one is held: a later blocked request
     * overwrites it before the grant arrives.
     */
    private String pendingApkPath;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initData() {
        // The stored value is cast to String, and an empty string is the default when no phone was
        // saved.
        String phone = (String) SpUtils.get(this, "LoginPhone", "");
        ShopBean shopBean = AppUtils.getShopBean(this);
        phoneText.setText(phone);
        shopNameText.setText(shopBean.getShopName());

        // The downloader has to exist before the check, because the anonymous listeners below call
        // it later from within the callback.
        apkDownloader = new AppUpdater(this);
        // The outcome decides what the update row does. With a newer version it downloads.
        // Otherwise it re-runs the check on each tap, which is why updateAppLayout is the one row
        // not wired in initView.
        apkDownloader.checkUpdate(new com.gallerel.xiyijiang.callback.JsonCallback<LzyResponse<AppUpdateBean>>() {
            @Override
            public void a(e<LzyResponse<AppUpdateBean>> response) {
                updateBean = response.c().getData();
                int localVersion = AppUtils.getVersionCode(SettingActivity.this);
                String currentVersion = AppUtils.getVersionName(SettingActivity.this);
                // Integer version codes are compared. For example, a server version of 12 against
                // a local 11 takes the download branch, while 11 against 11 shows the installed
                // version name instead.
                if (updateBean.getVersion() > localVersion) {  //有新版本
                    versionImage.setVisibility(View.VISIBLE);
                    versionText.setText("发现新版本");
                    updateAppLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (PermissionUtils.hasPermissions(SettingActivity.this, apkDownloader.permissions)) {
                                apkDownloader.downloadApk(updateBean.getApkFile());
                            } else {
                                // The path is saved before the permission request, because the
                                // grant arrives later in a separate callback that has no other way
                                // to know which file was wanted.
                                pendingApkPath = updateBean.getApkFile();
                                requestStoragePermission();
                                com.a.a.j.d.a("hasPermissions:无");
                            }
                        }
                    });
                } else {
                    // When already current, a tap asks the server again rather than downloading,
                    // so a release published while this screen is open is still found.
                    updateAppLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            apkDownloader.checkUpdate(new com.gallerel.xiyijiang.callback.JsonCallback<LzyResponse<AppUpdateBean>>() {
                                @Override
                                public void a(e<LzyResponse<AppUpdateBean>> response) {
                                    updateBean = response.c().getData();
                                    int localVersion = AppUtils.getVersionCode(SettingActivity.this);
                                    if (updateBean.getVersion() > localVersion) {  //有新版本
                                        versionImage.setVisibility(View.VISIBLE);
                                        versionText.setText("发现新版本");
                                        // A newer version found on this tap is downloaded right
                                        // away once permission is held. The listener is then replaced so that later taps
                                        // go through the permission check first.
                                        if (PermissionUtils.hasPermissions(SettingActivity.this, apkDownloader.permissions)) {
                                            apkDownloader.downloadApk(updateBean.getApkFile());
                                        } else {
                                            pendingApkPath = updateBean.getApkFile();
                                            requestStoragePermission();
                                        }
                                        updateAppLayout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (PermissionUtils.hasPermissions(SettingActivity.this, apkDownloader.permissions)) {
                                                    apkDownloader.downloadApk(updateBean.getApkFile());
                                                } else {//申请权限
                                                    pendingApkPath = updateBean.getApkFile();
                                                    requestStoragePermission();
                                                    com.a.a.j.d.a("hasPermissions:无");
                                                }

                                            }
                                        });
                                    } else {
                                        // Reached only when the re-check still reports no newer
                                        // version. The row keeps this re-check listener, so the
                                        // next tap checks again.
                                        Toast.makeText(SettingActivity.this, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    });
                    // These run straight after the listener is registered, not on a tap. The label
                    // therefore shows the installed version name until a tap finds something
                    // newer.
                    versionImage.setVisibility(View.GONE);
                    versionText.setText(currentVersion);
                }
            }
        });
    }

    @Override
    public void initMenu(Menu menu) {
        // A single always-visible exit action in the toolbar.
        MenuItem item = menu.add("退出");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Exiting takes two steps. Cancel only closes the dialog, and logout starts only
                // from the red exit button's callback, after the confirmation dialog is closed.
                com.dialog.lemondialog.a_2.b("您确定要退出吗？", "")
                        .a(new com.dialog.lemondialog.b_2[]{
                                new com.dialog.lemondialog.b_2("取消", new com.dialog.lemondialog.b.a() {
                                    @Override
                                    public void a(com.dialog.lemondialog.g dialog, com.dialog.lemondialog.d which, com.dialog.lemondialog.b_2 buttonView) {
                                        dialog.a(null);
                                    }
                                })
                        })
                        .a(new com.dialog.lemondialog.b_2[]{
                                new com.dialog.lemondialog.b_2("我要退出", Color.RED, new com.dialog.lemondialog.b.a() {
                                    @Override
                                    public void a(com.dialog.lemondialog.g dialog, com.dialog.lemondialog.d which, com.dialog.lemondialog.b_2 buttonView) {
                                        dialog.a(new com.dialog.lemondialog.g.a() {
                                            @Override
                                            public void a() {
                                                loadingDialog.a(SettingActivity.this);
                                                logout();
                                            }
                                        });
                                    }
                                })
                        }).a(SettingActivity.this);
                // Returning false leaves the click unconsumed by this listener.
                return false;
            }
        });
    }

    //注销
    private void logout() {
        // The request is tagged with this activity so it can be matched to this screen.
        com.a.a.i.c<LzyResponse<Void>> postRequest = com.a.a.a_2.<LzyResponse<Void>>b("https://api.shop.example/account" + "/soa/appApi/logout")
                .tag(this);
        postRequest.execute(new com.gallerel.xiyijiang.callback.JsonCallback<LzyResponse<Void>>() {
            @Override
            public void a(e<LzyResponse<Void>> response) {
                // Local teardown does not run straight after the response. It runs inside the
                // bubble callback override below, once the success message is handled.
                com.dialog.hqbubble.a_2.a(SettingActivity.this, "注销成功，欢迎您下次登录", new com.dialog.hqbubble.b.a.a_2() {
                    @Override
                    public void d(com.dialog.hqbubble.f hqBubbleView, com.dialog.hqbubble.c hqBubble) {
                        super.d(hqBubbleView, hqBubble);
                        // The order is: clear notifications, reset both login flags so later
                        // launches see a logged-out state, post a FinshEvent naming MainActivity
                        // for its subscriber, open the login screen, then finish this activity.
                        clearNotifications();
                        SpUtils.put(SettingActivity.this, "isLogin", false);
                        SpUtils.put(SettingActivity.this, "isShopData", false);
                        EventBus.getDefault().post(new FinshEvent("MainActivity"));
                        startActivity(new Intent(SettingActivity.this, LoginActivity.class));
                        finish();
                    }
                });
            }

            @Override
            public void b(e<LzyResponse<Void>> response) {
                // On the error path the local session is left as it is, and only a dialog titled
                // with the failure shows the server's message.
                f.b().c();
                com.dialog.lemondialog.a_2.c("退出失败", response.d().getMessage()).a(
                        new com.dialog.lemondialog.b_2[]{
                                new com.dialog.lemondialog.b_2("关闭", new com.dialog.lemondialog.b.a() {
                                    @Override
                                    public void a(com.dialog.lemondialog.g dialog, com.dialog.lemondialog.d dialog1, com.dialog.lemondialog.b_2 buttonView) {
                                        dialog.a(null);
                                    }
                                })
                        }
                ).a(SettingActivity.this);
            }
        });
    }

    @Override
    public void initView() {
        // Every view field is assigned here. Until this runs, initData, onResume and onClick would
        // dereference null views.
        setToolbarTitle("设置");
        wifiLayout = (LinearLayout) findViewById(R.id.ll_wifi);
        bluetoothLayout = (LinearLayout) findViewById(R.id.ll_lanya);
        handCodeLayout= (LinearLayout) findViewById(R.id.ll_handcode);
        updateAppLayout = (LinearLayout) findViewById(R.id.ll_updateapp);
        baiduInputText = (TextView) findViewById(R.id.tv_baidu_input);
        baiduInputLayout = (LinearLayout) findViewById(R.id.ll_baidu_input);
        settingsLayout = (LinearLayout) findViewById(R.id.ll_setting);
        versionText = (TextView) findViewById(R.id.tv_version);
        versionImage = (ImageView) findViewById(R.id.img_version);
        wifiNameText = (TextView) findViewById(R.id.tv_wifi_name);
        bluetoothText = (TextView) findViewById(R.id.tv_lanName);
        phoneText = (TextView) findViewById(R.id.textView7);
        shopNameText = (TextView) findViewById(R.id.textView_shop);
        memberUpdateLayout = (LinearLayout) findViewById(R.id.ll_update_date);
        statementLayout = (LinearLayout) findViewById(R.id.ll_statement);
        updatePwdLayout = (LinearLayout) findViewById(R.id.ll_updatepwd);

        // The loading dialog is set up once here and reused for each exit attempt.
        loadingDialog = com.dialog.hqbubble.a_2.c();
        loadingDialog.a(com.dialog.hqbubble.a.b.BOTTOM)
                .a(a.ICON_LEFT_TITLE_RIGHT)
                .a(200, 50)
                .a(0.1f)
                .a("正在退出...");

        // Each row except the update row is routed through onClick by its id.
        wifiLayout.setOnClickListener(this);
        bluetoothLayout.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);
        baiduInputLayout.setOnClickListener(this);
        memberUpdateLayout.setOnClickListener(this);
        statementLayout.setOnClickListener(this);
        updatePwdLayout.setOnClickListener(this);
        handCodeLayout.setOnClickListener(this);
    }

    /**
     * Refreshes the row label and returns whether the package is installed. Because onResume calls
     * it too, the label changes to the settings text after the user installs the app and comes
     * back.
     */
    private boolean checkBaiduInput() {
        boolean flag;
        flag = AppUtils.isAppInstalled(this, "com.baidu.input");
        if (flag) {
            baiduInputText.setText("去设置");
        } else {
            baiduInputText.setText("去安装");
        }
        return flag;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_wifi:
                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                break;
            case R.id.ll_lanya:
                startActivity(new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS));
                break;
            case R.id.ll_setting:
                startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                break;
            case R.id.ll_baidu_input:
                // When installed, the app is launched through its package launch intent. When
                // missing, the bundled installer path goes through the same permission gate as app
                // updates.
                if (checkBaiduInput()){//已安装
                    startActivity(getPackageManager().getLaunchIntentForPackage("com.baidu.input"));
                }else {
                    if (PermissionUtils.hasPermissions(this, apkDownloader.permissions)) {
                        apkDownloader.downloadApk("apk/baiduinput_AndroidPhone_1000e.apk");
                    } else {//申请权限
                        pendingApkPath = "apk/baiduinput_AndroidPhone_1000e.apk";
                        requestStoragePermission();
                        com.a.a.j.d.a("hasPermissions:无");
                    }
                }
                break;
            case R.id.ll_update_date:
                startActivity(new Intent(this, MemberUpdateActivity.class));
                break;
            case R.id.ll_statement:
                startActivity(new Intent(this, BusinessStatementActivity.class));
                break;
            case R.id.ll_updatepwd:
                startActivity(new Intent(this, ModifyPwdActivity.class));
                break;
            // This row needs server data first, so it fetches before opening the next screen.
            case R.id.ll_handcode:
                openHandCodeConfig();
                break;
        }
    }

    /**
     * Loads the hang-sign configuration, takes its id's $oid as the "id" extra, and opens
     * EditAllotSignActivity for a result. A failed request shows a dialog instead of opening the
     * screen.
     */
    private void openHandCodeConfig() {
        com.a.a.i.c<LzyResponse<HangBeanList>> postRequest = com.a.a.a_2.<LzyResponse<HangBeanList>>b(Urls.HANG_SIGN_CONFIG)
                .tag(this);
        postRequest.execute(new com.gallerel.xiyijiang.callback.DialogCallback<LzyResponse<HangBeanList>>(this) {
            @Override
            public void a(e<LzyResponse<HangBeanList>> response) {
                HangBeanList mHangBeanList=response.c().getData();
                IdBean id=mHangBeanList.getId();
                String shopId=null;
                // When the configuration has no id, the extra is sent as null, and the edit screen
                // is still opened.
                if (id!=null){
                    shopId=id.get$oid();
                }
                Intent intent=new Intent(SettingActivity.this,EditAllotSignActivity.class);
                intent.putExtra("id",shopId);
                startActivityForResult(intent,23);
            }

            @Override
            public void b(e<LzyResponse<HangBeanList>> response) {
                // The failure dialog shows the server message under a fixed title and has only a
                // close button.
                com.dialog.lemondialog.a_2.c("配置进入失败", response.d().getMessage()).a(
                        new com.dialog.lemondialog.b_2[]{
                                new com.dialog.lemondialog.b_2("关闭", new com.dialog.lemondialog.b.a() {
                                    @Override
                                    public void a(com.dialog.lemondialog.g dialog, com.dialog.lemondialog.d dialog1, com.dialog.lemondialog.b_2 buttonView) {
                                        dialog.a(null);
                                    }
                                })
                        }
                ).a(SettingActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkBaiduInput();
        WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        // Quotes are stripped before both the check and the display. For example, an SSID reported
        // as "\"ShopNet\"" becomes ShopNet.
        if (!wifiInfo.getSSID().replace("\"", "").contains("unknown")) { //判断手机连接的区域网是否存在  移动网络下 name为<unknow ssid>
            wifiNameText.setText(wifiInfo.getSSID().replace("\"", ""));
        } else {
            wifiNameText.setText("关闭");
        }
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            // Shows only whether the adapter is on. A paired or connected device is not reported.
            if (bluetoothAdapter.isEnabled()) {
                bluetoothText.setText("开启");
            } else {
                bluetoothText.setText("关闭");
            }
        } else { //不支持蓝牙（一般android设备均支持蓝牙）
            bluetoothText.setText("无蓝牙硬件");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        com.a.a.j.d.a("onRequestPermissionsResult:" + requestCode + ":" + grantResults.length);
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        com.a.a.j.d.a("onPermissionsGranted:" + requestCode + ":" + perms.size());
        if (perms.size()==1){
            apkDownloader.downloadApk(pendingApkPath);
        }else {
            Toast.makeText(this, "授权未通过，无法进行", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // When any permission is permanently denied, the system prompt will not appear again. The
        // settings dialog is then the only way left to enable it.
        if (PermissionUtils.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
        com.a.a.j.d.a("onPermissionsDenied:" + requestCode + ":" + perms.size());
    }

    private void requestStoragePermission() {
        // Uses request code 1 and asks for the same permission array that hasPermissions checks,
        // so a grant here satisfies the later checks.
        PermissionUtils.requestPermissions(this, "需要申请权限", 1, apkDownloader.permissions);
    }

    /**
     * Called during logout so the notifications this app posted do not stay on screen after the
     * session ends.
     */
    public void clearNotifications() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 16061) {
            com.a.a.j.d.a("获取到权限");
        }
    }

}
