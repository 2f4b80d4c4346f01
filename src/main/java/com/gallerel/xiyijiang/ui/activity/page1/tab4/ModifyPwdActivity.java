/*
 * Verifies the user's current password before letting them set a new one. initData builds a single
 * AutoKeyboardUtil for the old-password field, and its completion runs the same checkOldPwd call
 * as the submit button. checkOldPwd posts the stored employeeId and the encoded password. On
 * success it opens ModifyNewPwdActivity with the typed password in "oldpwd"; on failure it shows
 * the server's message. A forgot-password link opens PhoneForgetPwdActivity with whatever has been
 * typed so far.
 */
package com.gallerel.xiyijiang.ui.activity.page1.tab4;

import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.utils.AutoKeyboardUtil;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.MD5Utils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.OkLogger;

/**
 * 功能：修改密码
 */
public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_forgetPwd;
    private TextView tv_submit_pwd;
    private EditText edit_oldpwd;
    /**
     * Read from SPUtils in initData with "" as the default, and sent as workerId in checkOldPwd.
     */
    private String employeeId;
    private AutoKeyboardUtil autoKeyboardUtil;

    @Override
    public int getLayoutId() {
        return R.layout.activity_modify_pwd;
    }

    @Override
    public void initUI() {
        setToolBarTitle("修改密码");
        edit_oldpwd = findViewById(R.id.edit_oldpwd);
        tv_submit_pwd = findViewById(R.id.tv_submit_pwd);
        tv_forgetPwd = findViewById(R.id.tv_forgetPwd);
    }

    @Override
    public void initData() {
        employeeId= (String) SPUtils.get(this,"employeeId","");
        tv_forgetPwd.setOnClickListener(this);
        tv_submit_pwd.setOnClickListener(this);
        // Here isContiune never limits length and isNext reports completion at six or more
        // characters, so onSuccess can run checkOldPwd straight from the keyboard.
        autoKeyboardUtil = new AutoKeyboardUtil(ModifyPwdActivity.this, edit_oldpwd, true) {
            @Override
            public boolean isContiune(int length) {
                OkLogger.i("length--->" + length);
                return true;
            }

            @Override
            public boolean isNext(int length) {
                if (length >= 6) {
                    return true;
                }
                return false;
            }

            @Override
            public void onSuccess(String data) {
                checkOldPwd();
            }
        };

        edit_oldpwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String oldpwd = s.toString();
                // Submit is enabled from six characters up, matching isNext; there is no upper
                // bound here.
                if (oldpwd.length() >= 6) {
                    tv_submit_pwd.setEnabled(true);
                } else {
                    tv_submit_pwd.setEnabled(false);
                }
            }
        });

        edit_oldpwd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                edit_oldpwd.setFocusable(true);
                edit_oldpwd.setFocusableInTouchMode(true);
                edit_oldpwd.requestFocus();
                // Re-applied on each touch so only the custom keyboard shown below appears.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                //显示editview 密码 ，获取当前editview的InputType
                int inputType = edit_oldpwd.getInputType();
                //先设置密码类型为普通类型（不显示密码为普通文字）
                edit_oldpwd.setInputType(InputType.TYPE_NULL);
                //把原来的密码类型设置
                edit_oldpwd.setInputType(inputType);

                edit_oldpwd.setSelection(edit_oldpwd.getText().toString().length());
                // Shows the single helper created in initData instead of building a new one per
                // touch.
                autoKeyboardUtil.showKeyboard();
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit_pwd:
                checkOldPwd();
                break;
            case R.id.tv_forgetPwd:
                Intent intent = new Intent(ModifyPwdActivity.this, PhoneForgetPwdActivity.class);
                // Passes the text typed so far, which may be empty or shorter than six characters.
                intent.putExtra("oldpwd",edit_oldpwd.getText().toString());
                startActivity(intent);
                break;
        }
    }

    private void checkOldPwd() {
        // Final so the success callback can forward the plain typed text; the server receives only
        // the encoded form.
        final String oldpwd = edit_oldpwd.getText().toString();

        // 密码MD5加密
        String encode = MD5Utils.encode(oldpwd);
        OkGo.<LzyResponse<Void>>post(Urls.URL_checkOldPwd).tag(this)
                .params("workerId", employeeId)
                .params("pwd", encode)
                .execute(new DialogCallback<LzyResponse<Void>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        // The started screen gets no workerId extra, so it will update the stored
                        // employeeId's password and log out afterwards. This screen is not
                        // finished and stays underneath.
                        Intent intent = new Intent(ModifyPwdActivity.this, ModifyNewPwdActivity.class);
                        intent.putExtra("oldpwd",oldpwd);
                        startActivity(intent);
                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        HttpErrorException error = HttpExceptionUtils.getHttpErrorException(response);

                        DialogUtils.showMessageDialog(ModifyPwdActivity.this,R.mipmap.img_error, "错误", error.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back hides the custom keyboard first if it is visible, and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && autoKeyboardUtil != null && autoKeyboardUtil.getmKeyboardView().getVisibility() == View.VISIBLE) {
            autoKeyboardUtil.getmKeyboardView().setVisibility(View.GONE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
