/*
 * Lets the user choose a new six-digit login password, typed twice on an in-app number keyboard,
 * and sends it to the server. initUI caps both fields at six characters. initData wires up the eye
 * toggles, text watchers that enable submit only when both fields are full, and touch handlers
 * that open a fresh AutoKeyboardUtil for the touched field. On submit, the entries must match and
 * differ from the old password before updatePwd posts the encoded value. After success the screen
 * either just closes, when it was started with a workerId, or clears login state through logout
 * and returns to LoginActivity.
 */
package com.gallerel.xiyijiang.ui.activity.page1.tab4;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.event.FinishEvent;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.ui.activity.LoginActivity;
import com.gallerel.xiyijiang.utils.AutoKeyboardUtil;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.MD5Utils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.widget.NumberKeyBoardView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.OkLogger;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能：设置新密码
 */
public class ModifyNewPwdActivity extends BaseActivity {

    private TextView tv_submit_pwd;
    private EditText  edit_pwd;
    private EditText  edit_confirmpwd;
    private ImageView edit_pwd_eyes;
    private ImageView edit_confirmpwd_eyes;

    /**
     * Eye-toggle states for each field; the touch handlers read them to restore an unmasked
     * display after resetting the input type.
     */
    private boolean iseConfirmpwdVisible = false;
    private boolean isPwdVisible         = false;
    /**
     * Plain old password taken from the "oldpwd" extra; it is only used to reject a new password
     * equal to it.
     */
    private String  oldpwd;
    /**
     * Account id read from SPUtils, sent as the workerId parameter when the intent carries no
     * workerId.
     */
    private String  employeeId;
    private String  workerId;
    /**
     * Replaced on every touch of either field, so it always refers to the keyboard of the field
     * touched last; onKeyDown relies on this to hide the keyboard that is open.
     */
    private AutoKeyboardUtil autoKeyboardUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the system soft keyboard hidden so only the custom number keyboard opened by the
        // touch handlers appears.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_modify_new_pwd;
    }

    @Override
    public void initUI() {
        setToolBarTitle("设置新登录密码");

        tv_submit_pwd = findViewById(R.id.tv_submit_pwd);
        edit_pwd = findViewById(R.id.edit_pwd);
        edit_confirmpwd = findViewById(R.id.edit_confirmpwd);

        // Six is the fixed password length; the watchers, isContiune and isNext all test against
        // the same value, so change them together.
        edit_pwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        edit_confirmpwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});

        edit_pwd_eyes = findViewById(R.id.edit_pwd_eyes);
        edit_confirmpwd_eyes = findViewById(R.id.edit_confirmpwd_eyes);

    }

    @Override
    public void initData() {
        // workerId is null when the starting intent adds no such extra (ModifyPwdActivity adds
        // only "oldpwd"); that null decides both the id sent in updatePwd and what happens after
        // success.
        workerId = getIntent().getStringExtra("workerId");
        oldpwd = getIntent().getStringExtra("oldpwd");

        edit_pwd_eyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshPwdPasswordStatus(!isPwdVisible);
            }
        });

        edit_confirmpwd_eyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshConfirmpwdPasswordStatus(!iseConfirmpwdVisible);
            }
        });

        // With the "" default, a missing stored id is sent as an empty workerId.
        employeeId= (String) SPUtils.get(this,"employeeId","");
        tv_submit_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pwd = edit_pwd.getText().toString();
                String confirmpwd = edit_confirmpwd.getText().toString();
                // Mismatch is checked first, then reuse of the old password. For example, "123456"
                // and "123465" show the mismatch toast, while two entries of "654321" with oldpwd
                // "654321" show the reuse toast. If oldpwd is null, equals returns false and the
                // update proceeds.
                if (pwd.equals(confirmpwd) == false){
                    Toast.makeText(ModifyNewPwdActivity.this,"2次密码不一致请认真填写后提交",Toast.LENGTH_SHORT).show();
                }else {
                    if (pwd.equals(oldpwd)){
                        Toast.makeText(ModifyNewPwdActivity.this,"不能使用原密码",Toast.LENGTH_SHORT).show();
                    }else {
                        updatePwd(confirmpwd);
                    }
                }


            }
        });

        edit_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String pwd = s.toString();
                int count = edit_confirmpwd.getText().length();
                // Each watcher tests its own new text plus the other field's length, so submit
                // turns on only once both fields hold exactly six characters and turns off as soon
                // as either drops below six.
                if (pwd.length() == 6 && count == 6) {
                    tv_submit_pwd.setEnabled(true);
                } else {
                    tv_submit_pwd.setEnabled(false);
                }
            }
        });
        edit_confirmpwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String confirmpwd = s.toString();
                int count = edit_pwd.getText().length();
                if (confirmpwd.length() == 6&&count == 6) {
                    tv_submit_pwd.setEnabled(true);
                } else {
                    tv_submit_pwd.setEnabled(false);
                }
            }
        });

        edit_pwd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Focus is forced here because the system keyboard is suppressed and the field
                // must still own the cursor that the custom keyboard types into.
                edit_pwd.setFocusable(true);
                edit_pwd.setFocusableInTouchMode(true);
                edit_pwd.requestFocus();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                //显示editview 密码 ，获取当前editview的InputType
                int inputType = edit_pwd.getInputType();
                //先设置密码类型为普通类型（不显示密码为普通文字）
                edit_pwd.setInputType(InputType.TYPE_NULL);
                //把原来的密码类型设置
                edit_pwd.setInputType(inputType);

                // Setting the input type again can bring back masking on a password field, so a
                // field the user unmasked gets its visible transformation put back.
                if (isPwdVisible) {
                    //绘制手势密码状态为可见
                    edit_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }

                // Moves the cursor to the end so keyboard input appends to the existing text.
                edit_pwd.setSelection(edit_pwd.getText().toString().length());

                // A new keyboard helper is bound to this field on each touch: isContiune accepts
                // lengths up to six, isNext reports completion at exactly six, and onSuccess then
                // hides the keyboard.
                autoKeyboardUtil = new AutoKeyboardUtil(ModifyNewPwdActivity.this, edit_pwd, true) {
                    @Override
                    public boolean isContiune(int length) {
                        OkLogger.i("length--->" + length);
                        return length <= 6;
                    }

                    @Override
                    public boolean isNext(int length) {
                        if (length == 6) {
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public void onSuccess(String data) {
                        hideKeyboard();
                    }
                };
                autoKeyboardUtil.showKeyboard();
                NumberKeyBoardView mKeyboardView = autoKeyboardUtil.getmKeyboardView();
                if (mKeyboardView != null) {
                    // The keyboard flag is set only when the field is already full, and invalidate
                    // redraws the keyboard with that state; if the helper has no keyboard view,
                    // this step is skipped.
                    if (edit_pwd.getText().toString().length() == 6) {
                        mKeyboardView.setFlag(true);
                    } else {
                        mKeyboardView.setFlag(false);
                    }
                    mKeyboardView.invalidate();
                }
                // Returning false leaves the touch unconsumed, so the EditText still handles it
                // normally.
                return false;
            }
        });

        // Same flow as the first field's touch handler, applied to the confirmation field, except
        // that it does not re-apply SOFT_INPUT_STATE_ALWAYS_HIDDEN.
        edit_confirmpwd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                edit_confirmpwd.setFocusable(true);
                edit_confirmpwd.setFocusableInTouchMode(true);
                edit_confirmpwd.requestFocus();

                //显示editview 密码 ，获取当前editview的InputType
                int inputType = edit_confirmpwd.getInputType();
                //先设置密码类型为普通类型（不显示密码为普通文字）
                edit_confirmpwd.setInputType(InputType.TYPE_NULL);
                //把原来的密码类型设置
                edit_confirmpwd.setInputType(inputType);

                if (iseConfirmpwdVisible) {
                    //绘制手势密码状态为可见
                    edit_confirmpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }

                edit_confirmpwd.setSelection(edit_confirmpwd.getText().toString().length());
                autoKeyboardUtil = new AutoKeyboardUtil(ModifyNewPwdActivity.this, edit_confirmpwd, true) {
                    @Override
                    public boolean isContiune(int length) {
                        OkLogger.i("length--->" + length);
                        return length <= 6;
                    }

                    @Override
                    public boolean isNext(int length) {
                        if (length == 6) {
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public void onSuccess(String data) {
                        hideKeyboard();
                    }
                };
                autoKeyboardUtil.showKeyboard();
                NumberKeyBoardView mKeyboardView = autoKeyboardUtil.getmKeyboardView();
                if (mKeyboardView != null) {
                    if (edit_confirmpwd.getText().toString().length() == 6) {
                        mKeyboardView.setFlag(true);
                    } else {
                        mKeyboardView.setFlag(false);
                    }
                    mKeyboardView.invalidate();
                }
                return false;
            }
        });
    }

    /**
     * Shows or masks the first field, swaps its eye icon and records the new state in
     * isPwdVisible. The click handler passes the negation of the current state, so each tap
     * toggles.
     */
    private void refreshPwdPasswordStatus(boolean isVisible) {
        if (isVisible) {
            edit_pwd_eyes.setImageResource(R.mipmap.img_login_eyes);
            //绘制手势密码状态为可见
            edit_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            edit_pwd_eyes.setImageResource(R.mipmap.img_icon_login_eyes_close);
            //绘制手势密码状态为不可见
            edit_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        isPwdVisible = isVisible;
        edit_pwd.postInvalidate();

        // Changing the transformation redraws the text, so the cursor is put back at the end.
        edit_pwd.setSelection(edit_pwd.length());
    }


    /**
     * Mirror of refreshPwdPasswordStatus for the confirmation field and iseConfirmpwdVisible.
     */
    private void refreshConfirmpwdPasswordStatus(boolean isVisible) {
        if (isVisible) {
            edit_confirmpwd_eyes.setImageResource(R.mipmap.img_login_eyes);
            //绘制手势密码状态为可见
            edit_confirmpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            edit_confirmpwd_eyes.setImageResource(R.mipmap.img_icon_login_eyes_close);
            //绘制手势密码状态为不可见
            edit_confirmpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        iseConfirmpwdVisible = isVisible;
        edit_confirmpwd.postInvalidate();

        edit_confirmpwd.setSelection(edit_confirmpwd.length());
    }

    /**
     * Posts the new password under the intent's workerId, or under the stored employeeId when none
     * was passed. The password goes into the request only as the MD5Utils.encode result.
     */
    private void updatePwd(String confirmpwd) {

        HttpParams params = new HttpParams();
        if (workerId!=null){
            params.put("workerId", this.workerId);
        }else {
            params.put("workerId", this.employeeId);
        }

        String encode = MD5Utils.encode(confirmpwd);
        params.put("pwd", encode);

        // DialogCallback is built with this activity, and the tag ties the request to this screen.
        OkGo.<LzyResponse<Void>>post(Urls.URL_updatePwd).tag(this)
                .params(params)
                .execute(new DialogCallback<LzyResponse<Void>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {

                        DialogUtils.showMessageDialog(ModifyNewPwdActivity.this,R.mipmap.img_error, "修改密码成功，请重新登录", "", "关闭", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                dialog.dismiss();
                                // Confirming the dialog finishes this screen when a workerId was
                                // passed. Otherwise the password of the stored employeeId was
                                // changed, so logout forces a fresh login.
                                if (workerId!=null){
                                    finish();
                                }else {
                                    logout();
                                }
                            }
                            @Override
                            public void cancel(Dialog dialog) {
                                // Cancel only dismisses the dialog, leaving the user on this
                                // screen with the form still filled.
                                dialog.dismiss();

                            }
                        });
                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        // Failures are shown in a dialog with the info extracted by
                        // HttpExceptionUtils; the fields keep their text, so the user can retry.
                        HttpErrorException error = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(ModifyNewPwdActivity.this,R.mipmap.img_error, error.getInfo(), "", "关闭", new DialogUtils.MyDialogInterface() {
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
     * Clears notifications and sets the "isLogin" and "isShopData" flags to false before posting a
     * FinishEvent naming MainActivity and opening LoginActivity, so the logged-out state is
     * already saved when the login screen starts.
     */
    private void logout() {
        //清除通知栏
        removeAllNotification();
        //保存登录状态信息
        SPUtils.put(this, "isLogin", false);
        SPUtils.put(this, "isShopData", false);
        EventBus.getDefault().post(new FinishEvent("MainActivity"));
        startActivity(new Intent(this, LoginActivity.class));
        finish();

    }

    /**
     * 清除所有通知
     */
    public void removeAllNotification() {
        NotificationManager mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted.
        mNotifyManager.cancelAll();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first closes an open custom keyboard and consumes the key; back leaves the screen
        // only when no keyboard was opened or it is already hidden. autoKeyboardUtil stays null
        // until a field is touched.
        if (keyCode == KeyEvent.KEYCODE_BACK && autoKeyboardUtil != null && autoKeyboardUtil.getmKeyboardView().getVisibility() == View.VISIBLE) {
            autoKeyboardUtil.getmKeyboardView().setVisibility(View.GONE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
