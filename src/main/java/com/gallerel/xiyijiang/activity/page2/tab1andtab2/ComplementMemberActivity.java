/*
 * Binds a phone number to the user named by the userId extra, or lets the user skip. The user
 * first requests a code with sendVerifyCode, which checks the number locally, signs it and starts
 * a 60-second countdown once the send succeeds. verifyCode then checks the entered code with the
 * server, and only after that check does bindPhone store the phone on the user. Both the bind path
 * and the skip button end in finishWithResult. It returns RESULT_OK with userId and name, and adds
 * the phone only after a successful bind.
 */
package com.gallerel.xiyijiang.activity.page2.tab1andtab2;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dialog.lemondialog.b_2;
import com.dialog.lemondialog.d;
import com.dialog.lemondialog.g;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.callback.ResponseCallback;
import com.gallerel.xiyijiang.common.ApiUrls;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.utils.PhoneUtils;
import com.gallerel.xiyijiang.utils.SignUtils;

/**
 * Function: 完善会员信息、绑定会员手机号
 */

public class ComplementMemberActivity extends BaseActivity {
    /**
     * Read from the launching intent and returned in the result, so the caller gets them back even
     * when the user skips.
     */
    private String name;
    private String userId;
    private String orderId;

    private int deliverType;
    private int isImmediatelyPay;

    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView getCodeView;        // 获取验证码
    private Button verifyButton;          // 验证
    private TextView skipView;

    /**
     * Created once in initView and started only after a code is sent. finishWithResult cancels it
     * so no more ticks arrive once the result is set.
     */
    private CodeCountDownTimer codeTimer;


    @Override
    public void initView() {
        phoneEdit = (EditText) findViewById(R.id.complement_et_phone);
        getCodeView = (TextView) findViewById(R.id.complement_tv_getcode);
        codeEdit = (EditText) findViewById(R.id.complement_et_code);
        verifyButton = (Button) findViewById(R.id.complement_btn_verify_ok);
        skipView = (TextView) findViewById(R.id.complement_btn_skip);

        // A 60000 ms span with 1000 ms steps, so the send button counts down about sixty seconds
        // before it can be used again.
        codeTimer = new CodeCountDownTimer(60000, 1000);

        getCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerifyCode();
            }
        });
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCode();
            }
        });
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing an empty phone makes finishWithResult leave out the phone extra.
                finishWithResult("");
            }
        });
    }

    @Override
    public void initData() {
        setTitleText("补全会员信息");
        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
        name = intent.getStringExtra("name");
        orderId = intent.getStringExtra("orderId");
        // Both int extras default to 0 when the caller did not supply them.
        deliverType = intent.getIntExtra("deliverType", 0);
        isImmediatelyPay = intent.getIntExtra("isImmediatelyPay", 0);
    }

    //检验验证码，成功后绑定手机号
    private void verifyCode() {
        // The code is checked before the phone. For example, with both fields empty only
        // "请输入有效验证码" is shown.
        final String phone = phoneEdit.getText().toString();
        String sCode = codeEdit.getText().toString();
        if (sCode != null && sCode.length() > 0) {
            if (phone != null && phone.length() > 0) {     //先检查是否输入了手机号
                // 检查验证码是否有效
                com.a.a.a_2.<LzyResponse<Void>>b(ApiUrls.CHECK_VERIFY_CODE)
                        .params("phone", phone)
                        .params("code", sCode)
                        .execute(new ResponseCallback<LzyResponse<Void>>(this, "检验验证码...") {
                            @Override
                            public void a(com.a.a.h.e<LzyResponse<Void>> e) {
                                // Binding happens only in the code check's a branch, chaining the
                                // two requests. It uses the phone captured when verify was tapped,
                                // not a later edit.
                                bindPhone(phone);    //绑定手机号
                            }
                            @Override
                            public void b(com.a.a.h.e<LzyResponse<Void>> e) {
                                com.dialog.lemondialog.a_2.c("检验验证码失败", e.d().getMessage())
                                        .a(new b_2[]{new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                            @Override
                                            public void a(g dialog, d lemonDialog, b_2 button) {
                                                // No callback is passed, so nothing here ends the
                                                // activity and the user can correct the input and
                                                // retry.
                                                dialog.a(null);
                                            }
                                        })})
                                        .a(ComplementMemberActivity.this);
                            }
                        });
            } else {
                Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "请输入有效验证码", Toast.LENGTH_SHORT).show();
        }
    }

    //绑定手机号
    private void bindPhone(final String phone) {
        // Sends the phone with the userId from the intent. Only the a branch completes the flow.
        com.a.a.a_2.<LzyResponse<Void>>b("https://api.laundry.example/acc/soa/appApi/setUserInfo")
                .params("phone", phone)
                .params("userId", userId)
                .execute(new ResponseCallback<LzyResponse<Void>>(this, "绑定手机号...") {
                    @Override
                    public void a(com.a.a.h.e<LzyResponse<Void>> e) {
                        finishWithResult(phone);
                    }

                    @Override
                    public void b(com.a.a.h.e<LzyResponse<Void>> e) {
                        com.dialog.lemondialog.a_2.c("绑定失败", e.d().getMessage())
                                .a(new b_2[]{new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                    @Override
                                    public void a(g dialog, d lemonDialog, b_2 button) {
                                        dialog.a(null);
                                    }
                                })})
                                .a(ComplementMemberActivity.this);
                    }
                });
    }

    private void finishWithResult(String phone) {
        Intent intent = new Intent();
        // A null or empty phone leaves out the phone extra, so the caller can tell a skip from a
        // bind by its absence.
        if (phone != null && phone.length() > 0) {
            intent.putExtra("phone", phone);
        }
        intent.putExtra("userId", userId);
        intent.putExtra("name", name);
        setResult(RESULT_OK, intent);
        codeTimer.cancel();
        finish();
    }

    //发送验证码
    private void sendVerifyCode() {
        String phone = phoneEdit.getText().toString();
        if (phone != null) {
            // The number is checked locally with PhoneUtils before any request. An invalid number
            // only shows a toast.
            if (PhoneUtils.isValidPhone(phone)) {    //验证手机号有效性
                //盐值+手机号生成签名
                String signStr = "SIGN_SALT_PLACEHOLDER" + phone;
                // The signature is computed over the fixed prefix joined with the phone, so it
                // differs per number. The phone and the signature are sent together.
                String sign = SignUtils.sign(signStr);
                com.a.a.a_2.<LzyResponse<Void>>a(ApiUrls.SEND_VERIFY_CODE)
                        .params("phone", phone)
                        .params("sign", sign)
                        .execute(new ResponseCallback<LzyResponse<Void>>(this, "发送验证码...") {
                    @Override
                    public void a(com.a.a.h.e<LzyResponse<Void>> e) {
                        //开始计时器
                        codeTimer.start();
                        // Disabled here and re-enabled only in the timer's onFinish, so a second
                        // send cannot be requested during the countdown.
                        getCodeView.setEnabled(false);
                        Toast.makeText(ComplementMemberActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void b(com.a.a.h.e<LzyResponse<Void>> e) {
                        com.dialog.lemondialog.a_2.c("发送验证码失败", e.d().getMessage())
                                .a(new b_2[]{new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                    @Override
                                    public void a(g dialog, d lemonDialog, b_2 button) {
                                        dialog.a(null);
                                    }
                                })})
                                .a(ComplementMemberActivity.this);
                    }
                });
            } else {
                Toast.makeText(this, "请填入有效手机号", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_complement_member;
    }

    /**
     * An inner class so it can update getCodeView directly. Its callbacks run only while started
     * and stop after cancel().
     */
    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {  //单位是毫秒
            super(millisInFuture, countDownInterval);  //millisInFuture为总时间，countDownInterval为间隔
        }
        @Override
        public void onFinish() {
            //倒计时完的处理
            getCodeView.setTextColor(getResources().getColor(R.color.color_title));
            // After the countdown ends, the button shows "重新发送" and is enabled again, allowing
            // another send.
            getCodeView.setText("重新发送");
            getCodeView.setEnabled(true);
        }


        @Override
        public void onTick(long millisUntilFinished) {     //millisUntilFinished为剩余毫秒
            // Integer division of the remaining milliseconds: for example, 45300 ms shows "45".
            getCodeView.setText(""+millisUntilFinished/1000);
            getCodeView.setTextColor(getResources().getColor(R.color.color_title));
        }
    }
}
