/*
 * Supplies the activity_receive_clothes_auto layout; initUI and initData are empty, so nothing is
 * loaded or wired up.
 */
package com.gallerel.xiyijiang.activity.page2.tab1andtab2;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;

/**
 * 自动收衣
 */

public class ReceiveClothesAutoActivity extends BaseActivity {

    @Override
    public void initUI() {

    }

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_receive_clothes_auto;
    }
}
