/*
 * Wraps a MoreListView and an empty-state view in one LinearLayout and registers the second as the
 * list's empty view. Apart from getListView, each public method passes its call straight to the
 * inner list. That lets callers drive paging, adapters and clicks through this layout, and
 * getListView exposes anything not forwarded.
 */
package com.gallerel.xiyijiang.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.utils.DisplayUtils;

public class EmptyLayout extends LinearLayout {
    private MoreListView listView;
    private Context context;
    private View emptyView;
    /**
     * Passed through DisplayUtils.dip2px in init to become the list's divider height.
     */
    private int dividerHeight = 8;

    public EmptyLayout(Context context) {
        this(context, null);
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init() {
        listView = new MoreListView(context);
        // The list and the empty view fill the same area.
        addView(listView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Inflated with no parent, so the addView call below supplies its layout params.
        emptyView = View.inflate(context, R.layout.listview_empty, null);
        addView(emptyView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // From here the list's adapter decides which child shows: while the adapter is empty the
        // empty view is visible and the list is hidden, and once it has items the reverse holds.
        listView.setEmptyView(emptyView);
        listView.setDividerHeight(DisplayUtils.dip2px(context, dividerHeight));
        listView.setSelector(new ColorDrawable());
    }

    public void setOnMoreListViewListener(MoreListView.OnMoreListViewListener onMoreListViewListener) {
        listView.setOnMoreListViewListener(onMoreListViewListener);
    }

    public void setOnMoreListViewListener(MoreListView.OnMoreListViewListener onMoreListViewListener, SwipeRefreshLayout refreshLayout) {
        listView.setOnMoreListViewListener(onMoreListViewListener,refreshLayout);
    }

    public void clearAll(){
        listView.clearAll();

    }
    public void loadFinsh(){
        listView.loadFinsh();
    }

    public void loadMore(int page,int size){
        listView.loadMore(page,size);
    }

    /**
     * The adapter goes to the inner list, so switching to the empty state follows this adapter's
     * item count.
     */
    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemSelected) {
        listView.setOnItemClickListener(onItemSelected);
    }

    public MoreListView getListView() {
        return listView;
    }
}
