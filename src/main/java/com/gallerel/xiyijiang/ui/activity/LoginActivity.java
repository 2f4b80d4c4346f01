/*
 * Drives the app's sign-in screen, where a phone number is paired with either a password or an SMS
 * code, or replaced by a WeChat authorization; every path needs the agreement checkbox ticked
 * before a request is sent. All successful logins feed one chain: loginSuccess stores the returned
 * bean, employeeSelect asks for the employee's merchants, shopSelect asks for that merchant's
 * stores, forceLogoutWithMutiMode (password login) or switchMerchant (code or WeChat login) binds
 * the device to the chosen store, and chooseStoreSuccess saves the session and opens the next
 * screen. When a list has more than one entry the chain pauses in a picker dialog and resumes from
 * its callback. isPasswordLogin is the shared mode flag read by the click handler, the text
 * watchers and the permission callbacks. The WeChat code arrives later through an EventBus event,
 * so the activity registers in initUI and unregisters in onDestroy.
 */
package com.gallerel.xiyijiang.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.EmploeeSelectBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LoginBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.LzyResponse2;
import com.gallerel.xiyijiang.bean.ServiceStatus;
import com.gallerel.xiyijiang.bean.event.ContentEvent;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.config.AppManager;
import com.gallerel.xiyijiang.config.GApp;
import com.gallerel.xiyijiang.manager.UpdateAppManager;
import com.gallerel.xiyijiang.ui.activity.home.MainActivity;
import com.gallerel.xiyijiang.ui.activity.page1.tab4.ForgetPwdActivity;
import com.gallerel.xiyijiang.ui.activity.page2.tab6.emegency.EmegencyOrderListActivity;
import com.gallerel.xiyijiang.utils.AppUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.MD5Utils;
import com.gallerel.xiyijiang.utils.MoreRequestDialogUtil;
import com.gallerel.xiyijiang.utils.RegexUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.SharePreferenceHelper;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import pub.devrel.easypermissions.EasyPermissions;
import com.gallerel.xiyijiang.widget.ClearEditText;
import com.gallerel.xiyijiang.widget.dialog.RuleDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener , EasyPermissions.PermissionCallbacks {
    /**
     * Must be checked before loginPassword, loginVerifyCode or startWx send anything; if it is
     * not, they only show the agreement toast.
     */
    private CheckBox cb_agreement;
    /**
     * ll_code and ll_password are swapped between VISIBLE and GONE by the two mode tabs in
     * onClick, so after a tab click only the row for the chosen mode shows.
     */
    private LinearLayout ll_code;
    private LinearLayout ll_password;
    //手机号
    private ClearEditText mPhoneEdt;
    //验证码登录
    private TextView tv_verifycode_login;
    //密码登录
    private TextView tv_pwd_login;
    //密码可见
    private ImageView iv_eyes;
    //密码
    private ClearEditText mPwdEdt;
    //验证码
    private ClearEditText et_code;
    //登录按钮
    private Button mLoginBtn;
    //微信登录
    private ImageView iv_loginwx;
    //忘记密码
    private TextView mTvForgetPwd;
    /**
     * Label above the secret field; the tab clicks switch its text between 密码 and 验证码 to match the
     * mode.
     */
    private TextView tv_pwd_title;
    /**
     * Opens ActivationSoftwareActivity when clicked; both mode tabs reset it to the 16sp normal
     * style.
     */
    private TextView tv_activity;

    /**
     * Mirrors whether mPwdEdt currently shows plain text; refreshPasswordStatus writes it and the
     * eye click inverts it.
     */
    private boolean isPasswordVisible = false;
    private String workerId = null;

    /**
     * Login mode: true sends phone plus hashed password, false sends phone plus SMS code. Starts
     * in password mode.
     */
    private boolean isPasswordLogin = true;
    /**
     * appWXBind and wxnikeName are copied from the login response in loginSuccess but written to
     * preferences only in chooseStoreSuccess, so they carry the values of the most recent login
     * response until the store is chosen.
     */
    private boolean appWXBind = false;
    private String wxnikeName = "";



    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /** 5.0 及以上 **/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // On API 21 and later the window draws its own bar backgrounds and both bars are
            // transparent. Content is laid out under the status bar, and dark status icons are
            // requested through LIGHT_STATUS_BAR, a flag that takes effect only from API 23.
            Window window = getWindow();
            //两个 flag 要结合使用，表示让应用的主体内容占用系统状态栏的空间
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            /**4.4及以上**/
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            // On API 19 and 20 the only option is a translucent status bar, set directly on the
            // window attributes.
            localLayoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
    }

    @Override
    public void initUI() {
        // This registration is what lets onEvent receive the WeChat authorization code; onDestroy
        // undoes it.
        EventBus.getDefault().register(this);
        // A 60-second countdown that ticks once a second. It is built before any click listener is
        // attached, so getCode can always start it.
        time = new TimeCount(60000, 1000);//构造CountDownTimer对象
        updateAppManager = new UpdateAppManager(this);
        cb_agreement = ((CheckBox) findViewById(R.id.cb_agreement));
        tv_sendCode = ((TextView) findViewById(R.id.tv_sendCode));
        ll_password = ((LinearLayout) findViewById(R.id.ll_password));
        ll_code = ((LinearLayout) findViewById(R.id.ll_code));
        removeToolBar();
        mPhoneEdt = findViewById(R.id.edt_phone);
        tv_verifycode_login = findViewById(R.id.tv_verifycode_login);
        tv_pwd_login = findViewById(R.id.tv_pwd_login);
        iv_eyes = findViewById(R.id.iv_eyes);
        mPwdEdt = findViewById(R.id.edt_pwd);
        et_code = findViewById(R.id.et_code);
        mLoginBtn = findViewById(R.id.btn_login);
        iv_loginwx = (ImageView) findViewById(R.id.iv_loginwx);
        mTvForgetPwd = findViewById(R.id.tv_forgetPwd);
        mTvForgetPwd.setOnClickListener(this);
        tv_pwd_title = findViewById(R.id.tv_pwd_title);
        tv_activity = findViewById(R.id.tv_activity);
        tv_activity.setOnClickListener(this);
        TextView appVersionText =  findViewById(R.id.appVersionText);
        appVersionText.setText("版本号："+ AppUtils.getVersionCode(this));

        // Runs before the agreement text is built. It may show the first-launch consent dialog or,
        // when a session is stored, jump to MainActivity and finish this activity.
        isLogin();
        setAgreementText();
        cb_agreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                cb_agreement.setChecked(b);
            }
        });
    }

    @Override
    public void initData() {
        // Puts the cursor in the phone field and asks the input method to show the keyboard, both
        // directly and through toggleSoftInput with SHOW_FORCED.
        mPhoneEdt.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(mPhoneEdt,
                InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
        // Watchers are attached before the click listeners. The login button keeps its layout
        // state until the first edit or tab click re-evaluates it.
        addTextChangedListener();
        mLoginBtn.setOnClickListener(this);
        tv_verifycode_login.setOnClickListener(this);
        tv_pwd_login.setOnClickListener(this);
        iv_eyes.setOnClickListener(this);
        iv_loginwx.setOnClickListener(this);
        tv_sendCode.setOnClickListener(this);

    }

    /**
     * 设置文字
     */
    private void setAgreementText() {
        // Builds the agreement line from the agreement_hint resource. Characters 4 to 18 get the
        // link color and open 服务协议, and characters 20 to the end get the same color and open 隐私政策.
        // The offsets are fixed, so rewording that string means moving them too.
        TextView tv_agreement = ((TextView) findViewById(R.id.tv_agreement));
        SpannableStringBuilder string = new SpannableStringBuilder(getString(R.string.agreement_hint));
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.clor5FB7FF));
        ForegroundColorSpan span2 = new ForegroundColorSpan(getResources().getColor(R.color.clor5FB7FF));
        //颜色
        string.setSpan(span, 4, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        string.setSpan(span2, 20, string.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        //第一个需要点击的文字
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                turnToAgreement("https://gw.laundry-app.example/protocol/service.html","服务协议");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Removes the underline a ClickableSpan draws by default, leaving the color span
                // as the only cue.
                ds.setUnderlineText(false);
            }
        };
        string.setSpan(clickableSpan, 4, 19, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        //第二个需要点击的文字
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                turnToAgreement("https://gw.laundry-app.example/protocol/privacy.html","隐私政策");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        string.setSpan(clickableSpan2, 20, string.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        tv_agreement.setText(string);
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpans.
        tv_agreement.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Shared by both agreement links here and in ShowRuleDialog; the page address and title go to
     * BasicWebViewActivity as the url and title extras.
     */
    private void turnToAgreement(String url,String title) {
        Intent intent = new Intent(this, BasicWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }


    /**
     * 输入绑定事件监听
     */
    private void addTextChangedListener() {
        // Each watcher re-evaluates the login button on every keystroke. The button is enabled
        // with the pressed background when the phone passes RegexUtils.isMobile and the current
        // secret passes isPassword or isCode; otherwise it is disabled with the normal background.
        mPhoneEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The phone field is shared by both modes, so this watcher must read the mode
                // flag. For example, in code mode a valid phone with a code that isCode rejects
                // leaves the button disabled, even if a valid password sits in the hidden password
                // field.
                if (isPasswordLogin){
                    String password = mPwdEdt.getText().toString().trim();
                    if (RegexUtils.isPassword(password) && RegexUtils.isMobile(s.toString())) {
                        mLoginBtn.setBackgroundResource(R.drawable.shape_login_btn_pressed_9);
                        mLoginBtn.setEnabled(true);
                    } else {
                        mLoginBtn.setBackgroundResource(R.drawable.shape_login_btn_normal_9);
                        mLoginBtn.setEnabled(false);
                    }
                }else {
                    String code = et_code.getText().toString().trim();
                    if (RegexUtils.isCode(code) && RegexUtils.isMobile(s.toString())) {
                        mLoginBtn.setBackgroundResource(R.drawable.shape_login_btn_pressed_9);
                        mLoginBtn.setEnabled(true);
                    } else {
                        mLoginBtn.setBackgroundResource(R.drawable.shape_login_btn_normal_9);
                        mLoginBtn.setEnabled(false);
                    }

                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This watcher and the password one do not read isPasswordLogin; each checks only
                // its own field against the phone.
                String account = mPhoneEdt.getText().toString().trim();
                if (RegexUtils.isCode(s.toString()) && RegexUtils.isMobile(account)) {
                    mLoginBtn.setBackgroundResource(R.drawable.shape_login_btn_pressed_9);
                    mLoginBtn.setEnabled(true);
                }else {
                    mLoginBtn.setBackgroundResource(R.drawable.shape_login_btn_normal_9);
                    mLoginBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mPwdEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String account = mPhoneEdt.getText().toString().trim();
                if (RegexUtils.isPassword(s.toString()) && RegexUtils.isMobile(account.toString())) {
                    //登录按钮可点击
                    mLoginBtn.setBackgroundResource(R.drawable.shape_login_btn_pressed_9);
                    mLoginBtn.setEnabled(true);
                } else {
                    //登录按钮不可点击
                    mLoginBtn.setBackgroundResource(R.drawable.shape_login_btn_normal_9);
                    mLoginBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * 刷新输入框的密码状态
     *
     * @param isPasswordVisible
     */
    private void refreshPasswordStatus(boolean isPasswordVisible) {
        // True shows the open-eye icon and plain text through HideReturnsTransformationMethod;
        // false shows the closed-eye icon and dots through PasswordTransformationMethod.
        if (isPasswordVisible) {
            iv_eyes.setImageResource(R.mipmap.img_login_eyes);
            mPwdEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            iv_eyes.setImageResource(R.mipmap.img_icon_login_eyes_close);
            mPwdEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        this.isPasswordVisible = isPasswordVisible;
        //重新刷新输入框
        mPwdEdt.postInvalidate();
        //获取焦点Edittext的Text文本
        Editable text = mPwdEdt.getText();
        //获取Text文本的长度
        int textLength = text.length();
        //是输入光标的位置一直处于内容的末端
        mPwdEdt.setSelection(textLength);
    }
    @Override
    public void onClick(View v) {
        // The login button, the WeChat icon and the activation link first drop any click that
        // isFastClick reports as a repeat. The forgot-password, send-code and tab clicks have no
        // such guard.
        switch (v.getId()) {
            case R.id.iv_eyes:
                // Inverts the current state: if the password is hidden (false), this passes true
                // and shows it.
                boolean pwdStatus = !isPasswordVisible;
                refreshPasswordStatus(pwdStatus);
                break;
            case R.id.btn_login:
                //防止快速重复点击
                if (isFastClick()){
                    return;
                }
                checkPermissAndLogin();
                break;
            case R.id.iv_loginwx:
                if (isFastClick()){
                    return;
                }
                startWx();
                break;
            case R.id.tv_activity:
                if (isFastClick()){
                    return;
                }
                startActivity(new Intent(LoginActivity.this, ActivationSoftwareActivity.class));
                break;
            case R.id.tv_forgetPwd:
                //忘记密码
                Intent intent = new Intent(LoginActivity.this, ForgetPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_sendCode: {//发送验证码

                getCode();
                break;
            }
            // Switching tabs re-runs the check the watchers use, now for the new mode. The
            // watchers fire only on edits, so without this the button would keep the previous
            // mode's state. The active tab gets color_1F85D9 at 20sp bold, while the other tab and
            // tv_activity drop to color_333333 at 16sp normal.
            case R.id.tv_pwd_login: {
                //密码登录

                if (RegexUtils.isPassword(mPwdEdt.getText().toString()) && RegexUtils.isMobile(mPhoneEdt.getText().toString())) {
                    mLoginBtn.setBackgroundResource(R.drawable.shape_login_btn_pressed_9);
                    mLoginBtn.setEnabled(true);
                } else {
                    mLoginBtn.setBackgroundResource(R.drawable.shape_login_btn_normal_9);
                    mLoginBtn.setEnabled(false);
                }
                tv_pwd_login.setTextColor(ContextCompat.getColor(this, R.color.color_1F85D9));
                tv_pwd_login.setTextSize(20);
                tv_pwd_login.setTypeface(null, Typeface.BOLD);
                tv_verifycode_login.setTextColor(ContextCompat.getColor(this, R.color.color_333333));
                tv_verifycode_login.setTextSize(16);
                tv_verifycode_login.setTypeface(null, Typeface.NORMAL);
                tv_activity.setTextColor(ContextCompat.getColor(this, R.color.color_333333));
                tv_activity.setTextSize(16);
                tv_activity.setTypeface(null, Typeface.NORMAL);


                // Password mode also shows the forgot-password link, which code mode hides.
                isPasswordLogin = true;
                tv_pwd_title.setText("密码");
                mTvForgetPwd.setVisibility(View.VISIBLE);
                ll_code.setVisibility(View.GONE);
                ll_password.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.tv_verifycode_login: {
                //验证码登录

                if (RegexUtils.isCode(et_code.getText().toString()) && RegexUtils.isMobile(mPhoneEdt.getText().toString())) {
                    mLoginBtn.setBackgroundResource(R.drawable.shape_login_btn_pressed_9);
                    mLoginBtn.setEnabled(true);
                }else {
                    mLoginBtn.setBackgroundResource(R.drawable.shape_login_btn_normal_9);
                    mLoginBtn.setEnabled(false);
                }


                // The flag flips here, so the next phone edit is checked against the code field
                // instead of the password.
                isPasswordLogin = false;
                tv_pwd_title.setText("验证码");
                tv_verifycode_login.setTextColor(ContextCompat.getColor(this, R.color.color_1F85D9));
                tv_verifycode_login.setTextSize(20);
                tv_verifycode_login.setTypeface(null, Typeface.BOLD);
                tv_pwd_login.setTextColor(ContextCompat.getColor(this, R.color.color_333333));
                tv_pwd_login.setTextSize(16);
                tv_pwd_login.setTypeface(null, Typeface.NORMAL);
                tv_activity.setTextColor(ContextCompat.getColor(this, R.color.color_333333));
                tv_activity.setTextSize(16);
                tv_activity.setTypeface(null, Typeface.NORMAL);

                ll_code.setVisibility(View.VISIBLE);
                ll_password.setVisibility(View.GONE);
                mTvForgetPwd.setVisibility(View.GONE);
                break;
            }
        }

    }

    /**
     * Reached from the login button and from both EasyPermissions callbacks; sends the request for
     * whichever mode is active.
     */
    private void checkPermissAndLogin() {

        if (isPasswordLogin) {
            loginPassword();
        } else {
            loginVerifyCode();
        }
    }

    /*
       协议弹框
     */
    private RuleDialog ruleDialog;

    /**
     * The first-launch consent dialog cannot be dismissed by touching outside or pressing back, so
     * the user must tap one of its two buttons.
     */
    private void ShowRuleDialog() {
        ruleDialog = new RuleDialog(this, R.style.dialog_setting);
        ruleDialog.setCanceledOnTouchOutside(false);
        ruleDialog.setCancelable(false);
        TextView tv_rule = (TextView) ruleDialog.findViewById(R.id.tv_rule);
        TextView button_confirm = (TextView) ruleDialog.findViewById(R.id.tv_confirm);
        TextView tv_cancel = (TextView) ruleDialog.findViewById(R.id.tv_cancel);
        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append("为了保护您的个人隐私，我们将通过《服务协议》和《隐私政策》帮助您了解我们收集、使用、存储等信息情况、以及您所享的相关权利。");

        ClickableSpan clickablerule = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                turnToAgreement("https://gw.laundry-app.example/protocol/service.html", "服务协议");
            }
        };
        ClickableSpan clickableyinsi = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                turnToAgreement("https://gw.laundry-app.example/protocol/privacy.html", "隐私政策");
            }
        };
        // Offsets count characters of the appended sentence. Index 16 is the opening 《 of 《服务协议》
        // and index 22 is the 和 after its closing 》, so [16, 22) covers the whole bracketed title.
        // Likewise [23, 29) covers 《隐私政策》 and stops at 帮.
        style.setSpan(clickablerule, 16, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(clickableyinsi, 23, 29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_rule.setText(style);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#2896fe"));
        ForegroundColorSpan foregroundColorSpans = new ForegroundColorSpan(Color.parseColor("#2896fe"));
        style.setSpan(foregroundColorSpan, 16, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(foregroundColorSpans, 23, 29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_rule.setMovementMethod(LinkMovementMethod.getInstance());
        // Set again after the color spans are added, together with LinkMovementMethod, so the
        // displayed text carries both the links and the color.
        tv_rule.setText(style);
        button_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ruleDialog.dismiss();
                // The first-open flag is written before app initialization; isLogin reads it, so
                // later launches skip this dialog.
                SharePreferenceHelper.getInstance().setFirstOpen(false);
                GApp.getgApp().initXiyijiangApp();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ruleDialog.dismiss();
                // Cancel closes the login screen without touching the first-open flag, so isLogin
                // shows the dialog again on the next launch.
                finish();
            }
        });
    }

    /**
     * On first launch only the consent dialog is shown and the stored session is not checked.
     * Otherwise, an isLogin value of true (written by chooseStoreSuccess) skips the form and opens
     * MainActivity.
     */
    public void isLogin() {
        boolean isFirstOpen = SharePreferenceHelper.getInstance().getFirstOpen();
        if (isFirstOpen) {
            ShowRuleDialog();
        } else {
            // 获取登录状态
            boolean isLogin = (boolean) SPUtils.get(LoginActivity.this, "isLogin", false);
            //登录成功
            if (isLogin) {
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                finish();
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

        OkLogger.i("onPermissionsGranted:" + requestCode + ":" + perms.size());
        // Resumes the login that was waiting on the permission request, in the current mode; the
        // loop below only logs the granted names.
        checkPermissAndLogin();
        for (final String perm : perms) {
            OkLogger.i("onPermissionsGranted名称:" + perm);
        }
    }
    /**
     * Disabled in getCode's success callback while TimeCount runs, and re-enabled only in
     * TimeCount.onFinish.
     */
    private TextView tv_sendCode;//发送验证码
    private TimeCount time;//定义发送验证码倒计时
    /**
     * Inner class, so it can reach tv_sendCode and the resources; onDestroy cancels it so no tick
     * touches the views afterwards.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            tv_sendCode.setTextColor(getResources().getColor(R.color.white));
            tv_sendCode.setText("重新发送");
            tv_sendCode.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Integer division truncates to whole seconds; for example, 42,300 ms remaining shows
            // "42s".
            tv_sendCode.setText(millisUntilFinished / 1000 + "s");
            tv_sendCode.setTextColor(getResources().getColor(R.color.white));
        }
    }
    /**
     * 获取验证码
     */
    private void getCode() {
        // Only a phone that passes RegexUtils.isMobile is sent; otherwise a toast appears and no
        // request is made.
        String phone = mPhoneEdt.getText().toString();
        if (!RegexUtils.isMobile(mPhoneEdt.getText().toString())) {

            Toast.makeText(LoginActivity.this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
            return;

        }

        // removeAllParams clears the parameters already on the request before phone is added. The
        // Void payload means only success or failure matters.
        PostRequest request = OkGo.< LzyResponse<Void>>post("https://api.laundry-app.example/xyjacc/soa/appApi/getLoginCode")
                .removeAllParams()
                .params("phone", phone);

        request.execute(new DialogCallback<LzyResponse<Void>>(this, "发送验证码...") {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                // The countdown starts and the view is disabled only on success; after an error
                // the view stays enabled so the user can ask again at once.
                time.start();//开始计时
                tv_sendCode.setEnabled(false);
                Toast.makeText(LoginActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Response<LzyResponse<Void>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(LoginActivity.this, R.mipmap.img_error, "发送验证码失败", httpErrorException.getInfo(),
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
            }
        });
    }

    private UpdateAppManager updateAppManager;

    /**
     * 密码登录
     */
    private void loginPassword() {

        if (!cb_agreement.isChecked()) {
            Toast.makeText(LoginActivity.this, getString(R.string.agreement_toast), Toast.LENGTH_SHORT).show();
            return;
        }
        final String account = mPhoneEdt.getText().toString().trim();

        // The password is trimmed and MD5-encoded once here, and that hash travels down the chain.
        // A non-empty pwd later makes shopSelect call forceLogoutWithMutiMode, and
        // chooseStoreSuccess stores it as LoginPassword.
        final String pwd = MD5Utils.encode(mPwdEdt.getText().toString().trim());
        // Sends device type, the device number from AppUtils.getIMEI, the build model, the phone
        // and the hashed password.
        PostRequest request = OkGo.< LzyResponse<LoginBean>>post("https://api.laundry-app.example/xyjacc/soa/appApi/login")
                .tag(this)
                .params("deviceType", AppUtils.isPadOrModelOrPhone(this))
                .params("deviceNo", AppUtils.getIMEI(this))
                .params("deviceName", android.os.Build.MODEL)
                .params("phone", account)
                .params("password", pwd);

        request.execute(new DialogCallback<LzyResponse<LoginBean>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<LoginBean>> response) {
                LoginBean loginBean = response.body().getData();
                loginSuccess(loginBean, account, pwd);

            }

            @Override
            public void onError(Response<LzyResponse<LoginBean>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                // Shows the info text extracted from the failed response; both dialog buttons only
                // close it.
                DialogUtils.showMessageDialog(LoginActivity.this, R.mipmap.img_error, "登录失败", httpErrorException.getInfo(),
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

            }
        });
    }

    /**
     * 验证码登录
     */
    private void loginVerifyCode() {

        if (!cb_agreement.isChecked()) {
            Toast.makeText(LoginActivity.this, getString(R.string.agreement_toast), Toast.LENGTH_SHORT).show();
            return;
        }
        final String account = mPhoneEdt.getText().toString().trim();
        String code = et_code.getText().toString().trim();
        // Same endpoint and device fields as password login, but sends code in place of password.
        PostRequest request = OkGo.< LzyResponse<LoginBean>>post("https://api.laundry-app.example/xyjacc/soa/appApi/login")
                .tag(this)
                .params("deviceType", AppUtils.isPadOrModelOrPhone(this))
                .params("deviceNo", AppUtils.getIMEI(this))
                .params("deviceName", android.os.Build.MODEL)
                .params("phone", account)
                .params("code", code);

        request.execute(new DialogCallback<LzyResponse<LoginBean>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<LoginBean>> response) {
                LoginBean loginBean = response.body().getData();
                // The empty string marks a code login. shopSelect checks TextUtils.isEmpty(pwd) to
                // choose switchMerchant, and chooseStoreSuccess then leaves any stored
                // LoginPassword untouched.
                loginSuccess(loginBean, account, "");

            }

            @Override
            public void onError(Response<LzyResponse<LoginBean>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(LoginActivity.this, R.mipmap.img_error, "登录失败", httpErrorException.getInfo(),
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

            }
        });
    }

    /**
     * appId is used to create and register the WeChat API and in the token URL built by
     * getAccess_token; secret is used only in that URL.
     */
    private static  String  appId="YOUR_WX_APP_ID"; // 填写微信的appid
    private static  String  secret="YOUR_WX_APP_SECRET";//填写appSecret
    /**
     * 微信登录
     */
    private void startWx() {
        // Only starts the WeChat authorization. The result does not come back here but arrives as
        // a ContentEvent handled in onEvent. Both the agreement checkbox and an installed WeChat
        // client are required first.
        if (!cb_agreement.isChecked()) {
            Toast.makeText(LoginActivity.this, getString(R.string.agreement_toast), Toast.LENGTH_SHORT).show();
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(this, appId);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        api.registerApp(appId);
        // msgApi is created and registered with the same appId, but the request itself goes out
        // through api.
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp(appId);
        SendAuth.Req req = new SendAuth.Req();
        // Asks for the snsapi_userinfo scope; the state string is sent with the request as is.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test_neng";
        api.sendReq(req);
    }
    /**
     * Created for each type-0 event in onEvent and dismissed by whichever of getAccess_token or
     * loginWx ends the flow, so those callbacks rely on onEvent having set it.
     */
    private MoreRequestDialogUtil mMoreRequestDialogUtil;
    @Subscribe
    public void onEvent(ContentEvent event) {
        // Type 0 carries the WeChat authorization code as its content: the progress dialog is
        // shown, then the code is exchanged. Type 99 is accepted and does nothing.
        if(event.getType()==0) {
            mMoreRequestDialogUtil = new MoreRequestDialogUtil(this);
            mMoreRequestDialogUtil.show();
           String code= event.getContent();
            getAccess_token( code);
        }else if(event.getType()==99){

        }

    }

    /**
     * 使用微信code获取accessToken
     */
    private void getAccess_token(String code) {

        // Exchanges the code with the WeChat OAuth endpoint using appId, secret and grant_type
        // authorization_code, outside the OkGo stack.
        String path = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + appId + "&secret=" + secret + "&code=" + code + "&grant_type=authorization_code";

        OkHttpUtils.get().url(path).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response) {
                Log.e("-----", "onResponse");
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // JSONObject.getString throws JSONException when a key is missing. A reply
                    // lacking openid, access_token or unionid therefore lands in the catch, which
                    // closes the progress dialog and shows 获取openId失败.
                    String openId = jsonObject.getString("openid").toString().trim();
                    String access_token = jsonObject.getString("access_token").toString().trim();
                    String unionid = jsonObject.getString("unionid").toString().trim();

                    // The progress dialog stays open here; loginWx dismisses it when its own
                    // request ends.
                    loginWx(access_token, openId,unionid);

                } catch (JSONException e) {
                    mMoreRequestDialogUtil.dismiss();
                    Toast.makeText(LoginActivity.this, "获取openId失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e) {

                // A network failure closes the progress dialog and shows the failure dialog with
                // an empty message.
                mMoreRequestDialogUtil.dismiss();
                DialogUtils.showMessageDialog(LoginActivity.this, R.mipmap.img_error, "获取openId失败", "",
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

            }
        });
    }

    /**
     * 微信登录
     */
    private void loginWx(final String access_token, final String openId, final String unionid) {

        // Only openId identifies the user in this request; access_token and unionid are kept just
        // to hand to BindWxActivity.
        PostRequest request = OkGo.< LzyResponse<LoginBean>>post("https://api.laundry-app.example/xyjacc/soa/appApi/login")
                .tag(this)
                .params("deviceType", AppUtils.isPadOrModelOrPhone(this))
                .params("deviceNo", AppUtils.getIMEI(this))
                .params("deviceName", android.os.Build.MODEL)
                .params("openId", openId);

        // Uses JsonCallback instead of DialogCallback. The progress the user sees is the
        // MoreRequestDialogUtil from onEvent, which both callbacks dismiss first.
        request.execute(new JsonCallback<LzyResponse<LoginBean>>() {

            @Override
            public void onSuccess(Response<LzyResponse<LoginBean>> response) {
                mMoreRequestDialogUtil.dismiss();
                LoginBean loginBean = response.body().getData();
                // The phone comes from the response bean, and pwd is empty, so a WeChat login
                // follows the same switchMerchant route as a code login.
                String account = loginBean.getPhone();
                loginSuccess(loginBean, account, "");

            }

            @Override
            public void onError(Response<LzyResponse<LoginBean>> response) {
                mMoreRequestDialogUtil.dismiss();
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                // Error code -111 opens BindWxActivity with the three WeChat values under request
                // code 34, and onActivityResult finishes this screen when that activity returns
                // RESULT_OK. Any other error shows the info text.
                if (httpErrorException.getCode() == -111) {
                    Intent intent = new Intent(LoginActivity.this, BindWxActivity.class);
                    intent.putExtra("unionid", unionid);
                    intent.putExtra("openId",   openId);
                    intent.putExtra("access_token", access_token);
                    startActivityForResult(intent,34);
                } else {
                    DialogUtils.showMessageDialog(LoginActivity.this, R.mipmap.img_error, "登录失败", httpErrorException.getInfo(),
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
                }

            }
        });
    }
    private void loginSuccess(LoginBean loginBean, String account, String pwd) {

        // The WeChat binding flag, nickname and service status are kept in fields for
        // chooseStoreSuccess. The whole bean is stored as JSON under loginBean, which
        // chooseStoreSuccess reads back through AppUtils.getLoginBean.
        appWXBind = loginBean.isAppWXBind();
        wxnikeName = loginBean.getApp_wxNickName();
        serviceStatus = loginBean.getServiceStatus();
        Gson gson = new Gson();
        String json = gson.toJson(loginBean);
        SPUtils.put(this, "loginBean", json);


        // employee_id's $oid goes into the body of both select requests, while employeeId's $oid
        // is passed down and sent only by switchMerchant. Type 0 starts with the merchant list.
        employeeSelect(loginBean.getEmployee_id().get$oid(), loginBean.getEmployeeId().get$oid(), 0,  account,  pwd);
    }

    /**
     * 根据员工id获取员工所在商户
     */
    private void employeeSelect(String employee_Id, String employeeId,int type, final String account, final String pwd) {

        // Type 0 asks the select endpoint for the merchants; shopSelect posts to the same endpoint
        // with type 1 plus pMid for the stores.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("employeeId", employee_Id);
            jsonBody.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PostRequest request = OkGo.< LzyResponse2<EmploeeSelectBean>>post("https://gw.laundry-app.example/xyj-merchant/xyjacc/soa/employee/select")
                .tag(this)
                .upJson(jsonBody);

        request.execute(new DialogCallback<LzyResponse2<EmploeeSelectBean>>(LoginActivity.this) {
            @Override
            public void onSuccess(Response<LzyResponse2<EmploeeSelectBean>> response) {

                final List<EmploeeSelectBean> data = response.body().getData();
                // A null list stops the chain with a toast, leaving the user on the login form.
                if (data == null) {
                    Toast.makeText(LoginActivity.this, "获取门店信息失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                // With one merchant the choice is automatic and isOnlyOne is true. With several,
                // their names are listed and the tapped index picks the entry. Either way the
                // chosen entry's relationId is stored and its role, pMid and merchantId go to
                // shopSelect.
                if (data.size() == 1) {
                    final String pMid = data.get(0).getPMid();
                    String merchantId = data.get(0).getMerchantId();
                    String relationId = data.get(0).get_id();
                    SPUtils.put(LoginActivity.this,"relationId",relationId);

                    int role = data.get(0).getRole();
                    shopSelect(employee_Id, employeeId, 1, role,pMid,merchantId, account, pwd, data.get(0).getName(), true);
                } else {
                    String[] items = new String[data.size()];
                    for (int i = 0; i < data.size(); i++) {
                        items[i] = data.get(i).getName();
                    }
                    // Cancelling the merchant picker only closes it, which ends the chain with
                    // nothing saved but relationId-free state.
                    DialogUtils.showDataListDialog(LoginActivity.this, items, "选择商户", "请选择商户", new DialogUtils.MyDialogIdInterface() {
                        @Override
                        public void cancel(Dialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void determine(Dialog diago, int id) {
                            String pMid = data.get(id).getPMid();
                            String merchantId = data.get(id).getMerchantId();
                            String relationId = data.get(id).get_id();
                            SPUtils.put(LoginActivity.this,"relationId",relationId);
                            int role = data.get(id).getRole();
                            shopSelect(employee_Id, employeeId, 1, role,pMid,merchantId, account, pwd, data.get(id).getName(), false);

                        }
                    });
                }

            }

            @Override
            public void onError(Response<LzyResponse2<EmploeeSelectBean>> response) {
                Toast.makeText(LoginActivity.this, HttpExceptionUtils.getHttpErrorException(response).getInfo(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 根据员工id获取员工所在商户门店
     */
    private void shopSelect(final String employee_Id, final String employeeId, int type, int role, final String pMid, String merchantId, final String account, final String pwd, final String shop, boolean isOnlyOne) {

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("employeeId", employee_Id);
            jsonBody.put("type", type);
            jsonBody.put("pMid", pMid);
            // merchantId is added only when it is non-null and the role is neither 1 nor 2. For
            // example, role 3 with merchantId "m1" adds it, while role 1 leaves the body as
            // employeeId, type and pMid.
            if(merchantId!=null&&( role!=1&&role!=2)){
                jsonBody.put("merchantId", merchantId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PostRequest request = OkGo.< LzyResponse2<EmploeeSelectBean>>post("https://gw.laundry-app.example/xyj-merchant/xyjacc/soa/employee/select")
                .tag(this)
                .upJson(jsonBody);

        request.execute(new DialogCallback<LzyResponse2<EmploeeSelectBean>>(LoginActivity.this) {
            @Override
            public void onSuccess(Response<LzyResponse2<EmploeeSelectBean>> response) {

                final List<EmploeeSelectBean> data = response.body().getData();
                if (data == null) {
                    Toast.makeText(LoginActivity.this, "获取门店信息失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                // One store is chosen automatically; with several, a picker titled 选择门店 lists
                // them, with the merchant name and isOnlyOne passed through.
                if (data.size() == 1) {
                    String merchantid = data.get(0).getMerchantId();
                    int role = data.get(0).getRole();
                    // An empty pwd means a code or WeChat login and goes to switchMerchant;
                    // otherwise forceLogoutWithMutiMode gets the hashed password. The role passed
                    // on is the store entry's, replacing the merchant's.
                    if (TextUtils.isEmpty(pwd)) {//验证码登录
                        //门店切换接口
                        switchMerchant(account, merchantid, employeeId, pMid,role);

                    } else {
                        //强制登录接口
                        forceLogoutWithMutiMode(account, pwd, merchantid, employeeId, pMid,role);

                    }
                } else {

                    final String[] items = new String[data.size()];
                    for (int i = 0; i < data.size(); i++) {
                        items[i] = data.get(i).getName();
                    }
                    DialogUtils.showShopDataListDialog(LoginActivity.this, items, "选择门店", shop, "请选择门店", true, isOnlyOne, new DialogUtils.MyDialogIdInterface() {
                        @Override
                        public void cancel(Dialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void determine(Dialog dialog, int id) {

                            // The store picker closes before the next request starts.
                            dialog.dismiss();

                            String merchantid = data.get(id).getMerchantId();
                            int role = data.get(id).getRole();

                            if (TextUtils.isEmpty(pwd)) {//验证码登录
                                //门店切换接口
                                switchMerchant(account, merchantid, employeeId, pMid,role);

                            } else {
                                //强制登录接口
                                forceLogoutWithMutiMode(account, pwd, merchantid, employeeId, pMid,role);

                            }


                        }
                    });

                }

            }

            @Override
            public void onError(Response<LzyResponse2<EmploeeSelectBean>> response) {
                Toast.makeText(LoginActivity.this, HttpExceptionUtils.getHttpErrorException(response).getInfo(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 强制登录下线
     */
    private void forceLogoutWithMutiMode(final String account, final String pwd, final String merchantId, final String employeeId, final String pMid, final int role) {

        // Sends the chosen merchantId with device number, device type, phone and hashed password.
        // The response body is not read; success goes straight to chooseStoreSuccess with the
        // values already known.
        PostRequest request = OkGo.< LzyResponse<LoginBean>>post("https://api.laundry-app.example/xyjacc/soa/appApi/forceLogoutWithMutiMode")
                .tag(this)
                .params("merchantId", merchantId)
                .params("deviceNo", AppUtils.getIMEI(this))
                .params("deviceType", AppUtils.isPadOrModelOrPhone(this))
                .params("phone", account)
                .params("password", pwd);
        request.execute(new DialogCallback<LzyResponse<LoginBean>>(this) {


            @Override
            public void onSuccess(Response<LzyResponse<LoginBean>> response) {
                chooseStoreSuccess(merchantId, account, pwd, pMid,role);
            }

            @Override
            public void onError(Response<LzyResponse<LoginBean>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(LoginActivity.this, R.mipmap.img_error, "登录失败", httpErrorException.getInfo(),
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

            }
        });
    }

    /**
     * Set in loginSuccess; chooseStoreSuccess opens the emergency order list instead of
     * MainActivity when its status is 1.
     */
    private ServiceStatus serviceStatus;
    /**
     * 门店切换接口
     */
    private void switchMerchant(final String account, final String merchantId, final String employeeId, final String pMid, final int role) {

        // Identifies the user by employeeId instead of phone and password, and on success hands
        // chooseStoreSuccess an empty pwd.
        PostRequest request = OkGo.< LzyResponse<LoginBean>>post("https://api.laundry-app.example/xyjacc/soa/appApi/switchMerchant")
                .tag(this)
                .params("merchantId", merchantId)
                .params("deviceNo", AppUtils.getIMEI(this))
                .params("deviceType", AppUtils.isPadOrModelOrPhone(this))
                .params("employeeId", employeeId);
        request.execute(new DialogCallback<LzyResponse<LoginBean>>(this) {


            @Override
            public void onSuccess(Response<LzyResponse<LoginBean>> response) {
                chooseStoreSuccess(merchantId, account, "", pMid,role);
            }

            @Override
            public void onError(Response<LzyResponse<LoginBean>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(LoginActivity.this, R.mipmap.img_error, "登录失败", httpErrorException.getInfo(),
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

            }
        });
    }
    /**
     * Ends every login path. It must run after loginSuccess, because employeeId is read from the
     * loginBean JSON saved there, not from the arguments. The isLogin value written here is what
     * isLogin checks on the next launch.
     */
    private void chooseStoreSuccess(String merchantId, String account, String pwd, String pMid, int role) {
        //保存登录信息
        SPUtils.put(LoginActivity.this, "isLogin", true);
        SPUtils.put(LoginActivity.this, "isHint", true);

        LoginBean loginBeans = AppUtils.getLoginBean(this);
        SPUtils.put(this, "employeeId",loginBeans.getEmployeeId().get$oid());
        SPUtils.put(this, "merchantId", merchantId);

        SPUtils.put(this, "LoginPhone", account);
        // A code or WeChat login leaves any LoginPassword from an earlier password login in place.
        if (!TextUtils.isEmpty(pwd)) {
            SPUtils.put(this, "LoginPassword", pwd);
        }
        SPUtils.put(this, "pMid", pMid);
        SPUtils.put(this, "role", role);
        SPUtils.put(this, "AppWXBind", appWXBind);
        // A null nickname is stored as an empty string.
        if (wxnikeName == null) {
            wxnikeName = "";
        }
        SPUtils.put(this, "WxnikeName", wxnikeName);
        //跳转到主页面
        cleanBlue();
        // Runs after cleanBlue has blanked the saved Bluetooth device entries, and before the next
        // screen opens.
        refreshgetServiceWithTypes();
        // A service status of 1 opens EmegencyOrderListActivity with showBackFlag false; a null
        // status or any other value opens MainActivity. Either way this screen finishes.
        if (serviceStatus != null && serviceStatus.getStatus() == 1) {
            Intent intent = new Intent(LoginActivity.this, EmegencyOrderListActivity.class);
            intent.putExtra("showBackFlag", false);
            startActivity(intent);
        } else {

            startActivity(new Intent(LoginActivity.this, MainActivity.class));
        }
        finish();
    }




    /**
     * 上报渠道号
     */

    private void updateChannelId(String registrationID) {


        // Reports the push registration ID only once both employeeId and merchantId are stored,
        // which chooseStoreSuccess does; if either is empty it returns without a request.
        String employeeId = (String) SPUtils.get(LoginActivity.this, "employeeId", "");
        String merchantId = (String) SPUtils.get(LoginActivity.this, "merchantId", "");
        if (employeeId.equals("")) {
            return;
        }
        if (merchantId.equals("")) {
            return;
        }
        PostRequest request = OkGo.< LzyResponse<Void>>post("https://api.laundry-app.example/xyjacc/soa/appApi/setChannelId")
                .tag(this)
                .params("channelId", registrationID);


        request.execute(new JsonCallback<LzyResponse<Void>>() {

            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {

                // Success is only logged, and no onError is overridden here.
                OkLogger.i("上报成功------");

            }

        });
    }
    //清除蓝牙设备
    private void cleanBlue() {
        // Blanks the three stored Bluetooth device entries to empty strings.
        SPUtils.put(LoginActivity.this, "shuiximaiBleDevice", "");
        SPUtils.put(LoginActivity.this, "xiaoPiaoBleDevice", "");
        SPUtils.put(LoginActivity.this, "baiPaiBleDevice", "");

    }

    private void refreshgetServiceWithTypes() {


        // Deletes the OkHttp cache through ToolsUtils; any exception is printed and ignored, so
        // login still completes.
        try {
            ToolsUtils.delOkHttpCache(LoginActivity.this);
            OkLogger.i("------->清理OKGO缓存");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        OkLogger.i("onRequestPermissionsResult:" + requestCode + ":" + grantResults.length);
        // Hands the system result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Denial does not block login: the request for the current mode is sent anyway.
        if (isPasswordLogin) {
            loginPassword();
        } else {
            loginVerifyCode();
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 16061 finishes this screen whatever the result code. Code 34 is
        // BindWxActivity started from loginWx, and it finishes this screen only on RESULT_OK.
        if (requestCode == 16061) {
            if (requestCode == 16061) {
                LoginActivity.this.finish();
            }
        }else if(requestCode==34&&resultCode==RESULT_OK){
            finish();
        }

    }

    private void refreshParams() {
        // Registers deviceNo, employeeId and merchantId as OkGo common params, attached to later
        // requests. It then reports the JPush registration ID when one exists.
        HttpParams params = new HttpParams();
        params.put("deviceNo", AppUtils.getIMEI(this));
        params.put("employeeId", (String) SPUtils.get(LoginActivity.this, "employeeId", ""));
        params.put("merchantId", (String) SPUtils.get(LoginActivity.this, "merchantId", ""));
        OkGo.getInstance().addCommonParams(params);
        String rid = JPushInterface.getRegistrationID(getApplicationContext());
        if (!TextUtils.isEmpty(rid)) {
            updateChannelId(rid);
        }
    }

    private long firstTime = 0;
    @Override
    public void onBackPressed() {
        // On model SQ51 the back press does nothing. Elsewhere, a press more than 2000 ms after
        // the recorded one shows a toast and records the time, and a press within 2000 ms closes
        // every activity. Since firstTime starts at 0, the first press always toasts. Example:
        // presses at 10,000 and 11,500 ms differ by 1,500, so the app exits; a press at 13,000
        // after 10,000 differs by 3,000, so it toasts again.
        if (!Build.MODEL.equals("SQ51")) {
            long secondTime = System.currentTimeMillis();
            if (secondTime - firstTime > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                firstTime = secondTime;// 更新firstTime
            } else {
                AppManager.getAppManager().finishAllActivity();
                finish();
            }
        }

    }
    @Override
    protected void onDestroy() {
        // Unregistering stops EventBus from delivering to a destroyed activity, and cancelling the
        // countdown stops ticks from reaching tv_sendCode.
        EventBus.getDefault().unregister(this);
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }
}
