/*
 * Verifies the logged-in user's phone with an SMS code before letting them set a new password. The
 * phone is read from saved preferences and shown read-only. Tapping the send control requests a
 * code and, on success, starts a 60-second countdown that keeps the control disabled. Typing in
 * the code field enables the submit button only while the code and phone both pass RegexUtils
 * checks. Submitting posts phone and code for verification, and on success opens
 * ModifyNewPwdActivity, passing along the "oldpwd" extra this screen received.
 */
package com.gallerel.xiyijiang.ui.activity.page1.tab4;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.MD5Utils;
import com.gallerel.xiyijiang.utils.RegexUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.widget.ClearEditText;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

public class PhoneForgetPwdActivity extends BaseActivity implements View.OnClickListener{

    private TextView tv_sendCode, tv_phone;
    private ClearEditText et_code;
    private Button btn_sure;
    /**
     * Countdown shared by the send-code success callback, which starts it, and onDestroy, which
     * cancels it.
     */
    private TimeCount time;
    /**
     * Taken from the launching intent and forwarded unchanged to ModifyNewPwdActivity; it may be
     * null if the extra was not supplied.
     */
    private String oldpwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending onTick and onFinish calls from updating tv_sendCode after the
        // activity is destroyed.
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_phone_forget_pwd;
    }

    @Override
    public void initUI() {
        mToolbar.setTitle("忘记密码");
        // Runs for 60 seconds, ticking once per second, so the resend control stays locked for one
        // minute after a successful send.
        time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
        tv_sendCode = (TextView) findViewById(R.id.tv_sendCode);
        et_code = findViewById(R.id.et_code);
        tv_phone =findViewById(R.id.tv_phone);
        btn_sure = (Button) findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(this);

        // The phone comes from the "LoginPhone" preference with an empty default; an empty value
        // fails isMobile, so sending is refused and the submit button never enables.
        String phone = (String) SPUtils.get(this, "LoginPhone", "");
        tv_phone.setText(phone);
    }

    @Override
    public void initData() {
        oldpwd = getIntent().getStringExtra("oldpwd");
        tv_sendCode.setOnClickListener(this);
        addTextChangedListener();

    }

    private void addTextChangedListener() {
        // Only the code field is watched, because tv_phone is a label whose text is set once; each
        // keystroke re-checks both values.
        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                String account = tv_phone.getText().toString().trim();
                // Both checks must pass for the button to switch to the pressed background and
                // become enabled; any failing edit reverts it to the normal background and
                // disables it.
                if (RegexUtils.isCode(charSequence.toString()) && RegexUtils.isMobile(account)) {
                    btn_sure.setBackgroundResource(R.drawable.shape_login_btn_pressed_24);
                    btn_sure.setEnabled(true);
                } else {
                    btn_sure.setBackgroundResource(R.drawable.shape_login_btn_normal_24);
                    btn_sure.setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sure://提交
                String phone = tv_phone.getText().toString();
                String code = et_code.getText().toString();
                // An empty code shows a toast and sends nothing; otherwise the phone and code go
                // to the server for checking.
                if (code != null && code.length() > 0) {
                    OkGo.<LzyResponse<Void>>post(Urls.URL_checkCode)
                            .params("phone", phone)
                            .params("code", code)
                            .execute(new DialogCallback<LzyResponse<Void>>(this, "检验验证码...") {
                                @Override
                                public void onSuccess(Response<LzyResponse<Void>> response) {
                                    // This screen is not finished here, so going back from the
                                    // new-password screen returns to it.
                                    Intent intent =new Intent(PhoneForgetPwdActivity.this, ModifyNewPwdActivity.class);
                                    intent.putExtra("oldpwd",oldpwd);
                                    startActivity(intent);

                                }

                                @Override
                                public void onError(Response<LzyResponse<Void>> response) {
                                    HttpErrorException error = HttpExceptionUtils.getHttpErrorException(response);
                                    // Here the parsed error text is used as the dialog title and
                                    // the body is left empty, unlike the send-code failure dialog.
                                    DialogUtils.showMessageDialog(PhoneForgetPwdActivity.this, R.mipmap.img_error,
                                            error.getInfo(), "", "关闭", new DialogUtils.MyDialogInterface() {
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

                } else {
                    Toast.makeText(this, "请输入有效验证码", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.tv_sendCode://发送验证码
                // The phone is validated before any request, so an invalid or empty phone never
                // reaches the send endpoint.
                if (!RegexUtils.isMobile(tv_phone.getText().toString())) {
                    Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
                    return;
                }

                OkGo.<LzyResponse<Void>>get(Urls.URL_sendCheckCode)
                        .params("phone", tv_phone.getText().toString())
                        .params("sign",MD5Utils.encode("YOUR_SIGN_SALT"+tv_phone.getText().toString()))
                        .execute(new DialogCallback<LzyResponse<Void>>(this, "发送验证码...") {
                            @Override
                            public void onSuccess(Response<LzyResponse<Void>> response) {
                                // The countdown starts and the control is disabled only after the
                                // server accepts the send, so a failed send can be retried at
                                // once.
                                time.start();
                                tv_sendCode.setEnabled(false);
                                Toast.makeText(PhoneForgetPwdActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(Response<LzyResponse<Void>> response) {
                                HttpErrorException error = HttpExceptionUtils.getHttpErrorException(response);
                                DialogUtils.showMessageDialog(PhoneForgetPwdActivity.this, R.mipmap.img_error,
                                        "发送验证码失败", error.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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

                break;

            default:
                break;
        }


    }

    /**
     * Drives the resend label: it shows the seconds left on each tick and re-enables the send
     * control when time runs out.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            tv_sendCode.setTextColor(getResources().getColor(R.color.white));
            tv_sendCode.setText("重新发送");
            // Re-enabling here is the only path that unlocks tv_sendCode after a successful send.
            tv_sendCode.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors the remaining time, so for example 59,400 ms remaining gives
            // 59400 / 1000 = 59 and the label reads "59s".
            tv_sendCode.setText(millisUntilFinished / 1000 + "s");
            tv_sendCode.setTextColor(getResources().getColor(R.color.white));
        }
    }

}
