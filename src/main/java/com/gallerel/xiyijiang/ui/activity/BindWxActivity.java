/*
 * Binds a WeChat account to a phone number and then logs in with that WeChat identity. The user
 * first requests an SMS code, which starts a 60-second countdown. The confirm button then runs a
 * chain of steps, each started from the previous step's success callback: fetch the WeChat
 * nickname, post the bind request, log in by openId, pick a merchant (directly, automatically or
 * through a list dialog), persist the session to SharedPreferences and open the next screen.
 * Fields filled in by loginWx (appWXBind, wxnikeName, serviceStatus) are read later by
 * chooseStore, so that method must only run after a successful login in the same chain.
 */
package com.gallerel.xiyijiang.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LoginBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.ServiceStatus;
import com.gallerel.xiyijiang.bean.StoreBean;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.ui.activity.home.MainActivity;
import com.gallerel.xiyijiang.ui.activity.page2.tab6.emegency.EmegencyOrderListActivity;
import com.gallerel.xiyijiang.utils.AppUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.MoreRequestDialogUtil;
import com.gallerel.xiyijiang.utils.RegexUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.widget.ClearEditText;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

//手机验证
public class BindWxActivity extends BaseActivity implements View.OnClickListener {

    private boolean isPasswordVisible = false;

    private ImageView iv_close;//关闭
    private ClearEditText mPhoneEdt;// 手机号
    private ClearEditText et_code;
    private Button btn_sure;


    private TextView tv_sendCode;
    private TimeCount time;// 用于获取验证码的定时器
    /**
     * These three values come from the launching Intent's extras in initData. openId and
     * access_token build the WeChat user-info URL, and openId and unionid are sent again when
     * binding and logging in.
     */
    private String openId, unionid, access_token;//微信登录获取的用户信息
    /**
     * A new instance is created on each accepted confirm click. It is dismissed on every outcome
     * of the nickname request, before bindWx shows its own progress dialog.
     */
    private MoreRequestDialogUtil mMoreRequestDialogUtil;
    /**
     * Assigned from the login response. chooseStore reads it to pick the emergency order list when
     * its status is 1.
     */
    private ServiceStatus serviceStatus;
    private String workerId = null;
    private boolean isPasswordLogin = true;
    /**
     * Both appWXBind and wxnikeName are copied from the login response and persisted by
     * chooseStore. wxnikeName starts as an empty string and is reset to one if the server returns
     * null.
     */
    private boolean appWXBind = false;
    private String wxnikeName = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置状态栏透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the countdown stops onTick and onFinish from updating tv_sendCode after the
        // activity is gone. time is null only if initUI never ran.
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void initUI() {
        removeToolBar();
        // The timer runs for 60000 ms with 1000 ms ticks, which gives 60 one-second steps. It is
        // created here but only started after the server accepts a code request.
        time = new TimeCount(60000, 1000);
        tv_sendCode = findViewById(R.id.tv_sendCode);
        iv_close = findViewById(R.id.iv_close);
        mPhoneEdt = findViewById(R.id.edt_phone);
        et_code = findViewById(R.id.et_code);
        btn_sure = findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(this);

        iv_close.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // This reads mPhoneEdt, which initUI assigns, so initUI has to run before this method.
        unionid = getIntent().getStringExtra("unionid");
        openId = getIntent().getStringExtra("openId");
        access_token = getIntent().getStringExtra("access_token");
        mPhoneEdt.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both calls force the soft keyboard open for the focused phone field, so the user can
        // type right away.
        imm.showSoftInput(mPhoneEdt, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        addTextChangedListener();
        tv_sendCode.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_wx;
    }

    // 文本监听
    private void addTextChangedListener() {
        // Only the code field has this watcher, so the button state is recomputed only when the
        // code text changes, using whatever phone text is current at that moment.
        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                String account = mPhoneEdt.getText().toString().trim();
                // The button is enabled and shown with the pressed drawable only when both checks
                // pass. Any other combination, including an empty code, disables it again.
                if (RegexUtils.isCode(s.toString()) && RegexUtils.isMobile(account)) {
                    btn_sure.setBackgroundResource(R.drawable.shape_login_btn_pressed_9);
                    btn_sure.setEnabled(true);
                } else {
                    btn_sure.setBackgroundResource(R.drawable.shape_login_btn_normal_9);
                    btn_sure.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_sure) {
            // Repeated taps in quick succession are ignored while isFastClick reports true, so the
            // nickname request chain is not started twice.
            if (isFastClick()) {
                return;
            }
            // Both fields are validated again here because the watcher does not run when only the
            // phone field changes.
            if (RegexUtils.isCode(et_code.getText().toString()) && RegexUtils.isMobile(mPhoneEdt.getText().toString())) {
                mMoreRequestDialogUtil = new MoreRequestDialogUtil(this);
                mMoreRequestDialogUtil.show();
                //用户授权信息
                getUserMesg();
            }


        } else if (id == R.id.iv_close) {
            finish();
        } else if (id == R.id.tv_sendCode) {
            getCode();
        }
    }


    /**
     * 发送验证码
     */
    private void getCode() {
        String phone = mPhoneEdt.getText().toString();
        // An invalid number stops here with a toast, and no request is sent.
        if (!RegexUtils.isMobile(mPhoneEdt.getText().toString())) {
            Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        OkGo.<LzyResponse<Void>>post("https://api.laundry.example/xyjacc/soa/appApi/getBindWXCode")
                .removeAllParams()
                .params("phone", phone)
                .execute(new DialogCallback<LzyResponse<Void>>(this, "发送验证码...") {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        // The countdown starts and the send-code view is disabled only after the
                        // server confirms. A failed request leaves the view usable so the user can
                        // retry at once.
                        time.start();
                        tv_sendCode.setEnabled(false);
                        Toast.makeText(BindWxActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        HttpErrorException exception = HttpExceptionUtils.getHttpErrorException(response);
                        // The error text comes from HttpExceptionUtils. Both dialog buttons just
                        // close the dialog.
                        DialogUtils.showMessageDialog(BindWxActivity.this, R.mipmap.img_error, "发送验证码失败", exception.getInfo(),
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

    // 用于发送登录验证码后的倒计时展示
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // When the countdown ends, the view is enabled again and its label is replaced, so the
            // user can request another code.
            tv_sendCode.setTextColor(getResources().getColor(R.color.white));
            tv_sendCode.setText("重新发送");
            tv_sendCode.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Integer division truncates the remaining time. For example, 59400 ms displays as
            // "59s" and 999 ms displays as "0s".
            tv_sendCode.setText(millisUntilFinished / 1000 + "s");
            tv_sendCode.setTextColor(getResources().getColor(R.color.white));
        }
    }

    // https://api.weixin.qq.com/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID
    private void getUserMesg() {
        // access_token and openId are concatenated into the query string without encoding, exactly
        // as received from the Intent.
        String getUserInfo_url = "https://api.weixin.qq.com/sns/userinfo?access_token=" +
                access_token + "&openid=" + openId;

        OkHttpUtils.get().url(getUserInfo_url).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response) {
                // The full WeChat response is written to the error log under the tag "-----".
                Log.e("-----", "onResponse: " + response);
                try {
                    // A missing "nickname" key makes getString throw, which the catch below
                    // handles by closing the progress dialog and telling the user.
                    JSONObject jsonObject = new JSONObject(response);
                    String nickname = jsonObject.getString("nickname").toString().trim();
                    if (nickname != null) {
                        // The progress dialog is dismissed before bindWx, which then shows its own
                        // DialogCallback dialog.
                        String phone = mPhoneEdt.getText().toString();
                        mMoreRequestDialogUtil.dismiss();
                        // The trimmed code and the fetched nickname are forwarded, while the phone
                        // text is passed as typed.
                        bindWx(phone, et_code.getText().toString().trim(), nickname);
                    } else {
                        mMoreRequestDialogUtil.dismiss();
                    }
                } catch (JSONException e) {
                    mMoreRequestDialogUtil.dismiss();
                    Toast.makeText(BindWxActivity.this, "获取昵称失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // On a network failure the dialog shows an empty message body, and the bind step
                // is never reached.
                mMoreRequestDialogUtil.dismiss();
                DialogUtils.showMessageDialog(BindWxActivity.this, R.mipmap.img_error, "获取昵称失败", "",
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


    private void bindWx(String phone, String code, String nickName) {
        // The JPush registration ID is sent as channelId so that the server can link push messages
        // to this device.
        String rid = JPushInterface.getRegistrationID(getApplicationContext());
        OkGo.<LzyResponse<Void>>post("https://api.laundry.example/xyjacc/soa/appApi/bindWx")
                .removeAllParams()
                .params("phone", phone)
                .params("openId", openId)
                .params("code", code)
                .params("nickName", nickName)
                .params("unionId", unionid)
                .params("channelId", rid)
                .execute(new DialogCallback<LzyResponse<Void>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        // Login uses the same openId that was just bound, together with the phone
                        // typed on this screen, which later becomes the stored LoginPhone.
                        loginWx(openId, phone);
                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        HttpErrorException exception = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(BindWxActivity.this, R.mipmap.img_error, "绑定失败", exception.getInfo(),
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
     *
     * @param openId 微信用户标识
     */
    private void loginWx(String openId, final String account) {

        // The request is tagged with this activity. It sends the device type, IMEI-derived device
        // number, model name and the WeChat openId, and no password.
        OkGo.<LzyResponse<LoginBean>>post("https://api.laundry.example/xyjacc/soa/appApi/login")
                .tag(this)
                .params("deviceType", AppUtils.isPadOrModelOrPhone(this))
                .params("deviceNo", AppUtils.getIMEI(this))
                .params("deviceName", Build.MODEL)
                .params("openId", openId)
                .execute(new DialogCallback<LzyResponse<LoginBean>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<LoginBean>> response) {
                        // These fields must be stored before checkLoginMode, because chooseStore
                        // reads them on every path that reaches it.
                        LoginBean login = response.body().getData();
                        appWXBind = login.isAppWXBind();
                        wxnikeName = login.getApp_wxNickName();

                        serviceStatus = login.getServiceStatus();

                        // An empty string is passed in the pwd slot, since this screen logs in by
                        // openId only.
                        checkLoginMode(login, account, "", openId);
                    }

                    @Override
                    public void onError(Response<LzyResponse<LoginBean>> response) {
                        HttpErrorException exception = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(BindWxActivity.this, R.mipmap.img_error, "登录失败", exception.getInfo(),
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
     * 判断是单门店还是多门店
     */
    private void checkLoginMode(final LoginBean login, final String account, final String pwd, final String openId) {
        final int mode = login.getMode();
        // pMid is taken from the login response once and passed unchanged to every path below.
        final String pMid = login.getpMid().get$oid();
        final int role = login.getRole();

        // Mode 1 uses the merchant and employee ids from the top level of the response. Mode 2
        // uses the store list. Any other mode value matches neither branch, so nothing further
        // happens.
        if (mode == 1) {
            // 单门店不需要选择店铺
            String employeeId = login.getEmployeeId().get$oid();
            String merchantId = login.getMerchantId().get$oid();
            OkLogger.i("merchantId---", merchantId);
            chooseStore(employeeId, merchantId, pMid, role, account);

        } else if (mode == 2) {
            //多门店需要选择店铺
            final List<StoreBean> store = login.getStore();
            // The dialog labels are built in the same index order as the store list. This keeps
            // the index i returned in determine pointing at the matching store.
            String[] items = new String[store.size()];
            for (int i = 0; i < store.size(); i++) {
                String shopName = store.get(i).getShopName();
                items[i] = shopName;
            }

            // With exactly one store, the store list dialog is skipped and switchMerchant is
            // called with that store's id.
            if (store.size() == 1) {
                // 多门店, 但是只有1间,就自动转过去
                final String employeeId = login.getEmployeeId().get$oid();
                final String merchantId = store.get(0).get_id().get$oid();
                switchMerchant(account, merchantId, employeeId, pMid, role);
                return;
            }

            //多门店
            Gson gson = new Gson();
            // Only the multi-store list path writes the whole login bean, serialized as JSON, to
            // preferences under "loginBean".
            String jsonLoginBean = gson.toJson(login);
            SPUtils.put(this, "loginBean", jsonLoginBean);
            // 弹窗显示让用户选择登录的店铺
            DialogUtils.showDataListDialog(this, items, "选择商户", "请选择商户", new DialogUtils.MyDialogIdInterface() {
                @Override
                public void cancel(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void determine(Dialog dialog, int i) {
                    // The employee id always comes from the login response, while the merchant id
                    // comes from the store the user picked.
                    String employeeId = login.getEmployeeId().get$oid();
                    String merchantId = store.get(i).get_id().get$oid();
                    switchMerchant(account, merchantId, employeeId, pMid, role);
                }
            });
        }
    }

    /**
     * 切换门店
     */
    private void switchMerchant(final String phone, final String merchantId, final String employeeId, final String pMid, final int role) {
        // The server is told which merchant was chosen, along with the device and push channel
        // ids. The response body is not read, and success simply continues with the ids already
        // known.
        String rid = JPushInterface.getRegistrationID(getApplicationContext());
        OkGo.<LzyResponse<LoginBean>>post("https://api.laundry.example/xyjacc/soa/appApi/switchMerchant")
                .tag(this)
                .params("merchantId", merchantId)
                .params("deviceNo", AppUtils.getIMEI(this))
                .params("deviceType", AppUtils.isPadOrModelOrPhone(this))
                .params("channelId", rid)
                .params("employeeId", employeeId)
                .execute(new DialogCallback<LzyResponse<LoginBean>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<LoginBean>> response) {
                        // 将选择的id保存, 用于刷新params参数
                        chooseStore(employeeId, merchantId, pMid, role, phone);
                    }

                    @Override
                    public void onError(Response<LzyResponse<LoginBean>> response) {
                        HttpErrorException exception = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(BindWxActivity.this, R.mipmap.img_error, "登录失败", exception.getInfo(),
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
     * 选择店面后
     */
    private void chooseStore(String employeeId, String merchantId, String pMid, int role, String phone) {
        // The session values are written to preferences before refreshParams, because that method
        // reads employeeId and merchantId back from preferences.
        SPUtils.put(this, "isLogin", true);
        SPUtils.put(this, "isHint", true);
        SPUtils.put(this, "employeeId", employeeId);
        SPUtils.put(this, "merchantId", merchantId);
        SPUtils.put(this, "pMid", pMid);
        SPUtils.put(this, "role", role);
        SPUtils.put(this, "LoginPhone", phone);
        SPUtils.put(this, "AppWXBind", appWXBind);//是否绑定微信
        // A null nickname from the server is stored as an empty string instead.
        if (wxnikeName == null) {
            wxnikeName = "";
        }
        SPUtils.put(this, "WxnikeName", wxnikeName);
        // This registers deviceNo, employeeId and merchantId as common parameters on the shared
        // OkGo client, so later requests in the app carry them automatically.
        refreshParams();

        // 1. 蓝牙清空
        cleanBlue();
        // 2. 刷新服务价格表
        refreshgetServiceWithTypes();
        // 3. 跳转到新的界面

        if (serviceStatus != null && serviceStatus.getStatus() == 1) {
            Intent intent = new Intent(BindWxActivity.this, EmegencyOrderListActivity.class);
            intent.putExtra("showBackFlag", false);
            startActivity(intent);
        } else {
            startActivity(new Intent(BindWxActivity.this, MainActivity.class));
        }
        // RESULT_OK is reported to the caller before this screen closes.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 将最新的 channelId上报给服务器.
     */
    private void updateChannelId(String channelId) {
        // Both ids default to an empty string, so the upload is skipped until chooseStore has
        // saved them.
        String employeeId = (String) SPUtils.get(this, "employeeId", "");
        String merchantId = (String) SPUtils.get(this, "merchantId", "");

        if (employeeId.equals("")) {
            return;
        }
        if (merchantId.equals("")) {
            return;
        }

        // This request supplies no error handler, and a successful upload is only logged.
        OkGo.<LzyResponse<Void>>post("https://api.laundry.example/xyjacc/soa/appApi/setChannelId")
                .tag(this)
                .params("channelId", channelId)
                .execute(new JsonCallback<LzyResponse<Void>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        OkLogger.i("上报成功------");
                    }
                });
    }

    /**
     * 刷新params参数 方便后续网络请求
     */
    private void refreshParams() {
        HttpParams params = new HttpParams();
        params.put("deviceNo", AppUtils.getIMEI(this));
        params.put("employeeId", (String) SPUtils.get(this, "employeeId", ""));
        params.put("merchantId", (String) SPUtils.get(this, "merchantId", ""));
        OkGo.getInstance().addCommonParams(params);
        //上报id参数专用
        String rid = JPushInterface.getRegistrationID(getApplicationContext());
        // The channel id is uploaded only when JPush has already assigned a non-empty registration
        // ID.
        if (!TextUtils.isEmpty(rid)) {
            updateChannelId(rid);
        }
    }

    /**
     * 刷新蓝牙
     */
    private void cleanBlue() {
        // Three saved printer and device entries are cleared, so a newly logged-in merchant does
        // not reuse the previous one's Bluetooth devices.
        SPUtils.put(this, "shuiximaiBleDevice", "");
        SPUtils.put(this, "xiaoPiaoBleDevice", "");
        SPUtils.put(this, "baiPaiBleDevice", "");
    }

    /**
     * 刷新服务表 -> 价格
     */
    private void refreshgetServiceWithTypes() {
        try {
            // Any exception from clearing the HTTP cache is printed and swallowed, so navigation
            // in chooseStore still goes ahead.
            ToolsUtils.delOkHttpCache(this);
            OkLogger.i("------->价格同步表");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
