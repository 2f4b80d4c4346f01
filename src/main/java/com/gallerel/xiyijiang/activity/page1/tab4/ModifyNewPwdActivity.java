/*
 * Lets the user set a new six-digit login password. Both fields are filled through a custom
 * NumberKeyboard rather than the system keyboard, and the submit button is enabled only while both
 * hold six characters. A click checks that the two entries match and differ from the old password
 * passed in the intent, then sends the signed password to ApiUrls.UPDATE_PWD. A bubble dialog then
 * either just finishes the screen when a workerId was passed, or logs the user out to
 * LoginActivity. keyboardController is shared by both fields and replaced on each touch, and
 * onKeyDown uses it to hide the keyboard on back.
 */
package com.gallerel.xiyijiang.activity.page1.tab4;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.h.e;
import com.a.a.j.d;
import com.dialog.hqbubble.f;
import com.dialog.lemondialog.b_2;
import com.dialog.lemondialog.g;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.activity.LoginActivity;
import com.gallerel.xiyijiang.api.ApiUrls;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.event.FinshEvent;
import com.gallerel.xiyijiang.callback.ResponseCallback;
import com.gallerel.xiyijiang.utils.NumberKeyboard;
import com.gallerel.xiyijiang.utils.SignUtils;
import com.gallerel.xiyijiang.utils.SpUtils;
import com.gallerel.xiyijiang.widget.NumberKeyBoardView;

import org.greenrobot.eventbus.EventBus;

/**
 * 设置新登录密码
 */

public class ModifyNewPwdActivity extends BaseActivity {
    private TextView submitButton;
    private EditText pwdEdit;
    private EditText confirmPwdEdit;
    private NumberKeyboard keyboardController;
    /**
     * Comes from the "oldpwd" extra and is compared on submit, so the old password can't be chosen
     * again.
     */
    private String oldPwd;
    /**
     * Set only from the "workerId" extra; when present it is sent instead of employeeId, and it
     * makes the bubble's button finish this screen rather than log out.
     */
    private String workerId;
    private String employeeId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_modify_new_pwd;
    }

    @Override
    public void initView() {
        setTitleText("设置新登录密码");
        submitButton = (TextView) findViewById(R.id.tv_submit_pwd);
        pwdEdit = (EditText) findViewById(R.id.edit_pwd);
        confirmPwdEdit = (EditText) findViewById(R.id.edit_confirmpwd);
        pwdEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});//使输入的密码只有6位
        confirmPwdEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
    }

    @Override
    public void initData() {
        workerId = getIntent().getStringExtra("workerId");
        oldPwd = getIntent().getStringExtra("oldpwd");
        employeeId = (String) SpUtils.get(ModifyNewPwdActivity.this, "employeeId", "");
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwdString = pwdEdit.getText().toString();
                String confirmPwdString = confirmPwdEdit.getText().toString();
                // Checks run in order: mismatch first, then reuse of the old password; if oldPwd
                // is null, equals returns false and the second check never blocks.
                if (!pwdString.equals(confirmPwdString)) {
                    Toast.makeText(ModifyNewPwdActivity.this, "2次密码不一致请认真填写后提交", Toast.LENGTH_SHORT).show();
                } else if (pwdString.equals(oldPwd)) {//判断修改之后的密码是否和修改之前的密码一样
                    Toast.makeText(ModifyNewPwdActivity.this, "不能使用原密码", Toast.LENGTH_SHORT).show();
                } else {
                    // Both strings are equal at this point, so sending confirmPwdString is the
                    // same as sending pwdString.
                    submitNewPwd(confirmPwdString);
                }
            }
        });
        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String fristPassword = editable.toString();
                int secondPasswordLength = confirmPwdEdit.getText().length();
                // Each watcher tests its own new text plus the other field's current length, so
                // the button follows whichever field changed last; e.g. 6 digits in the first and
                // 5 in the second keeps it disabled until the sixth digit goes into the second.
                if (fristPassword.length() == 6 && secondPasswordLength == 6) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }

            }
        });
        confirmPwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String secondPassword = editable.toString();
                int frsitPasswordLength = pwdEdit.getText().length();
                // Mirror of the first field's check, with the two fields swapped.
                if (secondPassword.length() == 6 && frsitPasswordLength == 6) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });
        pwdEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch builds a new keyboard for this field, so keyboardController always
                // refers to the keyboard of the field touched last.
                pwdEdit.setFocusable(true);
                pwdEdit.setFocusableInTouchMode(true);
                pwdEdit.requestFocus();
                // Digits come from NumberKeyboard, so the window keeps the system soft keyboard
                // hidden; the input type is cycled through TYPE_NULL and back to the saved value,
                // so the field ends with its own type.
                ModifyNewPwdActivity.this.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                int inputBackType = pwdEdit.getInputType();
                pwdEdit.setInputType(InputType.TYPE_NULL);
                pwdEdit.setInputType(inputBackType);
                pwdEdit.setSelection(pwdEdit.getText().toString().length());
                keyboardController = new NumberKeyboard(ModifyNewPwdActivity.this, pwdEdit, true) {
                    @Override
                    public boolean canInput(int length) {
                        d.a("length--->" + length);
                        // Allows lengths up to 6, matching the LengthFilter set in initView;
                        // isInputComplete reports done at exactly 6.
                        return length <= 6;
                    }

                    @Override
                    public boolean isInputComplete(int length) {
                        return length == 6;
                    }

                    @Override
                    public void onConfirm(String content) {
                        // The confirm key only closes the keyboard; submitting still goes through
                        // the button and its checks.
                        hideKeyboard();
                    }
                };
                keyboardController.showKeyboard();

                NumberKeyBoardView keyboardView = keyboardController.getKeyboardView();
                if (keyboardView != null) {
                    // The flag is set true only when the field already holds all 6 digits, and the
                    // view is invalidated so it redraws with the new flag.
                    if (pwdEdit.getText().toString().length() == 6) {
                        keyboardView.setFlag(true);
                    } else {
                        keyboardView.setFlag(false);
                    }
                    keyboardView.invalidate();
                }
                // Returning false lets the EditText still handle the touch itself, such as focus
                // and cursor placement.
                return false;
            }
        });
        // Same setup as for pwdEdit, bound to the confirmation field.
        confirmPwdEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                confirmPwdEdit.setFocusable(true);
                confirmPwdEdit.setFocusableInTouchMode(true);
                confirmPwdEdit.requestFocus();
                ModifyNewPwdActivity.this.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                int inputBackType = confirmPwdEdit.getInputType();
                confirmPwdEdit.setInputType(InputType.TYPE_NULL);
                confirmPwdEdit.setInputType(inputBackType);
                confirmPwdEdit.setSelection(confirmPwdEdit.getText().toString().length());
                keyboardController = new NumberKeyboard(ModifyNewPwdActivity.this, confirmPwdEdit, true) {
                    @Override
                    public boolean canInput(int length) {
                        d.a("length--->" + length);
                        return length <= 6;
                    }

                    @Override
                    public boolean isInputComplete(int length) {
                        return length == 6;
                    }

                    @Override
                    public void onConfirm(String content) {
                        hideKeyboard();
                    }
                };
                keyboardController.showKeyboard();

                NumberKeyBoardView keyboardView = keyboardController.getKeyboardView();
                if (keyboardView != null) {
                    if (confirmPwdEdit.getText().toString().length() == 6) {
                        keyboardView.setFlag(true);
                    } else {
                        keyboardView.setFlag(false);
                    }
                    keyboardView.invalidate();
                }
                return false;
            }
        });
    }

    /**
     * 确认提交修改后的密码
     */

    private void submitNewPwd(String pwd) {
        com.a.a.h.c params = new com.a.a.h.c();
        // workerId takes precedence; employeeId from SpUtils is sent only when no workerId extra
        // was given.
        if (workerId != null) {
            params.put("workerId", workerId);
        } else {
            params.put("workerId", employeeId);
        }
        params.put("pwd", SignUtils.sign(pwd));
        com.a.a.a_2.<LzyResponse<Void>>b(ApiUrls.UPDATE_PWD)
        .tag(this)
        .params(params).execute(new ResponseCallback<LzyResponse<Void>>(ModifyNewPwdActivity.this) {
            @Override
            public void a(e<LzyResponse<Void>> response) {
                // The bubble says the change succeeded and asks the user to log in again; its
                // button handler calls super.d, then finishes this screen when a workerId was
                // passed and otherwise logs out.
                com.dialog.hqbubble.a_2.a(ModifyNewPwdActivity.this, "修改密码成功，请重新登录", new com.dialog.hqbubble.b.a.a_2() {
                    @Override
                    public void d(f bubbleDialog, com.dialog.hqbubble.c clickedView) {
                        super.d(bubbleDialog, clickedView);
                        if (workerId != null) {
                            ModifyNewPwdActivity.this.finish();
                        } else {
                            logout();
                        }
                    }
                });
            }

            @Override
            public void b(e<LzyResponse<Void>> response) {
                // Shows the message from the response in a dialog with one button whose handler
                // calls dialog.a(null).
                com.dialog.lemondialog.a_2.c(response.d().getMessage(), "")
                    .a(new b_2[]{new b_2("关闭", new com.dialog.lemondialog.b.a() {
                        @Override
                        public void a(g dialog, com.dialog.lemondialog.d dialogLayout, b_2 button) {
                            dialog.a(null);
                        }
                    })}).a(ModifyNewPwdActivity.this);
            }
        });
    }

    /**
     * 退出登录：清除通知和登录状态，关闭主界面并跳转到登录界面
     */

    private void logout() {
        // Notifications are cleared and the isLogin and isShopData flags reset before
        // LoginActivity starts; the FinshEvent tagged "MainActivity" goes out on the default
        // EventBus to whichever subscriber handles it.
        clearNotifications();
        SpUtils.put(this, "isLogin", false);
        SpUtils.put(this, "isShopData", false);
        EventBus.getDefault().post(new FinshEvent("MainActivity"));
        startActivity(new Intent(this, LoginActivity.class));
        this.finish();
    }

    /**
     * 清除所有通知
     */
    public void clearNotifications() {
        NotificationManager service = (NotificationManager) this.getSystemService(Context
                .NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, not only ones from this
        // screen.
        service.cancelAll();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // keyboardController stays null until a field is touched; back first hides a visible
        // custom keyboard and consumes the event, and only otherwise reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyboardController != null && keyboardController
                .getKeyboardView().getVisibility() == View.VISIBLE) {
            keyboardController.getKeyboardView().setVisibility(View.GONE);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
