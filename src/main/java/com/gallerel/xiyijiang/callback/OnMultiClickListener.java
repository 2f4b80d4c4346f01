/*
 * Click listener that drops clicks arriving less than intervalTime ms (1000 by default) after the
 * last accepted one and passes the rest to onMultiClick.
 */
package com.gallerel.xiyijiang.callback;

import android.view.View;

public abstract class OnMultiClickListener implements View.OnClickListener {

    /**
     * Static, so one timestamp is shared by every instance: an accepted click on one view blocks
     * clicks on all other views using this class for the interval.
     */
    private static long lastClickTime;
    private int intervalTime = 1000;

    public OnMultiClickListener() {
    }

    public OnMultiClickListener(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    @Override
    public void onClick(View view) {
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) >= intervalTime) {
            lastClickTime = curClickTime;
            onMultiClick(view);
        }
    }

    public abstract void onMultiClick(View v);
}
