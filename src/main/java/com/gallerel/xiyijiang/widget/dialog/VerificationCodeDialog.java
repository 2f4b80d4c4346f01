/*
 * Asks for a phone number and a code, then binds that phone to the stored user and merchant ids
 * through three chained OkGo requests. The send button requests a code. On success it starts a
 * 60-second TimeCount that disables the button and counts down on it. The confirm button checks
 * the code, and only if the server accepts it does bindPhone run. On success, bindPhone hands the
 * phone to OnPassClickListener and closes the dialog. Every failure shows a separate error message
 * dialog built from the response. This dialog stays open with its fields intact, so the user can
 * try again.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerel.xiyijiang.R;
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

public class VerificationCodeDialog extends Dialog {

    /**
     * Kept as an Activity because DialogCallback and DialogUtils are given it. Both constructors
     * cast the context, so a non-Activity context throws ClassCastException at construction.
     */
    private Activity activity;

    private TextView tv_sendCode;
    /**
     * Created in init, so it exists only once onCreate has run.
     */
    private TimeCount time;

    /**
     * Both ids are sent with the bind request. The one-argument constructor leaves them null.
     */
    private String userId;
    private String merchantId;

    private OnDismissClickListener onDismissClickListener;
    /**
     * Optional. When it is null, a successful binding just dismisses the dialog.
     */
    private OnPassClickListener onPassClickListener;

    public VerificationCodeDialog(Context context) {
        super(context);
        this.activity = (Activity) context;
    }

    public VerificationCodeDialog(Context context, int theme, String userId, String merchantId) {
        super(context, theme);
        this.activity = (Activity) context;
        this.userId = userId;
        this.merchantId = merchantId;
    }

    public void setOnDismissClickListener(OnDismissClickListener onClickListener) {
        this.onDismissClickListener = onClickListener;
    }

    public void setOnPassClickListener(OnPassClickListener onClickListener) {
        this.onPassClickListener = onClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_verificationcode);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);//设置窗口背景透明

        init();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // cancel stops further ticks, and calling onFinish directly restores the resend label and
        // re-enables the button. A later show of this same dialog then finds the send button
        // usable instead of stuck mid-count.
        time.cancel();
        time.onFinish();
    }

    private void init() {
        final EditText edit_phone = (EditText) findViewById(R.id.edit_phone);
        final EditText edit_code = (EditText) findViewById(R.id.edit_code);
        tv_sendCode = (TextView) findViewById(R.id.tv_sendCode);
        TextView tvBackPay = (TextView) findViewById(R.id.tv_back_pay);
        TextView tvCredLine = (TextView) findViewById(R.id.tv_credline);
        // One minute in total with a tick each second. The button shows whole seconds left, as
        // traced in onTick.
        time = new TimeCount(60000, 1000);

        tv_sendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = edit_phone.getText().toString();
                if (phone != null) {
                    // Only numbers that RegexUtils.isMobile accepts are sent; any other input just
                    // gets a toast.
                    if (RegexUtils.isMobile(phone)) {
                        // The sign parameter is the MD5Utils digest of a fixed prefix joined with
                        // the phone. It is computed per request, so it changes with the number.
                        OkGo.<LzyResponse<Void>>get(Urls.URL_sendCheckCode)
                                .params("phone", phone)
                                .params("sign", MD5Utils.encode("YOUR_SIGN_SALT" + phone))
                                .execute(new DialogCallback<LzyResponse<Void>>(activity, "发送验证码...") {
                                    @Override
                                    public void onSuccess(Response<LzyResponse<Void>> response) {
                                        // The button is disabled only after the server confirms
                                        // sending, so a failed request leaves it clickable for a
                                        // retry. TimeCount re-enables it after the minute.
                                        time.start();
                                        tv_sendCode.setEnabled(false);
                                        Toast.makeText(getContext(), "发送成功", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onError(Response<LzyResponse<Void>> response) {
                                        // Both buttons of the error dialog only close that dialog.
                                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                                        DialogUtils.showMessageDialog(
                                                activity,
                                                R.mipmap.img_error,
                                                "发送验证码失败",
                                                httpErrorException.getInfo(),
                                                "关闭",
                                                new DialogUtils.MyDialogInterface() {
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
                        Toast.makeText(getContext(), "请填入有效手机号", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        tvBackPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        tvCredLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String phone = edit_phone.getText().toString();
                final String code = edit_code.getText().toString();
                // The code is checked before the phone, so when both are empty the code prompt
                // appears. Here the phone only has to be non-empty; it is not checked with
                // RegexUtils.
                if (code != null && code.length() > 0) {
                    if (phone != null && phone.length() > 0) {
                        OkGo.<LzyResponse<Void>>post(Urls.URL_checkCode)
                                .params("phone", phone)
                                .params("code", code)
                                .execute(new DialogCallback<LzyResponse<Void>>(activity, "检验验证码...") {
                                    @Override
                                    public void onSuccess(Response<LzyResponse<Void>> response) {
                                        // Uses the phone captured when confirm was pressed, not
                                        // the field's current text, which may have changed while
                                        // the check ran.
                                        bindPhone(phone);
                                    }

                                    @Override
                                    public void onError(Response<LzyResponse<Void>> response) {
                                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                                        DialogUtils.showMessageDialog(
                                                activity,
                                                R.mipmap.img_error,
                                                "检验验证码失败",
                                                httpErrorException.getInfo(),
                                                "关闭",
                                                new DialogUtils.MyDialogInterface() {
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
                        Toast.makeText(getContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), "请输入有效验证码", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //其他区域不能点击(可以将false 变成true ,true 表示其他区域可以点击)
        setCancelable(false);
    }

    /**
     * Drives the send button while waiting. Each tick writes the whole seconds left, and finishing
     * restores a clickable resend label. It touches tv_sendCode, so it must run only after init
     * has found that view.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            tv_sendCode.setTextColor(getContext().getResources().getColor(R.color.color_title));
            tv_sendCode.setText("重新发送");
            tv_sendCode.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder: 45900 ms left shows 45, and 999 ms left shows
            // 0.
            tv_sendCode.setText("" + millisUntilFinished / 1000);
            tv_sendCode.setTextColor(getContext().getResources().getColor(R.color.color_title));
        }

    }

    /**
     * Third step, reached only after the code check succeeds. It posts the phone together with the
     * ids stored at construction.
     */
    private void bindPhone(final String phone) {
        OkGo.<LzyResponse<Void>>post("https://api.laundry.example/acc/soa/appApi/setUserInfo")
                .params("phone", phone)
                .params("userId", userId)
                .params("originalMid", merchantId)
                .execute(new DialogCallback<LzyResponse<Void>>(activity, "绑定手机号...") {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        if (onPassClickListener != null) {
                            // The listener runs before dismiss, so it receives the phone while the
                            // dialog is still showing.
                            onPassClickListener.pass(phone);
                        }
                        dismiss();
                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(
                                activity,
                                R.mipmap.img_error,
                                "绑定失败",
                                httpErrorException.getInfo(),
                                "关闭",
                                new DialogUtils.MyDialogInterface() {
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

    public interface OnDismissClickListener {
        void dismss();
    }

    /**
     * For callers that need the phone number once binding succeeds.
     */
    public interface OnPassClickListener {
        void pass(String phone);
    }
}
