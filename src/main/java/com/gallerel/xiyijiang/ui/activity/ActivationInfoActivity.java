/*
 * Collects the responsible person's name, phone and store name, plus an SMS verification code, for
 * an activation code handed over by the previous screen, then posts them to activate the software.
 * The ActivationInfo extra read in initData pre-fills the inputs and supplies the activation code
 * that both requests send. Tapping the send-code label posts the phone and activation code. On
 * success the shared TimeCount runs a 60-second countdown with the label disabled. Tapping confirm
 * validates the inputs and posts the activation; a non-null result opens ActivationSuccessActivity
 * and closes this screen, and anything else shows an error dialog.
 */
package com.gallerel.xiyijiang.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.response.ActivationInfo;
import com.gallerel.xiyijiang.bean.response.ActivationResult;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.RegexUtils;
import com.gallerel.xiyijiang.widget.ClearEditText;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 软件激活（填写信息）
 */
public class ActivationInfoActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Acts as the send-code button; TimeCount and dialogCallback drive its text and enabled state.
     */
    private TextView tv_sendCode;
    /**
     * Created in initUI but started only after a successful send; cancelled in onDestroy so later
     * ticks do not touch this screen's views.
     */
    private TimeCount time;
    private ClearEditText edt_phone;
    private ClearEditText edt_name;
    private ClearEditText edt_store_name;
    private ClearEditText et_code;
    private Button btn_sure;
    /**
     * Comes from the intent extra; its activate code is reused by both setSMS and
     * finishSoftActivition.
     */
    private ActivationInfo activationInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (time != null) {
            // Stops pending onTick/onFinish callbacks from updating tv_sendCode after the screen
            // is gone.
            time.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_activation_info;
    }

    @Override
    public void initUI() {
        mToolbar.setTitle("软件激活");
        // A total of 60000 ms with a 1000 ms interval gives one tick per second for a minute.
        time = new TimeCount(60000, 1000);
        edt_name = (ClearEditText) findViewById(R.id.edt_name);
        edt_store_name = (ClearEditText) findViewById(R.id.edt_store_name);
        tv_sendCode = (TextView) findViewById(R.id.tv_sendCode);
        et_code = (ClearEditText) findViewById(R.id.et_code);
        edt_phone = (ClearEditText) findViewById(R.id.edt_phone);
        btn_sure = (Button) findViewById(R.id.btn_sure);
        // tv_sendCode gets its listener in initData, after the extra is read.
        btn_sure.setOnClickListener(this);
    }

    @Override
    public void initData() {
        tv_sendCode.setOnClickListener(this);
        // Each field is copied only when non-null, so a missing value leaves that input as the
        // layout defines it.
        activationInfo = (ActivationInfo) getIntent().getSerializableExtra("activationInfo");
        if (activationInfo.getAgentUserName() != null) {
            edt_name.setText(activationInfo.getAgentUserName());
        }
        if (activationInfo.getAgentUserPhone() != null) {
            edt_phone.setText(activationInfo.getAgentUserPhone());
        }
        if (activationInfo.getShopName() != null) {
            edt_store_name.setText(activationInfo.getShopName());
        }
    }

    @Override
    public void onClick(View v) {
        // Shared by both branches and read fresh on every click, so edits after sending a code are
        // picked up.
        String phone;
        switch (v.getId()) {
            // Checks run in the order phone, code, name, store name; the first failure shows its
            // toast and returns, so only one message appears per tap.
            case R.id.btn_sure:
                phone = edt_phone.getText().toString();
                if (!RegexUtils.isMobile(phone)) {
                    Toast.makeText(this, "请输入负责人正确手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                String code = et_code.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                String name = edt_name.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(this, "请输入负责人姓名", Toast.LENGTH_SHORT).show();
                    return;
                }
                String store_name = edt_store_name.getText().toString();
                if (TextUtils.isEmpty(store_name)) {
                    Toast.makeText(this, "请输入店铺名称", Toast.LENGTH_SHORT).show();
                    return;
                }
                finishSoftActivition(phone,name,store_name,code);
                break;
            // Only the phone is checked here; the activation code comes from the extra, not from
            // an input.
            case R.id.tv_sendCode:
                phone = edt_phone.getText().toString();
                if (!RegexUtils.isMobile(phone)) {
                    Toast.makeText(this, "请输入负责人正确手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                setSMS(phone,activationInfo.getActivateCode());
                break;
        }
    }

    //发送验证码
    private void setSMS(String phone, String activifyCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
            jsonObject.put("activateCode", activifyCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request is tagged with this activity, and its result goes to the shared
        // dialogCallback field.
        PostRequest<LzyResponse<Void>> postRequest = OkGo.<LzyResponse<Void>>post("https://gw.laundry.example/merchant/acc/soa/cdk/sendVerifyCode").tag(this);
        postRequest.upJson(jsonObject).execute(dialogCallback);
    }
    //激活软件
    private void finishSoftActivition(String phone, String name, String store_name, String code) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
            jsonObject.put("verifyCode", code);
            jsonObject.put("name", name);
            jsonObject.put("shopName", store_name);
            // Sent alongside the typed values so the server can tie the verification code to the
            // same activation code used in setSMS.
            jsonObject.put("activateCode", activationInfo.getActivateCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PostRequest<LzyResponse<ActivationResult>> postRequest = OkGo.<LzyResponse<ActivationResult>>post("https://gw.laundry.example/merchant/acc/soa/cdk/activate");
        postRequest.upJson(jsonObject).execute(new DialogCallback<LzyResponse<ActivationResult>>(this,"激活软件...") {
            @Override
            public void onSuccess(Response<LzyResponse<ActivationResult>> response) {
                // A response whose data is null counts as a failed activation and falls to the
                // dialog below.
                ActivationResult activationResult = response.body().data;
                if (activationResult != null){
                    Intent intent = new Intent(ActivationInfoActivity.this,ActivationSuccessActivity.class);
                    intent.putExtra("activationResult",activationResult);
                    startActivity(intent);
                    // Finishing means Back from the success screen does not return to this form.
                    finish();
                }else{
                    DialogUtils.showMessageDialog(ActivationInfoActivity.this, R.mipmap.img_error, "激活失败", "", "关闭", new DialogUtils.MyDialogInterface() {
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

            @Override
            public void onError(Response<LzyResponse<ActivationResult>> response) {
                // Network and server errors are turned into an HttpErrorException, whose info
                // becomes the dialog title.
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(ActivationInfoActivity.this, R.mipmap.img_error, httpErrorException.getInfo(), "", "关闭", new DialogUtils.MyDialogInterface() {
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
     * Built as a field initializer with this activity, so one instance handles every send-code
     * request.
     */
    DialogCallback<LzyResponse<Void>> dialogCallback = new DialogCallback<LzyResponse<Void>>(this,"发送验证码..."){
        @Override
        public void onSuccess(Response<LzyResponse<Void>> response) {
            // The countdown starts and the label is disabled only after the server accepts the
            // send, so a failed send leaves the label clickable.
            time.start();
            tv_sendCode.setEnabled(false);
            Toast.makeText(ActivationInfoActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(Response<LzyResponse<Void>> response) {
            HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
            DialogUtils.showMessageDialog(ActivationInfoActivity.this, R.mipmap.img_error, httpErrorException.getInfo(), "", "关闭", new DialogUtils.MyDialogInterface() {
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

    /**
     * A non-static inner class, so it can reach tv_sendCode and getResources of the enclosing
     * activity.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // When the minute ends the label reads "重新发送" and becomes clickable again for another
            // request.
            tv_sendCode.setTextColor(getResources().getColor(R.color.white));
            tv_sendCode.setText("重新发送");
            tv_sendCode.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Whole seconds left are shown, truncated; for example, 45300 ms remaining gives 45300
            // / 1000 = 45 and the label reads "45s".
            tv_sendCode.setText(millisUntilFinished / 1000 + "s");
            tv_sendCode.setTextColor(getResources().getColor(R.color.white));
        }
    }

}
