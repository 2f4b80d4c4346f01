/*
 * Shows the activity_orderdeterminecancle layout and adds no behaviour of its own, because initUI,
 * initData and onClick are all empty.
 */
package com.gallerel.xiyijiang.ui.activity.other;

import android.view.View;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;

/**
 * 订单确定取消依据
 */

public class OrderDeterMineCancleActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public int getLayoutId() {
        return R.layout.activity_orderdeterminecancle;
    }

    @Override
    public void initUI() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {

    }
}
