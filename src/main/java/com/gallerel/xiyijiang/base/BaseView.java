package com.gallerel.xiyijiang.base;

/**
 * What every screen gives BaseActivity: its content layout, then the two setup steps that
 * onCreate runs in this order.
 */
public interface BaseView {

    /** The layout inflated into the base content area. */
    int getLayoutId();

    /** Looks up and sets up the views. */
    void initUI();

    /** Loads the screen's data. */
    void initData();
}
