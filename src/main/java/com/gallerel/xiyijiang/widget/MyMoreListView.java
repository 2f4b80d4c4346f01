/*
 * Pages a list: when scrolling comes to rest on the last row, the scroll listener clears
 * isLoading, shows the footer and calls onLoadMoreList. The caller then reports each page through
 * loadMore, which either reopens paging after a full page or ends it; loadFinsh ends it at once.
 * setAdapter hides the footer until that end-of-list trigger adds it back. The same listener
 * enables a given SwipeRefreshLayout only at the top and pauses context-tagged Picasso requests
 * during flings.
 */
package com.gallerel.xiyijiang.widget;

import android.content.Context;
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

public class MyMoreListView extends MyListView {

	private View loadmoreView;
	private Context context;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * True means a load-more request may be sent. It starts true so the first arrival at the end
	 * fires a request, and clearAll sets it back to true.
	 */
	public boolean isLoading = true;

	private OnMoreListViewListener onMoreListViewListener;

	private int pageSize = 10;

	public MyMoreListView(Context context) {
		this(context, null);
	}

	public MyMoreListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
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
			// One past the last visible row. For example, first 8 plus 3 visible gives 11, which
			// equals a total of 11 once the last row is shown.
			this.lastItem = firstVisibleItem + visibleItemCount;
			this.totalItem = totalItemCount;
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// This fires only when scrolling comes to rest at the last row.
			// Clearing isLoading first stops a second idle event from sending another request.
			if (this.totalItem == this.lastItem && scrollState == SCROLL_STATE_IDLE && isLoading) {
				OkLogger.i( "totalItem--》" + this.totalItem + "--" + isLoading);
				isLoading = false;
				if (getFooterViewsCount() == 0) {
					addFooterView(loadmoreView);
				}
				onMoreListViewListener.onLoadMoreList();
				OkLogger.i("onScrollStateChanged--》");
			}
			// Swipe refresh is allowed only when row 0 is shown with its top exactly at the list
			// top. This is checked on scroll-state changes only.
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
			// A fling pauses Picasso requests tagged with the context; rest or finger scrolling
			// resumes them.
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
		// The footer added in init is already attached when the adapter is set. Removing it here
		// keeps it hidden until the scroll listener adds it back at the end of the list.
		removeFooterView(loadmoreView);
	}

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
	 * Only a size exactly equal to pageSize keeps paging open. With pageSize 10, a size of 10
	 * re-enables requests, while 12 or 4 closes them. After a short page, page 2 just drops the
	 * footer; any other page shows a toast and leaves the footer with the progress hidden and the
	 * no-more-data text.
	 */
	public void loadMore(int page, int size) {
		if (size == pageSize) {
			isLoading = true;
			loadSuccee();

		} else {
			isLoading = false;
			if (page == 2) {
				loadSuccee();
			} else {
				Toast.makeText(context, "加载完毕", Toast.LENGTH_SHORT).show();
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
