/*
 * Shows a fixed activity_noprinter layout under a receipt-printing toolbar title and loads no
 * data.
 */
package com.gallerel.xiyijiang.ui.activity;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;

public class NoPrinterActivity extends BaseActivity {
    @Override
    public void initUI() {
        setToolBarTitle("小票打印");
    }

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_noprinter;
    }
}
