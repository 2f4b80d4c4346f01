package com.gallerel.xiyijiang.ui.activity.page1.tab4;

import android.content.Intent;
import android.view.View;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;

/**
 * 营业报表
 */
public class BusinessStatementActivity extends BaseActivity {
    @Override
    public void initUI() {
        setToolBarTitle("访问营业报表");
    }

    @Override
    public void initData() {
        findViewById(R.id.iv_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the preview image opens BigImageLocalActivity with no extras, so nothing
                // here chooses the image it shows.
                Intent intent = new Intent(BusinessStatementActivity.this, BigImageLocalActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_business_statement;
    }
}
