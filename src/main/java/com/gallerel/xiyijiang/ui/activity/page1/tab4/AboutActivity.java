/*
 * Shows an about screen with two rows, and each row opens BasicWebViewActivity with its own page
 * address and toolbar title. The address and title are passed as the "url" and "title" extras.
 */
package com.gallerel.xiyijiang.ui.activity.page1.tab4;

import android.content.Intent;
import android.view.View;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.ui.activity.BasicWebViewActivity;

public class AboutActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void initUI() {
        setToolBarTitle("关于我们");
        // The "ll_agreement" row opens the service agreement page and the "ll_rule" row opens the
        // privacy policy page, both through turnToAgreement.
        findViewById(R.id.ll_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnToAgreement("https://gw.laundry.example/protocol/service.html", "服务协议");
            }
        });

        findViewById(R.id.ll_rule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnToAgreement("https://gw.laundry.example/protocol/privacy.html", "隐私政策");
            }
        });
    }

    @Override
    public void initData() {

    }

    //跳转到服务协议或隐私政策
    private void turnToAgreement(String url, String title) {
        // Builds an explicit intent, so both rows open the same web view screen and differ only in
        // address and title.
        Intent intent = new Intent(this, BasicWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }
}
