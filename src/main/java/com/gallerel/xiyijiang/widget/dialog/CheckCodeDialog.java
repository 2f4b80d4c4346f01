/*
 * Verifies a phone number by text message. A send button asks the server to send a code, then
 * counts down 60 seconds before it can be used again. A confirm button posts the phone and the
 * entered code, and on success passes the phone to an OnPassClickListener. A given phone is filled
 * in and locked; otherwise the user types one. Network errors from either request appear in a
 * separate message dialog from DialogUtils. The timer in the time field is created in init and is
 * cancelled when the window detaches.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class CheckCodeDialog extends Dialog {
    private Activity activity;
    private TimeCount time;
    private OnDismissClickListener onDismissClickListener;
    private OnPassClickListener onPassClickListener;
    private TextView tv_sendCode;
    private String mPhone;
    private String hint;
    private boolean isShow;

    /**
     * Every constructor casts the context to Activity, so a non-Activity context throws a
     * ClassCastException; this one leaves hint and phone null, so the phone field stays editable.
     */
    public CheckCodeDialog(Context context) {
        super(context);
        activity = (Activity) context;
    }

    public CheckCodeDialog(Context context, int themeResId, String hint, String phone) {
        super(context, themeResId);
        activity = (Activity) context;
        mPhone = phone;
        this.hint = hint;
        isShow = false;
    }

    /**
     * isShow controls whether the second hint row is visible; the four-argument constructor sets
     * it to false.
     */
    public CheckCodeDialog(Context context, int themeResId, String hint, String phone, boolean isShow) {
        super(context, themeResId);
        activity = (Activity) context;
        mPhone = phone;
        this.hint = hint;
        this.isShow = isShow;
    }

    public void setOnDismissClickListener(OnDismissClickListener onClickListener) {
        onDismissClickListener = onClickListener;
    }

    public void setOnPassClickListener(OnPassClickListener onClickListener) {
        onPassClickListener = onClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window win = getWindow();
        setContentView(R.layout.dialog_checkoutcode);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        win.getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        init();

    }

    /**
     * Cancels the countdown and runs onFinish by hand, so the send button is re-enabled and shows
     * "resend" even if the dialog closed mid-count; time is created in init, so this assumes
     * onCreate has run.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        time.cancel();
        time.onFinish();
    }

    private void init() {
        LinearLayout ll_hint2 = (LinearLayout) findViewById(R.id.ll_hint2);
        TextView tv_hint = (TextView) findViewById(R.id.tv_hint);
        final EditText edit_phone = (EditText) findViewById(R.id.edit_phone);
        final EditText edit_code = (EditText) findViewById(R.id.edit_code);
        tv_sendCode = (TextView) findViewById(R.id.tv_sendCode);
        final TextView tvBackPay = (TextView) findViewById(R.id.tv_back_pay);
        final TextView tvCredLine = (TextView) findViewById(R.id.tv_credline);
        // A non-null phone is shown and locked, so both requests use exactly that number.
        if (mPhone != null) {
            edit_phone.setText(mPhone);
            edit_phone.setEnabled(false);
        } else {
            edit_phone.setEnabled(true);
        }
        tv_hint.setText(hint);
        if (isShow) {
            ll_hint2.setVisibility(View.VISIBLE);
        } else {
            ll_hint2.setVisibility(View.GONE);
        }
        // 60 000 ms in total with one tick per second, so the label counts down from about 60s.
        time = new TimeCount(60000, 1000);
        tv_sendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String phone = edit_phone.getText().toString();
                // The number is checked with RegexUtils.isMobile before any request is made; an
                // invalid one only shows a toast.
                if (!RegexUtils.isMobile(edit_phone.getText().toString())) {
                    Toast.makeText(activity, "请输入正确手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                //获取验证码
                OkGo.<LzyResponse<Void>>get(Urls.URL_sendCheckCode)
                        .params("phone",phone)
                        .params("sign", MD5Utils.encode("YOUR_SIGN_SALT" + phone))
                        .execute(new DialogCallback<LzyResponse<Void>>(activity, "发送验证码...") {
                            @Override
                            public void onSuccess(Response<LzyResponse<Void>> response) {
                                // The countdown starts and the button is disabled only after the
                                // server reports success, so a failed send leaves it usable.
                                time.start();
                                tv_sendCode.setEnabled(false);
                                Toast.makeText(getContext(), "发送成功", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(Response<LzyResponse<Void>> response) {
                                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                                // Shows the server's error info under a fixed "send failed" title;
                                // both buttons of that dialog just close it.
                                DialogUtils.showMessageDialog(activity, R.mipmap.img_error, "发送验证码失败",
                                        httpErrorException.getInfo(),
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
                // The phone sent is whatever the field holds at tap time; it is not checked again
                // against RegexUtils here.
                final String phone = edit_phone.getText().toString();
                String checkCode = edit_code.getText().toString();
                // Only an empty code is rejected locally; whether it is correct is left to the
                // server.
                if (checkCode == null || checkCode.length() <= 0) {
                    Toast.makeText(getContext(), "请输入有效验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                OkGo.<LzyResponse<Void>>post(Urls.URL_checkCode)
                        .params("phone",phone)
                        .params("code",checkCode)
                        .execute(new DialogCallback<LzyResponse<Void>>(activity, "检验验证码...") {
                            @Override
                            public void onSuccess(Response<LzyResponse<Void>> response) {
                                // On success the phone is passed to the listener, but this dialog
                                // is not dismissed, so the listener must close it if needed.
                                if (onPassClickListener != null) {
                                    onPassClickListener.pass(phone);
                                }

                            }

                            @Override
                            public void onError(Response<LzyResponse<Void>> response) {
                                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                                // Here the error info is used as the title, with an empty message
                                // line.
                                DialogUtils.showMessageDialog(activity, R.mipmap.img_error, httpErrorException.getInfo(),
                                        "", "关闭", new DialogUtils.MyDialogInterface() {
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
        });
        // Back presses and outside taps are ignored; the back-pay text is the only way to dismiss
        // without verifying.
        setCancelable(false);
    }


    public interface OnDismissClickListener {
        void dismss();

    }

    public interface OnPassClickListener {
        void pass(String phone);

    }


    /**
     * Inner class so it can update tv_sendCode and call getContext() on the dialog directly.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            tv_sendCode.setTextColor(getContext().getResources().getColor(R.color.color_title));
            tv_sendCode.setText("重新发送");
            tv_sendCode.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Integer division truncates the remaining time, e.g. 45 300 ms left shows "45s".
            tv_sendCode.setText(millisUntilFinished / 1000 + "s");
            tv_sendCode.setTextColor(getContext().getResources().getColor(R.color.color_title));

        }
    }
}
