/*
 * A RecyclerView that sizes its height from the first child's measured height plus padding and
 * that child's vertical margins, multiplied by the adapter's item count and capped at 200 dp
 * converted to pixels.
 */
package com.gallerel.xiyijiang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.gallerel.xiyijiang.utils.DisplayUtils;
import com.lzy.okgo.utils.OkLogger;

public class MaxHeightRecyclerView extends RecyclerView {
    /**
     * Starts as a dp value and is overwritten with pixels in each constructor; onMeasure compares
     * against the converted value.
     */
    private int max_height=200;

    public MaxHeightRecyclerView(Context context) {
        super(context);
        max_height=DisplayUtils.dip2px(context,max_height);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        max_height=DisplayUtils.dip2px(context,max_height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        OkLogger.i("max_height"+max_height);
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
            // Measuring with an UNSPECIFIED height gives the row's natural height regardless of
            // the parent's limit.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom()+layoutParams.topMargin+layoutParams.bottomMargin;
            // Example: a 40 px row with no padding or margins and 3 items gives 120 px; with 20
            // items it gives 800 px, which the next line caps at max_height.
            height *= getAdapter().getItemCount();
            height = Math.min(height,max_height);
            setMeasuredDimension(widthMeasureSpec, height);
        } else {
            // Before any child exists, normal RecyclerView measurement applies.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
