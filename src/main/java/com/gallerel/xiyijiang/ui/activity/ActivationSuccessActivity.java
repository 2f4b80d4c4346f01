/*
 * Final activation screen: shows the login account and password from the ActivationResult sent by
 * ActivationInfoActivity, and its button simply closes the screen.
 */
package com.gallerel.xiyijiang.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.response.ActivationResult;

/**
 * 软件激活（激活成功）
 *
 */
public class ActivationSuccessActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_phone, tv_pwd;
    private Button btn_sure;
    private ActivationResult activationResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_activation_success;
    }

    @Override
    public void initUI() {
        mToolbar.setTitle("软件激活");
        tv_phone = findViewById(R.id.tv_phone);
        tv_pwd = findViewById(R.id.tv_pwd);
        btn_sure = findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // ActivationInfoActivity only starts this screen with a non-null result; each null field
        // leaves its TextView as the layout defines it.
        activationResult = (ActivationResult) getIntent().getSerializableExtra("activationResult");
        if (activationResult.getLoginAccount() != null){
            tv_phone.setText(activationResult.getLoginAccount());
        }
        if (activationResult.getLoginPassword() != null){
            tv_pwd.setText(activationResult.getLoginPassword());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure:
                // ActivationInfoActivity has already finished, so closing here skips back past the
                // activation form.
                finish();
                break;
        }
    }
}
