package com.gallerel.xiyijiang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * ListView inside a SwipeRefreshLayout. The pull-to-refresh is enabled only while the list shows
 * its first row at the very top, so scrolling back up inside the list does not start a refresh.
 * A scroll listener set by the caller still gets every event.
 */
public class RefreshListView extends ListView {
    private SwipeRefreshLayout refreshLayout;
    private OnScrollListener userScrollListener;

    public RefreshListView(Context context) {
        this(context, null);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (userScrollListener != null) {
                    userScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updateRefreshEnabled();
                if (userScrollListener != null) {
                    userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    public void setRefreshLayout(SwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
        updateRefreshEnabled();
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        this.userScrollListener = l;
    }

    private void updateRefreshEnabled() {
        if (refreshLayout == null) {
            return;
        }
        boolean atTop = getChildCount() == 0
                || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
        refreshLayout.setEnabled(atTop);
    }
}
