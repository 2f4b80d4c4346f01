/*
 * Pages a list the way MyMoreListView does, but extends ListView directly and reports the end of
 * data only inside its footer, with no toast. When scrolling comes to rest on the last row, the
 * scroll listener clears isLoading, shows the footer and calls onLoadMoreList. The caller answers
 * through loadMore or loadFinsh. The listener also toggles a given SwipeRefreshLayout and pauses
 * context-tagged Picasso requests during flings.
 */
package com.gallerel.xiyijiang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gallerel.xiyijiang.R;
import com.lzy.okgo.utils.OkLogger;
import com.squareup.picasso.Picasso;

public class OrderMoreListView extends ListView {

	private View loadmoreView;
	private Context context;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * True means a load-more request may be sent. It starts true, and clearAll restores it.
	 */
	public boolean isLoading = true;

	private OnMoreListViewListener onMoreListViewListener;

	private int pageSize = 10;

	public OrderMoreListView(Context context) {
		this(context, null);
	}

	public OrderMoreListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public OrderMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		init();
	}

	private void init() {
		loadmoreView = View.inflate(context, R.layout.item_load_more, null);
		addFooterView(loadmoreView);
	}

	public void setOnMoreListViewListener(OnMoreListViewListener onMoreListViewListener, SwipeRefreshLayout refreshLayout) {
		this.onMoreListViewListener = onMoreListViewListener;
		this.refreshLayout = refreshLayout;
		this.setOnScrollListener(new MyOnScrollListener());
	}

	public interface OnMoreListViewListener {
		void onLoadMoreList();
	}

	private class MyOnScrollListener implements OnScrollListener {
		private int lastItem;
		private int totalItem;

		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {
			// One past the last visible row. For example, 5 + 6 = 11 equals a total of 11 once the
			// last row shows.
			this.lastItem = firstVisibleItem + visibleItemCount;
			this.totalItem = totalItemCount;
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// This runs only at rest on the last row. isLoading is cleared
			// before the callback, so another idle event does not request twice.
			if (this.totalItem == this.lastItem && scrollState == SCROLL_STATE_IDLE && isLoading) {
				OkLogger.i( "totalItem--》" + this.totalItem + "--" + isLoading);
				isLoading = false;
				// show the loading footer while the next page is requested
				if (getFooterViewsCount() == 0) {
					addFooterView(loadmoreView);
				}
				onMoreListViewListener.onLoadMoreList();
				OkLogger.i("onScrollStateChanged--》");
			}
			// Swipe refresh is enabled only when row 0 is shown with its top exactly at the list
			// top.
			if (getChildCount() > 0 && getFirstVisiblePosition() == 0 && getChildAt(0).getTop() == 0) {
				//处于了顶部
				if (refreshLayout != null) {
					refreshLayout.setEnabled(true);
				}
			} else {
				//没处于顶部
				if (refreshLayout != null) {
					refreshLayout.setEnabled(false);
				}
			}

			Picasso picasso = Picasso.with(context);
			if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_TOUCH_SCROLL) {
				picasso.resumeTag(context);
			} else {
				picasso.pauseTag(context);
			}
		}
	}

	public void setOnMoreListViewListener(OnMoreListViewListener onMoreListViewListener) {
		this.onMoreListViewListener = onMoreListViewListener;
		setOnScrollListener(new MyOnScrollListener());
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {

		super.setAdapter(adapter);
		// The footer from init is removed right after the adapter is set, so it stays hidden until
		// the scroll listener adds it at the end.
		removeFooterView(loadmoreView);
	}

	/**
	 * Reopens paging and resets the footer's progress and text for a fresh first page. It does not
	 * attach the footer.
	 */
	public void clearAll() {
		this.isLoading = true;

		((ProgressBar) loadmoreView.findViewById(R.id.progress)).setVisibility(View.VISIBLE);
		TextView tv = (TextView) loadmoreView.findViewById(R.id.tv_laod);
		tv.setText("正在加载...");

	}

	public void loadFinsh() {
		isLoading = false;
		loadSuccee();
	}

	/**
	 * Any size at or above pageSize keeps paging open. With pageSize 10, a size of 10 or 12
	 * re-enables requests and removes the footer. A shorter page closes paging: on page 2 the
	 * footer is just removed, and on any other page it stays with the progress hidden and the
	 * no-more-data text.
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
				((ProgressBar) loadmoreView.findViewById(R.id.progress)).setVisibility(View.GONE);
				TextView tv = (TextView) loadmoreView.findViewById(R.id.tv_laod);
				tv.setText("无更多数据");
			}
		}
	}

	private void loadSuccee() {
		if (getFooterViewsCount() > 0) {
			removeFooterView(loadmoreView);
		}
	}

}
