/*
 * First activation step: the user types or scans an activation code, which is queried on the
 * server. An available code is stored in the returned ActivationInfo and passed to
 * ActivationInfoActivity, and this screen finishes. Scanning starts ScanCodeActivity with request
 * code 39, and a "softwareCode" returned with RESULT_OK goes through the same check. onCreate
 * makes the system bars transparent and asks for dark status-bar icons.
 */
package com.gallerel.xiyijiang.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.response.ActivationInfo;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.ui.activity.other.ScanCodeActivity;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

/**
 * 软件激活（填写激活码）
 *
 */
public class ActivationSoftwareActivity extends BaseActivity implements View.OnClickListener {
    private EditText editSoftwareCode;
    private Button btnSure;
    /**
     * Tapping this area opens the scanner instead of typing the code.
     */
    private RelativeLayout scanLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_software_activation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, the translucent flags must be cleared and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added before setStatusBarColor and
            // setNavigationBarColor take effect.
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // LAYOUT_STABLE keeps insets fixed, and LIGHT_STATUS_BAR requests dark icons for the
            // transparent bar; the light-icon flag only has an effect from API 23.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            );
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat there is no setStatusBarColor, so only the translucent status flag is set;
            // the OR keeps any flags already present.
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }
    }

    @Override
    public void initUI() {
        // This screen uses its own layout header, so back is handled through imgBack instead of
        // the toolbar.
        removeToolBar();
        editSoftwareCode = findViewById(R.id.editSoftwareCode);
        btnSure = findViewById(R.id.btnSure);
        scanLayout = findViewById(R.id.scanLayout);
        scanLayout.setOnClickListener(this);
        findViewById(R.id.imgBack).setOnClickListener(this);
    }

    @Override
    public void initData() {
        btnSure.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSure:
                String softwareCode = editSoftwareCode.getText().toString();
                // Only emptiness is checked locally; whether the code is usable is decided by the
                // server query.
                if (TextUtils.isEmpty(softwareCode)){
                    Toast.makeText(this, "请输入软件激活码", Toast.LENGTH_SHORT).show();
                    return;
                }
                checkSoftCode(softwareCode);
                break;
            case R.id.imgBack:
                finish();
                break;
            case R.id.scanLayout:
                Intent intent = new Intent(ActivationSoftwareActivity.this, ScanCodeActivity.class);
                intent.putExtra("title","软件激活");
                // The scanned result comes back in onActivityResult, which reacts to RESULT_OK
                // only.
                startActivityForResult(intent, 39);
                break;

        }
    }
    //检验激活码是否可用
    private void checkSoftCode(String softwareCode) {
        // The query carries just the activateCode parameter added below.
        GetRequest<LzyResponse<ActivationInfo>> getRequest = OkGo.<LzyResponse<ActivationInfo>>get("https://gw.laundry.example/merchant/acc/soa/cdk/query").removeAllParams();
        getRequest.params("activateCode", softwareCode).execute(new DialogCallback<LzyResponse<ActivationInfo>>(this,"查询激活码信息...") {
            @Override
            public void onSuccess(Response<LzyResponse<ActivationInfo>> response) {
                ActivationInfo activationInfo = response.body().getData();
                if (activationInfo.isAvailable()) {//可用状态
                    Intent intent = new Intent(ActivationSoftwareActivity.this,ActivationInfoActivity.class);
                    // The entered or scanned code is stored on the info so the next screen can
                    // send it with both of its requests.
                    activationInfo.setActivateCode(softwareCode);
                    intent.putExtra("activationInfo", activationInfo);
                    startActivity(intent);
                    // Finishing means Back from the info screen skips this entry screen.
                    finish();
                } else {
                    // An unavailable code shows a dialog and keeps the user here to try another
                    // code.
                    DialogUtils.showMessageDialog(ActivationSoftwareActivity.this, R.mipmap.img_error, "提示", "激活码不可用", "关闭", new DialogUtils.MyDialogInterface() {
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
            public void onError(Response<LzyResponse<ActivationInfo>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(ActivationSoftwareActivity.this, R.mipmap.img_error, "发送验证码失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan returns a result other than RESULT_OK and does nothing; otherwise the
        // scanner's "softwareCode" extra is checked like a typed code.
        if (resultCode == Activity.RESULT_OK) {
            String softwareCode = data.getStringExtra("softwareCode");
            checkSoftCode(softwareCode);
        }
    }
}
