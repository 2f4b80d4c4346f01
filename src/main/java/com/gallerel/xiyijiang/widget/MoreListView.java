/*
 * A ListView that asks its listener for the next page when scrolled to the end, shows a loading
 * footer meanwhile, and lets the caller report each page's size to decide whether more can load.
 * isLoading is the gate. The scroll listener triggers only while it is true and clears it at once,
 * so one scroll cannot request twice; loadMore and clearAll set it back. The scroll listener also
 * enables a linked SwipeRefreshLayout only while the list is at its top, and pauses Picasso
 * requests tagged with the context during flings.
 */
package com.gallerel.xiyijiang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gallerel.xiyijiang.R;
import com.lzy.okgo.utils.OkLogger;
import com.squareup.picasso.Picasso;

public class MoreListView extends ListView {

    //变量
    private View loadmoreView;//加载多View
    //回调接口
    private OnMoreListViewListener onMoreListViewListener;
    /**
     * Starts true so the first scroll to the end can load; it means another page may be requested.
     */
    public boolean isLoading = true;
    /**
     * A page returning fewer items than this is taken as the last one.
     */
    private int pageSize = 10;
    private SwipeRefreshLayout refreshLayout;
    private Context context;

    public MoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public MoreListView(Context context) {
        this(context, null);
    }

    public MoreListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    //初始化实例
    private void init() {
        //实例化加载多View
        loadmoreView = View.inflate(context, R.layout.item_load_more, null);
        // Added at construction so the footer view is attached; setAdapter removes it again until
        // a load starts.
        addFooterView(loadmoreView);

    }

    /**
     * The scroll listener is installed only through these setters, and it calls onLoadMoreList
     * directly, so the listener passed must be non-null.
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

    //滑动状态监听
    private class MyOnScrollListener implements OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            // totalItemCount includes the footer, and lastItem equals it only when the final row
            // is on screen.
            if (totalItem == lastItem && scrollState == OnScrollListener.SCROLL_STATE_IDLE && isLoading) {// 如果拖到最后
                OkLogger.i("totalItem--》" + totalItem + "--" + isLoading);
                isLoading = false;
                // Removing before adding keeps a single footer copy at the end of the list.
                removeFooterView(loadmoreView);
                addFooterView(loadmoreView);
                onMoreListViewListener.onLoadMoreList();
                OkLogger.i("onScrollStateChanged--》");
            }
            // 滑动时到了最顶端
            if (getChildCount() > 0
                    && getFirstVisiblePosition() == 0
                    && getChildAt(0).getTop() == 0) {
                // Refresh is enabled only when position 0 is first and its top touches the list's
                // top edge; any other position disables it, so a downward drag scrolls the list
                // instead.
                if (null != refreshLayout) {
                    refreshLayout.setEnabled(true);
                }

                // 滑动时未到最顶端
            } else {
                if (null != refreshLayout) {
                    refreshLayout.setEnabled(false);
                }

            }


            //图片
            Picasso picasso = Picasso.with(context);

            // Image requests resume when idle or finger-dragging and pause during a fling.
            switch (scrollState) {
                // 静止或手指拖动时
                case OnScrollListener.SCROLL_STATE_IDLE:
                case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    // 恢复图片加载
                    picasso.resumeTag(context);

                    break;
                // 惯性滑动时
                default:
                    // 暂停图片加载
                    picasso.pauseTag(context);
                    break;
            }

        }

        //变量
        private int lastItem;
        private int totalItem;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // One past the last visible index: first 5 with 6 visible gives 11, matching a total
            // of 11.
            lastItem = firstVisibleItem + visibleItemCount;
            totalItem = totalItemCount;
        }

    }

    public interface OnMoreListViewListener {
        void onLoadMoreList();
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The footer is hidden after a new adapter is set, until the scroll listener re-adds it.
        removeFooterView(loadmoreView);


    }

    /**
     * Resets the gate and footer text to the loading state, for starting again from the first
     * page.
     */
    public void clearAll() {
        isLoading = true;
        loadmoreView.findViewById(R.id.progress).setVisibility(View.VISIBLE);
        ((TextView) loadmoreView.findViewById(R.id.tv_laod)).setText("正在加载...");
    }

    public void loadFinsh() {
        isLoading = false;
        loadSuccee();
    }

    /**
     * With pageSize 10, a size of 10 keeps loading possible and hides the footer. A size of 4 on
     * page 3 stops loading, shows a toast and leaves the footer showing the no-more text. A short
     * page 2 only hides the footer.
     */
    public void loadMore(int page, int size) {
        if (size >= pageSize) {
            isLoading = true;
            loadSuccee();
        } else {
            isLoading = false;
            if (page == 2) {
                loadSuccee();
            } else {
                Toast.makeText(context,"加载完毕",Toast.LENGTH_SHORT).show();
                loadmoreView.findViewById(R.id.progress).setVisibility(View.GONE);
                ((TextView) loadmoreView.findViewById(R.id.tv_laod)).setText("无更多数据");
            }
        }

    }

    /**
     * Removes the footer only if some footer is attached.
     */
    private void loadSuccee() {
        //数据够显示，就隐藏底部布局
        if (getFooterViewsCount() > 0) {
            removeFooterView(loadmoreView);
        }
    }
}
