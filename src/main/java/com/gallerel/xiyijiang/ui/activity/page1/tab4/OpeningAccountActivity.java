/*
 * Shows the pre-opening account screen: it supplies the layout and sets the toolbar title, and
 * does nothing on setup.
 */
package com.gallerel.xiyijiang.ui.activity.page1.tab4;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;

/**
 * 预开户
 */
public class OpeningAccountActivity extends BaseActivity {


    @Override
    public int getLayoutId() {
        return R.layout.activity_opening_accountt;
    }

    @Override
    public void initUI() {

    }

    @Override
    public void initData() {
        setToolBarTitle("预开户账户");
    }

}
