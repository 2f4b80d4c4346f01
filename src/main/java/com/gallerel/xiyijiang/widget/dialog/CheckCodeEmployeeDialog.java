/*
 * Runs a phone-number check: the user's number, locked if one was passed in, is looked up as an
 * employee, an SMS code is sent, and a second request verifies the typed code. Tapping send goes
 * from the click handler to getEmployeeByPhone, then setSMS, then the 60-second TimeCount, which
 * keeps the send label disabled until it finishes. The lookup stores workerId, _id and idPhone on
 * the dialog. The confirm handler later reads them and passes _id to OnPassClickListener only if
 * the confirmed number equals idPhone. isCommonSMS, read when the code is sent, picks one of two
 * SMS endpoints and HTTP methods.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.bean.EmployeeBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.IdBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.MD5Utils;
import com.gallerel.xiyijiang.utils.RegexUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

public class CheckCodeEmployeeDialog extends Dialog {

    private String mPhone;
    private OnDismissClickListener onDismissClickListener;
    private OnPassClickListener onPassClickListener;
    private String hint;
    private Activity activity;
    /**
     * Only the five-argument constructor can set this to true; when true, init shows ll_hint2,
     * otherwise ll_hint2 is GONE.
     */
    private boolean isShow;
    /**
     * Created in init(), which runs from onCreate, so onStop depends on the dialog having been
     * created first.
     */
    private TimeCount time;
    private TextView tv_sendCode;
    private String workerId;
    private String _id;
    /**
     * The phone number that _id and workerId were looked up for. The confirm handler compares it
     * with the number being confirmed, so an id from a lookup for a different number is never
     * passed on.
     */
    private String idPhone;
    /**
     * Read inside setSMS at send time: true posts to URL_sendCommCheckCode, false sends a GET to
     * URL_sendCheckCode.
     */
    private boolean isCommonSMS;

    public void setIsCommonSMS(boolean isCommonSMS) {
        this.isCommonSMS=isCommonSMS;
    }


    /**
     * Leaves mPhone and hint null, so init leaves the phone field editable.
     */
    public CheckCodeEmployeeDialog(Context context) {
        super(context);
        // The context must be an Activity, because the cast throws ClassCastException otherwise;
        // the Activity is what the toasts and the request callbacks are given.
        this.activity = (Activity) context;
    }

    public CheckCodeEmployeeDialog(Context context, int themeResId,String hint,String phone) {
        super(context, themeResId);
        this.activity = (Activity) context;
        this.mPhone=phone;
        this.hint = hint;
        this.isShow = false;
    }

    public CheckCodeEmployeeDialog(Context context, int themeResId, String hint, String phone, boolean isShow) {
        super(context, themeResId);
        this.activity = (Activity) context;
        this.mPhone = phone;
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
        // ColorDrawable(0) is fully transparent, so only the layout's own background shows; the
        // next two lines make the window full width and as tall as its content.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        win.getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        win.getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        init();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // cancel() stops the ticks but does not call onFinish, so onFinish is called directly to
        // restore the resend text and re-enable the send label.
        time.cancel();
        time.onFinish();
    }

    private void init() {
        LinearLayout ll_hint2=(LinearLayout)findViewById(R.id.ll_hint2);
        TextView tv_hint=(TextView) findViewById(R.id.tv_hint);
        final EditText edit_phone = (EditText) findViewById(R.id.edit_phone);
        final EditText edit_code = (EditText) findViewById(R.id.edit_code);
         tv_sendCode = (TextView) findViewById(R.id.tv_sendCode);
        TextView tvBackPay = (TextView) findViewById(R.id.tv_back_pay);
        TextView tvCredLine = (TextView) findViewById(R.id.tv_credline);
        // A supplied number is shown and locked, so the code is sent to and checked against that
        // number only.
        if (mPhone!=null){
            edit_phone.setText(mPhone);
            edit_phone.setEnabled(false);
        }else {
            edit_phone.setEnabled(true);
        }

        tv_hint.setText(hint);
        if (isShow){
            ll_hint2.setVisibility(View.VISIBLE);
        }else {
            ll_hint2.setVisibility(View.GONE);
        }
        // 60000 ms total with a 1000 ms interval gives one label update per second over one
        // minute.
        time = new TimeCount(60000, 1000);
        tv_sendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String phone = edit_phone.getText().toString();
                // An invalid number only shows a toast, and no lookup or SMS request is made.
                if (RegexUtils.isMobile(edit_phone.getText().toString())) {
                    getEmployeeByPhone(phone);

                } else {
                    Toast.makeText(activity, "请输入正确手机号", Toast.LENGTH_SHORT).show();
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
                String code = edit_code.getText().toString();
                // An empty code shows a toast and no request is made.
                if (code!=null&&code.length()>0){

                    OkGo.<LzyResponse<Void>>post(Urls.URL_checkCode)
                            .params("phone",phone)
                            .params("code",code)
                            .execute(new DialogCallback<LzyResponse<Void>>(activity,"检验验证码...") {
                                @Override
                                public void onSuccess(Response<LzyResponse<Void>> response) {
                                    // Both dismiss and the callback depend on a pass listener:
                                    // without one, a successful check leaves the dialog open.
                                    if (onPassClickListener!=null){
                                        dismiss();
                                        // _id comes from the last successful employee lookup and
                                        // is null if no lookup has succeeded for this phone.
                                        onPassClickListener.pass(phone.equals(idPhone) ? _id : null);
                                    }

                                }

                                @Override
                                public void onError(Response<LzyResponse<Void>> response) {
                                    HttpErrorException exception = HttpExceptionUtils.getHttpErrorException(response);
                                    DialogUtils.showMessageDialog(activity, R.mipmap.img_error,
                                            exception.getInfo(), "", "关闭", new DialogUtils.MyDialogInterface() {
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
                }else {
                    Toast.makeText(getContext(),"请输入有效验证码",Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Back presses do not close the dialog; tvBackPay or a successful check with a listener
        // set are the ways out.
        setCancelable(false);
    }
    /**
     *
     * 网络请求
     */
    private void getEmployeeByPhone(final String phone) {
        // The request is tagged with this dialog. The sign is the MD5 of a fixed prefix plus the
        // phone, and setSMS builds the same value.
        OkGo.<LzyResponse<EmployeeBean>>post(Urls.URL_getEmployeeByPhone).tag(this)
                .params("phone", phone)
                .params("sign",MD5Utils.encode("SIGN_SALT_PLACEHOLDER" + phone))
                .execute(new DialogCallback<LzyResponse<EmployeeBean>>(activity) {

                    @Override
                    public void onSuccess(Response<LzyResponse<EmployeeBean>> response) {
                        EmployeeBean data = response.body().getData();

                        // These fields are set before setSMS is called, so a later confirm can
                        // match idPhone against the number it checks.
                        workerId = data.getWorkerId().get$oid();
                        IdBean merchantId = data.getMerchantId();
                        _id = data.get_id().get$oid();
                        idPhone = phone;
                        // An employee without merchantId is sent with its pMid and a null
                        // merchantId; otherwise the merchantId is sent and pMid is null.
                        if (merchantId==null){
                            String pMid = data.getpMid().get$oid();
                            setSMS(phone,pMid,null,data.getWorkerId().get$oid());
                        }else {
                            String merchant = data.getMerchantId().get$oid();
                            setSMS(phone,null,merchant,data.getWorkerId().get$oid());
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<EmployeeBean>> response) {
                        HttpErrorException exception = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(activity, R.mipmap.img_error,
                                exception.getInfo(), "", "关闭", new DialogUtils.MyDialogInterface() {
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

    private void setSMS(String phone, String pMid,String merchantId,String workerId) {
        // On success the countdown starts and the send label is disabled; TimeCount.onFinish
        // re-enables it.
        DialogCallback<LzyResponse<Void>> dialogCallback = new DialogCallback<LzyResponse<Void>>(activity, "发送验证码...") {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                time.start();
                tv_sendCode.setEnabled(false);
                Toast.makeText(getContext(), "发送成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Response<LzyResponse<Void>> response) {
                HttpErrorException exception = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(activity, R.mipmap.img_error,
                        exception.getInfo(), "", "关闭", new DialogUtils.MyDialogInterface() {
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
        };
        // Parameters shared by both endpoints; merchantId is added to each request on its own.
        HttpParams httpParams = new HttpParams();
        httpParams.put("pMid",pMid);
        httpParams.put("employeeId",workerId);
        httpParams.put("phone",phone);
        httpParams.put("sign",MD5Utils.encode("SIGN_SALT_PLACEHOLDER" + phone));
        // Same parameters and callback either way; only the URL and the HTTP method differ.
        if (isCommonSMS){
            OkGo.<LzyResponse<Void>>post(Urls.URL_sendCommCheckCode)
                    .params("merchantId",merchantId)
                    .params(httpParams)
                    .execute(dialogCallback);
        }else {
            OkGo.<LzyResponse<Void>>get(Urls.URL_sendCheckCode)
                    .params("merchantId",merchantId)
                    .params(httpParams)
                    .execute(dialogCallback);
        }

    }


    //倒计时
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Also called directly from onStop, so the label is reset even when the timer was
            // cancelled early.
            tv_sendCode.setTextColor(getContext().getResources().getColor(R.color.color_title));
            tv_sendCode.setText("重新发送");
            tv_sendCode.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Whole seconds, rounded down: 59999 ms left shows "59s".
            tv_sendCode.setText(millisUntilFinished / 1000 + "s");
            tv_sendCode.setTextColor(getContext().getResources().getColor(R.color.color_title));
        }
    }
    public interface OnDismissClickListener {
        void dismss();
    }

    /**
     * pass gets the employee _id from the matching lookup, or null when there was no lookup for
     * the confirmed number.
     */
    public  interface OnPassClickListener {
        void pass(String id);
    }
}
