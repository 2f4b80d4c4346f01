package com.gallerel.xiyijiang.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view for list rows. When a new image of the same size replaces the old one (placeholder,
 * then the loaded picture), it only redraws instead of asking the whole list for a new layout.
 */
public class ListViewImageView extends AppCompatImageView {
    private boolean blockLayout;

    public ListViewImageView(Context context) {
        super(context);
    }

    public ListViewImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        Drawable old = getDrawable();
        blockLayout = old != null && drawable != null
                && old.getIntrinsicWidth() == drawable.getIntrinsicWidth()
                && old.getIntrinsicHeight() == drawable.getIntrinsicHeight();
        super.setImageDrawable(drawable);
        blockLayout = false;
    }

    @Override
    public void requestLayout() {
        if (!blockLayout) {
            super.requestLayout();
        }
    }
}
