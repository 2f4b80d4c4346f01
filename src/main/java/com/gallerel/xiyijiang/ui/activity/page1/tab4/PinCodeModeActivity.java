/*
 * Lets the merchant choose how dirty-clothes orders are tagged: by scanning a code or by typing
 * the item number. The saved choice is read from the "scanningMethod" preference to preselect a
 * radio button. Changes to the selection update an in-memory flag. Saving posts that flag, with
 * the merchant ids from preferences, as JSON to the server. Only after the server succeeds is the
 * flag written back to the preference and the screen closed.
 */
package com.gallerel.xiyijiang.ui.activity.page1.tab4;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 切换钉码方式
 */
public class PinCodeModeActivity extends BaseActivity {

    private RadioGroup radiogroup_nailingMethod;//钉码方式

    private RadioButton radiobutton_scanCode;//扫码挂单

    private RadioButton radiobutton_writeCode;//填写脏衣编号


    private Button btn_save;

    /**
     * Single source for the mode: set from preferences on start, changed by the radio listener,
     * sent in the request and stored on success.
     */
    private boolean flag;//挂单方式false:扫码挂单,true:填写脏衣编号


    @Override
    public int getLayoutId() {
        return R.layout.activity_pin_code_mode;
    }

    @Override
    public void initUI() {
        radiogroup_nailingMethod =  findViewById(R.id.radiogroup_nailingMethod);
        radiobutton_scanCode = findViewById(R.id.radiobutton_scanCode);
        radiobutton_writeCode = findViewById(R.id.radiobutton_writeCode);
        btn_save = findViewById(R.id.btn_save);


    }

    @Override
    public void initData() {
        setToolBarTitle("切换钉码方式");

        // A missing preference defaults to false, so the scan option is selected the first time.
        flag = (boolean) SPUtils.get(this, "scanningMethod", false);
        if (flag) {
            radiobutton_writeCode.setChecked(true);
        } else {
            radiobutton_scanCode.setChecked(true);
        }

        radiogroup_nailingMethod.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // The flag is derived from which button is checked rather than from checkedId, so
                // it always matches the button actually selected.
                if (radiobutton_scanCode.isChecked()){
                    flag = false;
                }else if (radiobutton_writeCode.isChecked()) {
                    flag = true;
                }
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateOrderMark();

            }
        });


    }

    /*
     * 描述：挂单方式
     */
    public void updateOrderMark() {
        // The JSON body carries keys "flag", "merchantId" and "pMid"; either id is sent as an
        // empty string if its preference was never stored.
        Map<String, Object> map = new HashMap<>();
        map.put("flag", flag);
        map.put("merchantId", (String) SPUtils.get(this, "merchantId", ""));
        map.put("pMid", (String) SPUtils.get(this, "pMid", ""));
        JSONObject jsonObject = new JSONObject(map);
        OkGo.<LzyResponse<String>>post("https://gw.example/merchant-service/acc/soa/merchant/app/updateOrderMark")
                .tag(this)
                .upJson(jsonObject)
                .execute(new DialogCallback<LzyResponse<String>>(PinCodeModeActivity.this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<String>> response) {
                        //挂单方式false:扫码挂单,true:填写脏衣编号
                        SPUtils.put(PinCodeModeActivity.this, "scanningMethod", flag);
                        ToastUtils.showShort("切换成功！");
                        finish();
                    }

                });
    }

}
