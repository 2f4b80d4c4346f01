/*
 * Checks the current login password before the user chooses a new one. The old password is typed
 * with a NumberKeyboard built once in initData. Its confirm key and the submit button both call
 * submitOldPwd, which posts the signed password and employeeId to ApiUrls.VERIFY_PWD; the override
 * a then opens ModifyNewPwdActivity with that password as "oldpwd". The forget-password link
 * instead asks for an SMS code in InputCodeDialog and opens the same screen with whatever the
 * field holds. Neither intent carries workerId, so ModifyNewPwdActivity sends employeeId and logs
 * out after its change.
 */
package com.gallerel.xiyijiang.activity.page1.tab4;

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

import com.a.a.h.e;
import com.a.a.j.d;
import com.dialog.lemondialog.b_2;
import com.dialog.lemondialog.g;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.api.ApiUrls;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.callback.ResponseCallback;
import com.gallerel.xiyijiang.utils.NumberKeyboard;
import com.gallerel.xiyijiang.utils.SignUtils;
import com.gallerel.xiyijiang.utils.SpUtils;
import com.gallerel.xiyijiang.widget.dialog.InputCodeDialog;

public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener {
    private EditText oldPwdEdit;
    private TextView forgetPwdView;
    private TextView submitView;
    private NumberKeyboard keyboard;
    /**
     * Read from SpUtils in initData and sent as the workerId parameter of the verify request.
     */
    private String employeeId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_modify_pwd;
    }
    @Override
    public void initView() {
        setTitleText("修改登录密码");
        oldPwdEdit = (EditText) findViewById(R.id.edit_oldpwd);
        submitView = (TextView) findViewById(R.id.tv_submit_pwd);
        forgetPwdView = (TextView) findViewById(R.id.tv_forgetPwd);
    }

    @Override
    public void initData() {
        employeeId = (String) SpUtils.get(ModifyPwdActivity.this, "employeeId", "");
        forgetPwdView.setOnClickListener(this);
        submitView.setOnClickListener(this);
        // Built once and reused for every touch; canInput never limits length and no LengthFilter
        // is set, so entries longer than 6 are accepted, and isInputComplete treats any length of
        // 6 or more as complete.
        keyboard = new NumberKeyboard(this, oldPwdEdit, true) {
            @Override
            public boolean canInput(int length) {
                d.a("length--->" + length);
                return true;
            }

            @Override
            public boolean isInputComplete(int length) {
                return length >= 6;
            }

            @Override
            public void onConfirm(String content) {
                // Confirming on the keyboard submits directly, the same as tapping submit.
                submitOldPwd();
            }
        };
        oldPwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s,int start,int count,int after) {
            }

            @Override
            public void onTextChanged(CharSequence s,int start,int before,int count) {
            }

            @Override
            public void afterTextChanged(Editable editable){
                String oldPwdString = editable.toString();
                // Same threshold as isInputComplete: 5 characters disables submit, while 6 or 7
                // enable it.
                if (oldPwdString.length() >= 6) {
                    submitView.setEnabled(true);
                } else {
                    submitView.setEnabled(false);
                }
            }
        });
        oldPwdEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v,MotionEvent event) {
                oldPwdEdit.setFocusable(true);
                oldPwdEdit.setFocusableInTouchMode(true);
                oldPwdEdit.requestFocus();
                // Digits come from the custom keyboard, so the system soft keyboard stays hidden,
                // and the input type is cycled through TYPE_NULL back to its saved value.
                ModifyPwdActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams
                        .SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                int inputBackType = oldPwdEdit.getInputType();
                oldPwdEdit.setInputType(InputType.TYPE_NULL);
                oldPwdEdit.setInputType(inputBackType);
                oldPwdEdit.setSelection(oldPwdEdit.getText().toString().length());
                keyboard.showKeyboard();
                // Returning false lets the EditText still process the touch for focus and cursor
                // placement.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_forgetPwd:
                // The phone number stored under "LoginPhone", read with "" as the default, is
                // shown in the SMS code dialog.
                String phone = (String) SpUtils.get(ModifyPwdActivity.this, "LoginPhone", "");
                final InputCodeDialog dialog = new InputCodeDialog(this, R.style
                        .myDialogTheme, "短信验证码", phone, true);
                dialog.show();
                // The listener is attached after show(); once a code is confirmed, the old
                // password field's current text is passed as oldpwd without calling VERIFY_PWD.
                dialog.setListener(new InputCodeDialog.InputCodeDialogListener() {
                    @Override
                    public void onCodeConfirmed(String code) {
                        dialog.dismiss();
                        String oldPwdString = oldPwdEdit.getText().toString();
                        Intent intent = new Intent(ModifyPwdActivity.this, ModifyNewPwdActivity
                                .class);
                        intent.putExtra("oldpwd", oldPwdString);
                        startActivity(intent);
                    }
                });
                break;
            case R.id.tv_submit_pwd:
                submitOldPwd();
                break;
        }

    }

    private void submitOldPwd() {
        // Final so the callback passes on exactly the text that was sent for verification.
        final String pwd = oldPwdEdit.getText().toString();
        com.a.a.a_2.<LzyResponse<Void>>b(ApiUrls.VERIFY_PWD)
        .tag(this).params("workerId", employeeId).params("pwd", SignUtils.sign(pwd)).execute(new
                    ResponseCallback<LzyResponse<Void>>(ModifyPwdActivity.this) {
                @Override
                public void a(e<LzyResponse<Void>> response){
                    Intent intent = new Intent(ModifyPwdActivity.this, ModifyNewPwdActivity.class);
                    intent.putExtra("oldpwd", pwd);
                    startActivity(intent);
                }

                @Override
                public void b(e<LzyResponse<Void>> response){
                    // Shows the response message in a dialog titled 错误 with one button whose
                    // handler calls dialog.a(null).
                    com.dialog.lemondialog.a_2.c("错误", response.d().getMessage())
                            .a(new b_2[]{new b_2("关闭", new com
                                    .dialog.lemondialog.b.a() {
                                @Override
                                public void a(g dialog, com.dialog.lemondialog.d dialogLayout, b_2 button) {
                                    dialog.a(null);
                                }
                            })}).a(ModifyPwdActivity.this);
                }
            });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // keyboard is set in initData, so back first hides a visible custom keyboard and consumes
        // the event; a later back falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyboard != null
                && keyboard.getKeyboardView().getVisibility() == View.VISIBLE) {
            keyboard.getKeyboardView().setVisibility(View.GONE);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
