/*
 * A list that asks its listener for the next page when it is scrolled to the bottom, with a footer
 * row showing while it waits. The scroll listener records the last visible position. When the list
 * comes to rest at the end while isLoading is true, it clears isLoading, adds the footer back and
 * calls onLoadMoreList. The caller then reports back through loadMore or loadFinsh, which set
 * isLoading and either remove the footer or turn it into a no-more-data message. The same listener
 * enables the attached SwipeRefreshLayout only at the very top of the list, and pauses Picasso
 * requests tagged with the context while the list flings.
 */
package com.gallerel.xiyijiang.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gallerel.xiyijiang.R;
import com.lzy.okgo.utils.OkLogger;
import com.squareup.picasso.Picasso;

/**
 * 自定义加载更多的listView
 */
public class AutoMoreListView extends AutoListView {
    /**
     * Acts as a gate on requests. True means another page may be asked for. It is cleared as soon
     * as a request fires, so repeated idle events at the bottom do not call the listener twice.
     */
    public boolean isLoading = true;
    private Context context;
    private View loadmoreView;
    /**
     * Compared in loadMore with the size of each page that was loaded; a full page keeps loading
     * armed.
     */
    private int pageSize = 10;
    private SwipeRefreshLayout refreshLayout;

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public AutoMoreListView(Context context) {
        this(context, null);
    }

    public AutoMoreListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init() {
        setSelector(new ColorDrawable());
        loadmoreView = View.inflate(context, R.layout.item_load_more, null);
        // The footer is added before any adapter exists, and setAdapter removes it again. It
        // reappears only when a load-more request fires.
        addFooterView(loadmoreView);
    }

    private class MyOnScrollListener implements OnScrollListener {
        private int totalItem;
        private int lastItem;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The two values are equal when the last row, footer included, is on screen. For
            // example, first position 5 plus 6 visible rows gives 11, which matches a total of 11
            // items.
            if (totalItem == lastItem && scrollState == SCROLL_STATE_IDLE && isLoading) {
                OkLogger.i("totalItem--》"+totalItem+"--"  +isLoading);
                isLoading = false;
                if (getFooterViewsCount() == 0) {
                    addFooterView(loadmoreView);
                }
                onMoreListViewListener.onLoadMoreList();
                OkLogger.i("onScrollStateChanged--》");
            }

            //往下拉的时候  刷新控件才有效 控制一下只有到达第一条数据的时候才生效
            if (getChildCount() > 0 && getFirstVisiblePosition() == 0
                    && getChildAt(0).getTop() == 0) {
                if (refreshLayout != null) {
                    refreshLayout.setEnabled(true);
                }
            } else {
                if (refreshLayout != null) {
                    refreshLayout.setEnabled(false);
                }
            }

            // Idle and touch-scroll states resume image loads tagged with the context; any other
            // state, which is a fling, pauses them.
            Picasso picasso = Picasso.with(context);
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    picasso.resumeTag(context);
                    break;
                default:
                    picasso.pauseTag(context);
                    break;
            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            //最后一个可见的item的位置
            lastItem = firstVisibleItem + visibleItemCount;
            totalItem = totalItemCount;
        }
    }

    public interface OnMoreListViewListener {
        public void onLoadMoreList();
    }

    private OnMoreListViewListener onMoreListViewListener;

    /**
     * Each call installs a new scroll listener in place of the previous one. The refresh layout
     * stays null when the one-argument overload is used, and the toggling code checks for that.
     */
    public void setOnMoreListViewListener(OnMoreListViewListener onMoreListViewListener, SwipeRefreshLayout refreshLayout) {
        this.onMoreListViewListener = onMoreListViewListener;
        this.refreshLayout = refreshLayout;
        setOnScrollListener(new MyOnScrollListener());
    }

    public void setOnMoreListViewListener(OnMoreListViewListener onMoreListViewListener) {
        this.onMoreListViewListener = onMoreListViewListener;
        setOnScrollListener(new MyOnScrollListener());
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        removeFooterView(loadmoreView);
    }

    /**
     * Re-arms loading and puts the footer back into its progress state with a spinner and loading
     * text.
     */
    public void clearAll() {
        isLoading = true;
        ((ProgressBar) loadmoreView.findViewById(R.id.progress)).setVisibility(View.VISIBLE);
        ((TextView) loadmoreView.findViewById(R.id.tv_laod)).setText("正在加载...");
    }

    public void loadFinsh() {
        isLoading = false;
        loadSuccee();
    }

    /**
     * With pageSize 10: a size of 10 re-arms loading and removes the footer. A size of 4 on page 2
     * stops loading and only removes the footer. A size of 4 on page 3 stops loading, shows a
     * toast and leaves the footer showing the no-more-data text.
     */
    public void loadMore(int page, int size) {
        if (size == pageSize) {
            isLoading = true;
            loadSuccee();
        } else {
            isLoading = false;
            if (page == 2){
                loadSuccee();
            }else{
                Toast.makeText(context, "加载完毕", Toast.LENGTH_SHORT).show();
                ((ProgressBar) loadmoreView.findViewById(R.id.progress)).setVisibility(View.GONE);
                ((TextView) loadmoreView.findViewById(R.id.tv_laod)).setText("无更多数据");
            }
        }
    }
    /**
     * Removing the footer only when one is attached keeps repeated calls harmless.
     */
    private void loadSuccee() {
        if (getFooterViewsCount() > 0) {
            removeFooterView(loadmoreView);
        }
    }
}
