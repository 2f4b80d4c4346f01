package com.gallerel.xiyijiang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager inside a scrolling page that is as tall as its current page. Callers request a new
 * layout after a page change so the pager takes the new page's height. Before the pages are laid
 * out, the tallest page is used.
 */
public class AutoHeightViewPager extends ViewPager {

    public AutoHeightViewPager(Context context) {
        super(context);
    }

    public AutoHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int tallest = 0;
        View current = findCurrentPage();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(widthMeasureSpec, unspecified);
            tallest = Math.max(tallest, child.getMeasuredHeight());
        }
        int height = current != null ? current.getMeasuredHeight() : tallest;
        if (height > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The laid-out page whose left edge is where the pager is scrolled to, or null before the
     * first layout.
     */
    private View findCurrentPage() {
        int pageWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if (pageWidth <= 0) {
            return null;
        }
        int target = getPaddingLeft() + getCurrentItem() * (pageWidth + getPageMargin());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getWidth() > 0 && Math.abs(child.getLeft() - target) < pageWidth / 2) {
                return child;
            }
        }
        return null;
    }
}
