package com.gallerel.xiyijiang.ui.activity.page1.tab4;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.utils.RegexUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.widget.ClearEditText;
import com.gallerel.xiyijiang.widget.dialog.CheckCodeEmployeeDialog;

/**
 * 忘记密码 from the login screen. The employee's phone is verified by an SMS code
 * (CheckCodeEmployeeDialog looks the employee up by phone and checks the code), then
 * ModifyLoginNewPwdActivity sets the new login password for that employee and closes.
 */
public class ForgetPwdActivity extends BaseActivity {

    private ClearEditText edt_phone;

    @Override
    public int getLayoutId() {
        return R.layout.activity_forget_login_pwd;
    }

    @Override
    public void initUI() {
        setToolBarTitle("忘记密码");
        edt_phone = findViewById(R.id.edt_phone);
        // The last phone that logged in on this device, if any, is offered.
        edt_phone.setText((String) SPUtils.get(this, "LoginPhone", ""));
    }

    @Override
    public void initData() {
        Button btn_next = findViewById(R.id.btn_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = edt_phone.getText().toString().trim();
                if (!RegexUtils.isMobile(phone)) {
                    Toast.makeText(ForgetPwdActivity.this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                CheckCodeEmployeeDialog dialog = new CheckCodeEmployeeDialog(ForgetPwdActivity.this,
                        R.style.myDialogTheme, "验证码将发送至该手机号，验证后可设置新登录密码", phone);
                // an employee's code goes out as a common SMS (msgApi/sendCommCheckCode)
                dialog.setIsCommonSMS(true);
                dialog.setOnPassClickListener(new CheckCodeEmployeeDialog.OnPassClickListener() {
                    @Override
                    public void pass(String id) {
                        Intent intent = new Intent(ForgetPwdActivity.this, ModifyLoginNewPwdActivity.class);
                        // Without "isLogin" the next screen just closes after the change, back
                        // to the login screen this one was opened from.
                        intent.putExtra("workerId", id);
                        startActivity(intent);
                        finish();
                    }
                });
                dialog.show();
            }
        });
    }
}
