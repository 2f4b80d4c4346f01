/*
 * Shows the business statement screen: it inflates its layout and sets the title in initView, and
 * loads nothing because initData is empty.
 */
package com.gallerel.xiyijiang.activity.page1.tab4;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;

/**
 * 业务报表界面
 */

public class BusinessStatementActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_business_statement;
    }
    @Override
    public void initView() {
        setTitleText("业务报表");
    }
    @Override
    public void initData() {

    }

}
