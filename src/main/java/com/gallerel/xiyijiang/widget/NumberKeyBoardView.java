package com.gallerel.xiyijiang.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * Number keyboard whose confirm key shows whether the input is ready: setFlag(true) paints it in
 * the accent colour, setFlag(false) in grey. Callers invalidate() after changing the flag.
 */
public class NumberKeyBoardView extends MyKeyBoardView {
    private boolean flag;

    public NumberKeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberKeyBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    @Override
    protected int getConfirmKeyColor() {
        return flag ? super.getConfirmKeyColor() : Color.LTGRAY;
    }
}
