/*
 * The clear icon lives in the right compound-drawable slot only while shown, and
 * setClearIconVisible swaps it in or out and keeps the other three slots. Focus changes and the
 * text watcher both decide its visibility from focus and text length. A touch that lifts over the
 * icon's area empties the field, then goes on to the normal EditText handling.
 */
package com.gallerel.xiyijiang.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * Edit text with a clear button at its right end. The button shows while the field has focus
 * and holds text; a tap on it empties the field. Compound drawables set in the layout on the
 * other sides stay.
 */
public class ClearEditText extends AppCompatEditText {
    /**
     * Kept while hidden, so the same icon can be put back in the slot.
     */
    private Drawable mClearDrawable;
    private boolean mHasFocus;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A right drawable set in the layout becomes the clear icon; otherwise the platform's
        // clear icon is used.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = ContextCompat.getDrawable(getContext(), android.R.drawable.ic_menu_close_clear_cancel);
        }
        if (mClearDrawable != null) {
            // Each side is capped at 1.2 times the text size, or at the intrinsic size if that is
            // smaller. Example: with 14 px text the cap is 16 px.
            int size = (int) (getTextSize() * 1.2f);
            int w = mClearDrawable.getIntrinsicWidth() > 0 ? Math.min(size, mClearDrawable.getIntrinsicWidth()) : size;
            int h = mClearDrawable.getIntrinsicHeight() > 0 ? Math.min(size, mClearDrawable.getIntrinsicHeight()) : size;
            mClearDrawable.setBounds(0, 0, w, h);
        }
        // Hidden at first, because the field has no focus yet.
        setClearIconVisible(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Without focus the change is ignored, so text set while unfocused shows no icon.
                if (mHasFocus) {
                    setClearIconVisible(s.length() > 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Checks the slot, not the flag, so a tap there clears nothing while the icon is hidden.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            int right = getWidth() - getPaddingRight();
            // The hit area runs from the icon's left edge, less the drawable padding, to the
            // view's right edge.
            int left = right - getCompoundDrawables()[2].getBounds().width() - getCompoundDrawablePadding();
            if (event.getX() >= left && event.getX() <= getWidth()) {
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        this.mHasFocus = focused;
        // The icon shows only with focus and non-empty text; losing focus always hides it.
        setClearIconVisible(focused && getText() != null && getText().length() > 0);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }
}
