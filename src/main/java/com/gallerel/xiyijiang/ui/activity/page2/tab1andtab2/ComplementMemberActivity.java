/*
 * Lets staff attach a verified mobile number to a member and hands the outcome back to the screen
 * that started it. initData reads the member and merchant extras from the launching Intent.
 * sendCode asks the server for an SMS code and starts a 60-second countdown on the get-code view.
 * verifyCode checks the code and, only on success, chains into bindPhone, which saves the phone to
 * the member. Both a completed bind and a skip finish through skipActivity with RESULT_OK, so the
 * caller tells them apart by whether a "phone" extra is present.
 */
package com.gallerel.xiyijiang.ui.activity.page2.tab1andtab2;

import android.app.Dialog;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

/**
 *
 * 功  能：补全会员信息
 *
 */
public class ComplementMemberActivity extends BaseActivity {

    private EditText complement_et_phone;
    private TextView complement_tv_getcode;
    private EditText complement_et_code;
    private Button complement_btn_verify_ok;
    private TextView complement_btn_skip;
    /**
     * Countdown that keeps the get-code view disabled after a successful send; it is built once in
     * initUI and reused for every send.
     */
    private TimeCount time;
    /**
     * merchantId, mUserId and mName come from the launching Intent and are echoed back unchanged
     * in the result Intent.
     */
    private String merchantId;
    /**
     * The member's id, sent as userId when binding, so the phone is attached to the member rather
     * than to the logged-in account.
     */
    private String mUserId;
    private String mName;
    private String mOrderId;
    private int mDeliverType;
    private int mIsImmediatelyPay;	// 立即支付

    @Override
    public int getLayoutId() {
        return R.layout.activity_complement_member;
    }

    @Override
    public void initUI() {
        complement_et_phone = (EditText) findViewById(R.id.complement_et_phone);
        complement_tv_getcode = (TextView) findViewById(R.id.complement_tv_getcode);
        complement_et_code = (EditText) findViewById(R.id.complement_et_code);
        complement_btn_verify_ok = (Button) findViewById(R.id.complement_btn_verify_ok);
        complement_btn_skip = (TextView) findViewById(R.id.complement_btn_skip);

        // 60000 ms in total with a tick every 1000 ms; onTick shows whole seconds, so 45300 ms
        // remaining displays "45".
        time = new TimeCount(60000, 1000);

        //发送验证码
        complement_tv_getcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCode();
            }
        });

        //验证验证码
        complement_btn_verify_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyCode();
            }
        });

        // Skipping passes an empty phone, so the result Intent carries no "phone" extra but still
        // returns RESULT_OK.
        complement_btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳过
                skipActivity("");
            }
        });

    }

    @Override
    public void initData() {
        setToolBarTitle("补全会员信息");

        // Missing string extras come back as null, and the two int extras default to 0.
        merchantId = getIntent().getStringExtra("merchantId");
        mUserId = getIntent().getStringExtra("userId");
        mName = getIntent().getStringExtra("name");
        mOrderId = getIntent().getStringExtra("orderId");
        mDeliverType = getIntent().getIntExtra("deliverType", 0);
        mIsImmediatelyPay = getIntent().getIntExtra("isImmediatelyPay", 0);
    }

    /**
     * @Description 验证验证码
     */
    private void verifyCode() {
        // The code is checked before the phone, so if both fields are empty only the code prompt
        // is shown.
        final String phone = complement_et_phone.getText().toString();
        String code = complement_et_code.getText().toString();

        if (null == code || code.length() <= 0) {
            Toast.makeText(this, "请输入有效验证码", Toast.LENGTH_SHORT).show();
            return;
        }

        if (null == phone || phone.length() <= 0) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }

        // The server check must succeed before anything is bound; the captured final phone means
        // the number bound is the one that was checked, even if the field is edited while the
        // request runs.
        OkGo.<LzyResponse<Void>>post(Urls.URL_checkCode)
                .params("phone", phone)
                .params("code", code)
                .execute(new DialogCallback<LzyResponse<Void>>(this, "检验验证码...") {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        //绑定手机号
                        bindPhone(phone);
                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        // Any failure, network or server-side, ends in a dialog whose two buttons
                        // both only dismiss it, leaving the fields as typed for a retry.
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(ComplementMemberActivity.this, R.mipmap.img_error, "检验验证码失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
     * 绑定手机号
     * @param phone
     */
    private void bindPhone(final String phone) {
        // Posts the phone, the member's userId and merchantId as originalMid; it is reached only
        // from a successful code check.
        OkGo.<LzyResponse<Void>>post("https://api.washshop.example/xyjacc/soa/appApi/setUserInfo")
                .params("phone", phone)
                .params("userId", mUserId)//这里userId传会员的userId
                .params("originalMid", merchantId)
                .execute(new DialogCallback<LzyResponse<Void>>(this, "绑定手机号...") {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        //返回绑定结果
                        skipActivity(phone);
                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(ComplementMemberActivity.this, R.mipmap.img_error, "绑定失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
     * 返回绑定手机号结果
     * @param phone
     */
    private void skipActivity(String phone) {
        Intent intent = new Intent();
        // An empty or null phone is left out rather than stored as an empty extra, which is how a
        // skip is recognised.
        if (null != phone && phone.length() > 0) {
            intent.putExtra("phone", phone);
        }
        intent.putExtra("userId", mUserId);
        intent.putExtra("name", mName);
        intent.putExtra("merchantId", merchantId);
        // The result must be set before finish, otherwise the caller receives RESULT_CANCELED with
        // no data.
        setResult(RESULT_OK, intent);

        finish();
    }

    /**
     * @Description 发送验证码
     */
    private void sendCode() {
        final String phone = complement_et_phone.getText().toString();

        // The phone must pass RegexUtils.isMobile before any request is made; otherwise only a
        // toast is shown.
        if (phone != null) {
            if (RegexUtils.isMobile(phone)) {
                OkGo.<LzyResponse<Void>>get(Urls.URL_sendCheckCode)
                        .params("phone", phone)
                        .params("sign", MD5Utils.encode("SIGN_SALT_PLACEHOLDER" + phone))
                        .execute(new DialogCallback<LzyResponse<Void>>(this, "发送验证码...") {
                            @Override
                            public void onSuccess(Response<LzyResponse<Void>> response) {
                                // The countdown starts and the view is disabled only after the
                                // server accepts the send; on error the view stays enabled so the
                                // user can try again.
                                time.start();
                                complement_tv_getcode.setEnabled(false);
                                Toast.makeText(ComplementMemberActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(Response<LzyResponse<Void>> response) {
                                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                                DialogUtils.showMessageDialog(ComplementMemberActivity.this, R.mipmap.img_error, "发送验证码失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
                Toast.makeText(this, "请填入有效手机号", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from touching views after the activity is destroyed.
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }

    /**
     * An inner class rather than a static one, so the callbacks can reach complement_tv_getcode
     * and the activity's resources.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }
        @Override
        public void onFinish() {
            // When time runs out, the view is re-enabled with resend text so a new code can be
            // requested.
            complement_tv_getcode.setTextColor(getResources().getColor(R.color.color_title));
            complement_tv_getcode.setText("重新发送");
            complement_tv_getcode.setEnabled(true);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            complement_tv_getcode.setText(millisUntilFinished / 1000 + "");

            complement_tv_getcode.setTextColor(getResources().getColor(R.color.color_title));
        }
    }
}
