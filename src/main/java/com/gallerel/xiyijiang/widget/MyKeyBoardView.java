/*
 * After KeyboardView draws every key, onDraw paints over each key whose first code is
 * KEYCODE_DONE. It fills that key's rectangle with getConfirmKeyColor and redraws its label
 * centred in white, or its icon centred at intrinsic size. Subclasses change the fill by
 * overriding getConfirmKeyColor.
 */
package com.gallerel.xiyijiang.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.gallerel.xiyijiang.R;

/**
 * Number keyboard view whose confirm key (code Keyboard.KEYCODE_DONE) is painted in the accent
 * colour with white text, so it stands out from the digit keys.
 */
public class MyKeyBoardView extends KeyboardView {
    private final Paint keyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();

    public MyKeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyKeyBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 18sp in pixels via scaledDensity, so the size follows the user's font scale.
        textPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * The colour the confirm key is painted in.
     */
    protected int getConfirmKeyColor() {
        return ContextCompat.getColor(getContext(), R.color.colorAccent);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Drawn first so the overlay covers the default rendering of the confirm key.
        super.onDraw(canvas);
        Keyboard keyboard = getKeyboard();
        if (keyboard == null) {
            return;
        }
        for (Keyboard.Key key : keyboard.getKeys()) {
            // Keys with no codes are skipped before codes[0] is read.
            if (key.codes == null || key.codes.length == 0 || key.codes[0] != Keyboard.KEYCODE_DONE) {
                continue;
            }
            int left = getPaddingLeft() + key.x;
            int top = getPaddingTop() + key.y;
            // The colour is read on every draw, so a subclass state change shows after the next
            // invalidate.
            keyPaint.setColor(getConfirmKeyColor());
            canvas.drawRect(left, top, left + key.width, top + key.height, keyPaint);
            if (key.label != null) {
                String label = key.label.toString();
                textPaint.getTextBounds(label, 0, label.length(), textBounds);
                // The baseline sits half the spare height below the top. Example: a 100px key with
                // 40px text bounds gives a baseline 70px down.
                canvas.drawText(label, left + key.width / 2f, top + (key.height + textBounds.height()) / 2f, textPaint);
            } else if (key.icon != null) {
                // Only used when the key has no label. Example: a 120px-wide key with a 48px icon
                // gives a 36px left offset.
                int w = key.icon.getIntrinsicWidth();
                int h = key.icon.getIntrinsicHeight();
                int l = left + (key.width - w) / 2;
                int t = top + (key.height - h) / 2;
                key.icon.setBounds(l, t, l + w, t + h);
                key.icon.draw(canvas);
            }
        }
    }
}
