/*
 * Runs a login screen where two input fields decide whether the login button is enabled. Pressing
 * login first checks the phone-state permission, then sends the phone, the encrypted password and
 * the device number. A stored isLogin flag sends a returning user straight to MainActivity. When
 * the request's a callback runs, the employee and merchant ids are stored, initSession reads them
 * back into a shared parameter set and reports the push registration id, and then MainActivity
 * replaces this screen. PermissionHelper receives the permission results and passes them back
 * through onPermissionsGranted, which logs in, or onPermissionsDenied, which shows a settings
 * dialog or closes the screen.
 */
package com.gallerel.xiyijiang.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.analytics.android.api.JAnalyticsInterface;
import cn.jpush.android.api.JPushInterface;

import com.a.a.a_2;
import com.a.a.h.c;
import com.a.a.h.e;
import com.dialog.lemondialog.b_2;
import com.dialog.lemondialog.g;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.callback.ResponseCallback;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.activity.home.MainActivity;
import com.gallerel.xiyijiang.activity.page1.tab4.ModifyNewPwdActivity;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.LoginBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.permission.AppSettingsDialog;
import com.gallerel.xiyijiang.permission.PermissionHelper;
import com.gallerel.xiyijiang.utils.SignUtils;
import com.gallerel.xiyijiang.utils.PhoneUtils;
import com.gallerel.xiyijiang.utils.SpUtils;
import com.gallerel.xiyijiang.utils.ShopUtils;
import com.gallerel.xiyijiang.widget.ClearEditText;
import com.gallerel.xiyijiang.widget.dialog.InputDialog;

import java.util.List;

public class LoginActivity extends BaseActivity implements View.OnClickListener, PermissionHelper.PermissionCallbacks {

    private ClearEditText edtPhone;
    private ClearEditText edtPwd;
    private Button       btnLogin;
    private View         viewPhoneDeliver;
    private View         viewPwdDeliver;
    private TextView     tvSetting;
    private TextView     tvForgetPwd;
    /**
     * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
     * the first press always shows the toast instead of exiting.
     */
    private long lastBackPressTime = 0;
    /**
     * The permissions login depends on. They are checked before login, requested when missing, and
     * checked again after a denial or a returned activity result.
     */
    private String[] permissions = {Manifest.permission.READ_PHONE_STATE};


    @Override
    public void initView() {
        //已登录的情况下，跳转到首页
        redirectIfLoggedIn();
        // redirectIfLoggedIn does not return early, so the rest of this setup still runs on an
        // instance that has already called finish().
        initBase();
        edtPhone = (ClearEditText) findViewById(R.id.edt_phone);
        edtPwd = (ClearEditText) findViewById(R.id.edt_pwd);
        btnLogin = (Button) findViewById(R.id.btn_login);
        viewPhoneDeliver = (View)findViewById(R.id.view_phone_deliver);
        viewPwdDeliver = (View)findViewById(R.id.view_pwd_deliver);
        tvSetting = (TextView) findViewById(R.id.tv_setting);
        tvForgetPwd = (TextView) findViewById(R.id.tv_forgetPwd);
        tvSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        });
        // The forgot-password link and the login button share onClick, which tells them apart by
        // view id.
        tvForgetPwd.setOnClickListener(this);
    }

    @Override
    public void initData() {
        edtPhone.requestFocus();
        InputMethodManager inputMgr = (InputMethodManager) JAnalyticsInterface.mContext.getSystemService(INPUT_METHOD_SERVICE);
        inputMgr.showSoftInput(edtPhone, InputMethodManager.SHOW_FORCED);
        inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        // The watchers are attached here, after initView has found both fields, because each
        // watcher reads the other field's text.
        addInputWatchers();
        btnLogin.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    private void addInputWatchers() {
        edtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each watcher tests its own new text together with the other field's trimmed
                // text. The button becomes enabled only when both the mobile number and the
                // password pass PhoneUtils, and the field edited last decides the current state.
                String pwd = edtPwd.getText().toString().trim();
                if (PhoneUtils.isMobileNo(s.toString()) && PhoneUtils.isPasswordValid(pwd)) {
                    btnLogin.setBackgroundResource(R.drawable.shape_login_btn_pressed);
                    btnLogin.setEnabled(true);
                } else {
                    btnLogin.setBackgroundResource(R.drawable.shape_login_btn_normal);
                    btnLogin.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The line under the phone field turns accent-colored while the field holds any
                // text and gray when it is empty.
                if (s.length() > 0) {
                    viewPhoneDeliver.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                } else {
                    viewPhoneDeliver.setBackgroundColor(getResources().getColor(R.color.colorGrayLine));
                }
            }
        });
        edtPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String phone = edtPhone.getText().toString().trim();
                if (PhoneUtils.isPasswordValid(s.toString()) && PhoneUtils.isMobileNo(phone.toString())) {
                    btnLogin.setBackgroundResource(R.drawable.shape_login_btn_pressed);
                    btnLogin.setEnabled(true);
                } else {
                    btnLogin.setBackgroundResource(R.drawable.shape_login_btn_normal);
                    btnLogin.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The password field's line follows the same rule: accent while it holds text,
                // gray when it is empty.
                if (s.length() > 0) {
                    viewPwdDeliver.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                } else {
                    viewPwdDeliver.setBackgroundColor(getResources().getColor(R.color.colorGrayLine));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Any id other than tv_forgetPwd reaches this branch, and only the login button is
            // also wired to this listener. Login runs at once if the permission is already held;
            // otherwise it waits for onPermissionsGranted after the request.
            default:
                if (PermissionHelper.hasPermissions(this, permissions)) {
                    com.a.a.j.d.a("已获取权限");
                login();
            } else {
                requestPermission();
            }
                break;
            case R.id.tv_forgetPwd:
                // Opens an input dialog titled for an SMS code. Whatever the user enters is passed
                // as the workerId extra to ModifyNewPwdActivity.
                final InputDialog inputDialog=new InputDialog(this,R.style.myDialogTheme,"短信验证码",null,true);
                inputDialog.show();
                inputDialog.setOnInputListener(new InputDialog.OnInputListener() {
                    @Override
                    public void onInput(String input) {
                        Intent intent =new Intent(LoginActivity.this, ModifyNewPwdActivity.class);
                        intent.putExtra("workerId",input);
                        startActivity(intent);
                    }
                });
                break;
        }
    }

    private void requestPermission() {
        PermissionHelper.requestPermissions(this, "需要申请权限", 1,permissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        com.a.a.j.d.a("onRequestPermissionsResult:" + requestCode + ":" + grantResults.length);
        // This activity is passed as the PermissionCallbacks, so the results come back through
        // onPermissionsGranted or onPermissionsDenied below.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

        // login is called before the logging loop, so any grant reported here starts the login
        // request.
        login();
        com.a.a.j.d.a("onPermissionsGranted:" + requestCode + ":" + perms.size());
        for (String name : perms) {
            com.a.a.j.d.a("onPermissionsGranted名称:"+name );
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Some permissions have been denied
        if (PermissionHelper.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setRationale("没有该权限，此应用程序可能无法正常工作。打开应用设置界面以修改应用权限")
                    .setTitle("必需权限").build().show();
        }else {
            if (!PermissionHelper.hasPermissions(this, permissions)) {
                finish();
            }
        }
        com.a.a.j.d.a("onPermissionsDenied:" + requestCode + ":" + perms.size());
    }

    private void login() {
        // Both fields are trimmed, matching the checks the watchers used. phone is final because
        // the callback stores it as LoginPhone.
        final String phone = edtPhone.getText().toString().trim();
        String pwd = edtPwd.getText().toString().trim();
        // The password is sent only after SignUtils.encrypt. deviceNo comes from ShopUtils and is
        // sent again later as a shared parameter in initSession.
        a_2.<LzyResponse<LoginBean>>b("https://api.laundry.example/acc/soa/appApi/login")//
                .tag(this)//
                .params("deviceNo", ShopUtils.getDeviceNo(this), new boolean[0])//
                .params("phone", phone, new boolean[0])//
                .params("password", SignUtils.encrypt(pwd), new boolean[0])//
                .execute(new ResponseCallback<LzyResponse<LoginBean>>(this) {
                    @Override
                    public void a(e<LzyResponse<LoginBean>> response) {
                        // All values are stored before initSession because initSession and
                        // reportChannelId read employeeId and merchantId back from SpUtils.
                        // Calling it first would send empty strings and skip the channel report.
                        SpUtils.put(LoginActivity.this, "isLogin", true);
                        // Each id is taken from get$oid on the response data. If the data or
                        // either id object is null, this line throws before anything else is
                        // stored or MainActivity opens.
                        String employeeId = response.c().getData().getEmployeeId().get$oid();
                        String merchantId = response.c().getData().getMerchantId().get$oid();
                        SpUtils.put(LoginActivity.this, "isHint", true);
                        SpUtils.put(LoginActivity.this, "employeeId", employeeId);
                        SpUtils.put(LoginActivity.this, "merchantId", merchantId);
                        SpUtils.put(LoginActivity.this, "LoginPhone", phone);

                        initSession();
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        finish();
                    }

                    @Override
                    public void b(e<LzyResponse<LoginBean>> response) {
                        // Shows a dialog titled "login failed" with the response message. Its
                        // single close button calls dialog.a(null), and the user stays on this
                        // screen to try again.
                        com.dialog.lemondialog.a_2.c("登录失败", response.d().getMessage())//
                                .a(new b_2[]{
                                        new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                            @Override
                                            public void a(g dialog, com.dialog.lemondialog.d lemonDialog, b_2 button) {
                                                dialog.a(null);
                                            }
                                        })
                                })//
                                .a(LoginActivity.this);
                    }
                });
    }


    /**
     * 上报极光设备id
     *
     * @param channelId channelId
     */
    private void reportChannelId(String channelId) {
        // Both ids default to "", so the report is skipped until login has stored them.
        String employeeId = (String) SpUtils.get(this, "employeeId", "");
        String merchantId = (String) SpUtils.get(this, "merchantId", "");
        if (!employeeId.equals("") && !merchantId.equals("")) {
            a_2.<LzyResponse<Void>>b("https://api.laundry.example/acc/soa/appApi/setChannelId")//
                    .tag(this)//
                    .params("channelId", channelId, new boolean[0])//
                    .execute(new JsonCallback<LzyResponse<Void>>() {
                        @Override
                        public void a(e<LzyResponse<Void>> response) {
                            com.a.a.j.d.a("上报成功------");
                        }
                    });
        }
    }

    /**
     * 如果登录，跳转到首页
     */
    public void redirectIfLoggedIn() {
        // login stores isLogin as true. On a first run the default false keeps the user on this
        // screen.
        boolean isLogin = (boolean) SpUtils.get(this, "isLogin", false);
        if (isLogin) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    /**
     * 设置公共请求参数，并上报极光设备id
     */
    private void initSession() {
        // The employee and merchant ids are read back from SpUtils, so these parameters match what
        // login has just stored.
        c httpParams = new c();
        httpParams.put("deviceNo", ShopUtils.getDeviceNo(this), new boolean[0]);
        httpParams.put("employeeId", (String) SpUtils.get(this, "employeeId", ""), new boolean[0]);
        httpParams.put("merchantId", (String) SpUtils.get(this, "merchantId", ""), new boolean[0]);
        a_2.a().a(httpParams);
        String registrationID = JPushInterface.getRegistrationID(getApplicationContext());
        // An empty registration id skips the report. Otherwise reportChannelId sends it under the
        // channelId parameter.
        if (!registrationID.isEmpty()) {
            reportChannelId(registrationID);
        }
    }

    @Override
    public void onBackPressed() {
        // On devices whose model is SQ51, back presses are ignored entirely. super.onBackPressed
        // is not called in either branch, so elsewhere only a second press within 2000 ms closes
        // the screen. Example: a press at 10000 ms stores that time and shows the toast. A press
        // at 11500 ms is 1500 ms later, which is within 2000, so the activity finishes. A press at
        // 12500 ms would instead be 2500 ms later and start the wait again.
        if (!Build.MODEL.equals("SQ51")) {
            long currentTime = System.currentTimeMillis(); // 记录当前时间
            if (currentTime - lastBackPressTime <= 2000) { // 判断是否在2秒内再次按下
                finish(); // 结束Activity
            } else {
                lastBackPressTime = currentTime;
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();

            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first. The check below closes the screen only for request code 16061 while
        // the phone-state permission is still missing; any other result leaves the screen open.
        super.onActivityResult(requestCode, resultCode, data);
        // 从应用设置界面返回后仍未获得权限则退出
        if (requestCode == 16061 && !PermissionHelper.hasPermissions(this, permissions)) {
            finish();
        }
    }
}
