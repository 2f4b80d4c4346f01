/*
 * Lets a worker set a new six-digit login password, typed through a custom number keyboard instead
 * of the system one, with an eye icon on each of the two fields that switches between plain and
 * masked text. The submit button is enabled only while both fields hold six characters. On click,
 * the two entries must match and must differ from the old password passed in the Intent. Then the
 * MD5 of the password is posted together with the worker id. After success a bubble is shown, and
 * only once it hides does the screen finish, open login, or log out, depending on the workerId and
 * isLogin extras. The most recent AutoKeyboardUtil created by a touch is kept in a field so the
 * back key can close its keyboard before leaving.
 */
package com.gallerel.xiyijiang.ui.activity.page1.tab4;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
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

import com.dialog.hqbubble.LemonBubble;
import com.dialog.hqbubble.LemonBubbleInfo;
import com.dialog.hqbubble.LemonBubbleView;
import com.dialog.hqbubble.interfaces.LemonBubbleLifeCycleDelegate;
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

public class ModifyLoginNewPwdActivity extends BaseActivity {


    private TextView tv_submit_pwd;

    private EditText edit_pwd;
    private EditText edit_confirmpwd;


    /**
     * Read from the "workerId" extra and sent as the "id" parameter. After a successful update, a
     * null value sends the user down the logout path instead of the plain finish.
     */
    private String workerId;
    /**
     * Read from the "isLogin" extra, defaulting to false. It only matters when workerId is
     * non-null, where it chooses between opening LoginActivity and simply finishing.
     */
    private boolean isLogin = false;
    private ImageView edit_confirmpwd_eyes;
    /**
     * Whether the confirm field currently shows plain text. The eye icon flips it, and each touch
     * of the field re-applies it after the input type is reset.
     */
    private boolean iseConfirmpwdVisible = false;
    private ImageView edit_pwd_eyes;
    private boolean isPwdVisible = false;
    /**
     * Read from the "oldpwd" extra. If the extra is absent this is null, pwd.equals(null) is
     * false, and the old-password check never blocks submission.
     */
    private String oldpwd;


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
        edit_pwd_eyes = findViewById(R.id.edit_pwd_eyes);
        edit_confirmpwd_eyes = findViewById(R.id.edit_confirmpwd_eyes);
        // The six-character cap means a length of 6 in the watchers below always means the field
        // is full.
        edit_pwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        edit_confirmpwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
    }

    @Override
    public void initData() {
        workerId = getIntent().getStringExtra("workerId");
        isLogin = getIntent().getBooleanExtra("isLogin", false);
        oldpwd = getIntent().getStringExtra("oldpwd");
        tv_submit_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = edit_pwd.getText().toString();
                String confirmpwd = edit_confirmpwd.getText().toString();
                // Mismatch is checked before reuse. For example, "123456" against "123457" shows
                // the mismatch toast and sends no request, and a matching pair equal to oldpwd
                // stops at the second check.
                if (!pwd.equals(confirmpwd)) {
                    Toast.makeText(ModifyLoginNewPwdActivity.this, "2次密码不一致请认真填写后提交", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(pwd.equals(oldpwd)){
                    Toast.makeText(ModifyLoginNewPwdActivity.this, "不能使用原密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Both strings are equal at this point, so passing confirmpwd is the same as
                // passing pwd.
                updatePwd(confirmpwd);

            }
        });

        edit_pwd_eyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The negated current flag is passed, and refreshPwdPasswordStatus stores it back
                // into isPwdVisible, so repeated taps alternate.
                refreshPwdPasswordStatus(!isPwdVisible);
            }
        });
        edit_confirmpwd_eyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshConfirmpwdPasswordStatus(!iseConfirmpwdVisible);
            }
        });

        edit_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String pwd = editable.toString();
                // Each watcher checks the other field too, because typing in either one can
                // complete or break the pair. For example, 6 characters here with 5 in the confirm
                // field keeps submit disabled.
                int count = edit_confirmpwd.getText().length();
                if (pwd.length() == 6 && count == 6) {
                    tv_submit_pwd.setEnabled(true);
                } else {
                    tv_submit_pwd.setEnabled(false);
                }
            }
        });
        edit_confirmpwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String confirmpwd = editable.toString();
                int count = edit_pwd.getText().length();
                if (confirmpwd.length() == 6 && count == 6) {
                    tv_submit_pwd.setEnabled(true);
                } else {
                    tv_submit_pwd.setEnabled(false);
                }
            }
        });
        // The touch takes focus, keeps the system soft keyboard hidden and shows the custom number
        // keyboard bound to this field.
        edit_pwd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                edit_pwd.setFocusable(true);
                edit_pwd.setFocusableInTouchMode(true);
                edit_pwd.requestFocus();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                int inputType = edit_pwd.getInputType();
                // Switching to TYPE_NULL and back to the saved type resets the field's input
                // handling. Because setInputType can replace the transformation method, the
                // visible state is re-applied just below.
                edit_pwd.setInputType(InputType.TYPE_NULL);
                edit_pwd.setInputType(inputType);
                edit_pwd.setSelection(edit_pwd.getText().toString().length());
                if (isPwdVisible) {
                    edit_pwd.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                }
                // A fresh AutoKeyboardUtil replaces the shared field on every touch. Its overrides
                // treat a length of exactly 6 as isNext, accept lengths up to 6 in isContiune, and
                // hide the keyboard in onSuccess.
                autoKeyboardUtil = new AutoKeyboardUtil(ModifyLoginNewPwdActivity.this, edit_pwd, true) {
                    @Override
                    public void onSuccess(String s) {
                        hideKeyboard();
                    }

                    @Override
                    public boolean isNext(int length) {
                        return length == 6;
                    }

                    @Override
                    public boolean isContiune(int length) {
                        OkLogger.i("length--->" + length);
                        return length <= 6;
                    }
                };
                autoKeyboardUtil.showKeyboard();
                NumberKeyBoardView mKeyboardView = autoKeyboardUtil.getmKeyboardView();
                // getmKeyboardView may return null, so the flag is only set when a view exists. It
                // is true when the field already holds six characters, and the view is redrawn so
                // the flag takes effect.
                if (mKeyboardView != null) {
                    int length = edit_pwd.getText().toString().length();
                    if (length == 6) {
                        mKeyboardView.setFlag(true);
                    } else {
                        mKeyboardView.setFlag(false);
                    }
                    mKeyboardView.invalidate();
                }
                // Returning false leaves the touch unconsumed, so the EditText still handles it
                // normally after this setup.
                return false;
            }
        });
        edit_confirmpwd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                edit_confirmpwd.setFocusable(true);
                edit_confirmpwd.setFocusableInTouchMode(true);
                edit_confirmpwd.requestFocus();
                // Same sequence as the first field, except the cursor is moved to the end after
                // the transformation is re-applied rather than before.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                int inputType = edit_confirmpwd.getInputType();
                edit_confirmpwd.setInputType(InputType.TYPE_NULL);
                edit_confirmpwd.setInputType(inputType);

                if (iseConfirmpwdVisible) {
                    edit_confirmpwd.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                }
                edit_confirmpwd.setSelection(edit_confirmpwd.getText().toString().length());
                autoKeyboardUtil = new AutoKeyboardUtil(ModifyLoginNewPwdActivity.this, edit_confirmpwd, true) {

                    @Override
                    public boolean isNext(int length) {
                        return length == 6;
                    }

                    @Override
                    public boolean isContiune(int length) {
                        OkLogger.i("length--->" + length);
                        return length <= 6;
                    }

                    @Override
                    public void onSuccess(String s) {
                        hideKeyboard();

                    }
                };
                autoKeyboardUtil.showKeyboard();
                NumberKeyBoardView mKeyboardView = autoKeyboardUtil.getmKeyboardView();
                if (mKeyboardView != null) {
                    int length = edit_confirmpwd.getText().toString().length();
                    if (length == 6) {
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
     * Only the icon and the transformation change. The text stays the same and is merely shown or
     * masked, and the flag is stored so the touch handler can restore the plain-text view later.
     */
    private void refreshPwdPasswordStatus(boolean isShowPassword) {
        if (isShowPassword) {
            // 明文
            edit_pwd_eyes.setImageResource(R.mipmap.img_login_eyes);
            edit_pwd.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
        } else {
            // 暗文
            edit_pwd_eyes.setImageResource(R.mipmap.img_icon_login_eyes_close);
            edit_pwd.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
        }
        isPwdVisible = isShowPassword;
        edit_pwd.postInvalidate();
        // Change cursor location to end of edit_text.
        edit_pwd.setSelection(edit_pwd.length());
    }

    /**
     * Mirror of refreshPwdPasswordStatus for the confirm field and its own flag, so each field
     * keeps an independent visibility state.
     */
    private void refreshConfirmpwdPasswordStatus(boolean isShowPassword) {
        if (isShowPassword) {
            // 明文
            edit_confirmpwd_eyes.setImageResource(R.mipmap.img_login_eyes);
            edit_confirmpwd.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
        } else {
            // 暗文
            edit_confirmpwd_eyes.setImageResource(R.mipmap.img_icon_login_eyes_close);
            edit_confirmpwd.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
        }
        iseConfirmpwdVisible = isShowPassword;
        edit_confirmpwd.postInvalidate();
        // Change cursor location to end of edit_text.
        edit_confirmpwd.setSelection(edit_confirmpwd.length());
    }


    private void updatePwd(String confirmpwd) {
        HttpParams params = new HttpParams();
        params.put("id", workerId);
        // Only the MD5 of the new password is sent, never the typed text.
        params.put("pwd", MD5Utils.encode(confirmpwd));
        // tag(this) ties the request to this activity, so OkGo can find it by tag.
        OkGo.<LzyResponse<Void>>post(Urls.updatePwdById)
                .tag(this)
                .params(params)
                .execute(new DialogCallback<LzyResponse<Void>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        // Navigation is deferred to alreadyHide, so the user sees the success
                        // bubble before the screen changes.
                        LemonBubble.showRightAutoHide(ModifyLoginNewPwdActivity.this, "修改密码成功，请重新登录",
                                new LemonBubbleLifeCycleDelegate.Adapter() {
                                    @Override
                                    public void alreadyHide(LemonBubbleView lemonBubbleView, LemonBubbleInfo lemonBubbleInfo) {
                                        super.alreadyHide(lemonBubbleView, lemonBubbleInfo);
                                        // Three outcomes: workerId set and isLogin true opens
                                        // LoginActivity then finishes; workerId set and isLogin
                                        // false just finishes; workerId null runs logout.
                                        if (workerId != null) {
                                            if(isLogin){
                                                startActivity(new Intent(ModifyLoginNewPwdActivity.this, LoginActivity.class));
                                                finish();
                                            }else {
                                                finish();
                                            }
                                        } else {
                                            logout();
                                        }
                                    }
                                });

                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        // The failed response is turned into an HttpErrorException whose info text
                        // is shown in a dialog with a single "关闭" button. Both dialog callbacks
                        // simply dismiss it, so the user stays on this screen to retry.
                        HttpErrorException errorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(ModifyLoginNewPwdActivity.this, R.mipmap.img_error, errorException.getInfo(), "", "关闭", new DialogUtils.MyDialogInterface() {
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
     * The order is: clear notifications, reset the stored login and shop flags, post a FinishEvent
     * for "MainActivity" to its subscribers, then open LoginActivity and close this screen.
     */
    private void logout() {
        removeAllNotification();
        SPUtils.put(this, "isLogin", false);
        SPUtils.put(this, "isShopData", false);
        EventBus.getDefault().post(new FinishEvent("MainActivity"));
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * Cancels every notification this app has posted, so none outlive the logged-out session.
     */
    public void removeAllNotification() {
        //创建一个NotificationManager的引用
        NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context
                .NOTIFICATION_SERVICE);
        //取消所有的Notification
        mNotifyManager.cancelAll();
    }

    /**
     * Shared by both touch listeners and holding whichever util was created last. It stays null
     * until a field is first touched.
     */
    private AutoKeyboardUtil autoKeyboardUtil;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the custom keyboard if it is visible, consuming the key. When nothing
        // has been touched yet, or the keyboard is hidden, default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (autoKeyboardUtil != null) {
                if (autoKeyboardUtil.getmKeyboardView().getVisibility() == View.VISIBLE) {
                    autoKeyboardUtil.getmKeyboardView().setVisibility(View.GONE);
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
