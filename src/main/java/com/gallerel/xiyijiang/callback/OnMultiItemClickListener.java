/*
 * Item-click listener that ignores taps arriving within intervalTime ms (1000 by default) of the
 * last accepted one and forwards the rest, with all four arguments, to onMultiItemClick.
 */
package com.gallerel.xiyijiang.callback;

import android.view.View;
import android.widget.AdapterView;

public abstract class OnMultiItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * Static and shared by every instance of this class, but kept separate from
     * OnMultiClickListener's timestamp.
     */
    private static long lastClickTime;
    private int intervalTime = 1000;

    public OnMultiItemClickListener() {
    }

    public OnMultiItemClickListener(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        long curClickTime = System.currentTimeMillis();
        // With the default 1000, taps at 0 ms and 600 ms let only the first through; because the
        // timestamp starts at 0, the very first tap always passes.
        if ((curClickTime - lastClickTime) >= intervalTime) {
            lastClickTime = curClickTime;
            onMultiItemClick(adapterView, view, i, l);
        }
    }

    public abstract void onMultiItemClick(AdapterView<?> adapterView, View view, int i, long l);
}
