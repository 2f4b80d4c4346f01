/*
 * Pages a list whose footer stays attached and only changes what it shows. When scrolling comes to
 * rest on the last row, the scroll listener clears isLoading and calls onLoadMoreList. The caller
 * answers through loadMore or loadFinsh. When paging ends, the type chooses between a no-more-data
 * line and a hint whose link posts a StringKeyEvent. The listener also toggles a given
 * SwipeRefreshLayout and pauses context-tagged Picasso requests during flings.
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
import com.gallerel.xiyijiang.bean.event.StringKeyEvent;
import com.lzy.okgo.utils.OkLogger;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;

public class OrderMoreCustomListView extends ListView {

	private View loadmoreView;
	private Context context;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * True means a load-more request may be sent. The scroll listener clears it before each
	 * request, and clearAll or a full page sets it again.
	 */
	public boolean isLoading = true;

	private OnMoreListViewListener onMoreListViewListener;

	private int pageSize = 10;

	public OrderMoreCustomListView(Context context) {
		this(context, null);
	}

	public OrderMoreCustomListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public OrderMoreCustomListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		init();
	}

	private void init() {
		loadmoreView = View.inflate(context, R.layout.item_load_more_custom, null);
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
			// One past the last visible row, for example 8 + 3 = 11. Because the footer is always
			// attached, the total includes it, so a request fires once the footer row is in view.
			this.lastItem = firstVisibleItem + visibleItemCount;
			this.totalItem = totalItemCount;
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {

			if (this.totalItem == this.lastItem && scrollState == SCROLL_STATE_IDLE && isLoading) {
				OkLogger.i( "totalItem--》" + this.totalItem + "--" + isLoading);
				isLoading = false;
				onMoreListViewListener.onLoadMoreList();
				OkLogger.i("onScrollStateChanged--》");
			}
			// Swipe refresh is enabled only when row 0 sits exactly at the list top. This is
			// checked on scroll-state changes only.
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

		// Unlike the other list views, setting the adapter leaves the footer attached.
		super.setAdapter(adapter);

	}

	/**
	 * Reopens paging and resets the progress and loading text. loadLayout and the hint views that
	 * hideProgress may have changed are left as they are.
	 */
	public void clearAll() {
		this.isLoading = true;

		((ProgressBar) loadmoreView.findViewById(R.id.progress)).setVisibility(View.VISIBLE);
		TextView tv = (TextView) loadmoreView.findViewById(R.id.tv_laod);
		tv.setText("正在加载...");

	}

	public void loadFinsh(int type) {
		isLoading = false;
		hideProgress(type);
	}

	public void loadMore(int page, int size, final int type) {
		// With pageSize 10, a size of 10 or more keeps paging open and hides every footer part. A
		// size of 3 ends paging and hands the type to hideProgress.
		if (size >= pageSize) {
			isLoading = true;
			loadmoreView.findViewById(R.id.loadLayout).setVisibility(View.GONE);
			loadmoreView.findViewById(R.id.hintText).setVisibility(View.GONE);
			loadmoreView.findViewById(R.id.hintQuery).setVisibility(View.GONE);
		} else {
			isLoading = false;
			hideProgress(type);
		}
	}

	/**
	 * Type 0 shows loadLayout with the progress hidden and shows "无更多数据". Any other type hides
	 * loadLayout and shows the hint pair. Types 1 and 2 set their own texts, and other values keep
	 * the layout's texts.
	 */
	private void hideProgress(final int type){
		if(type==0){
			loadmoreView.findViewById(R.id.loadLayout).setVisibility(View.VISIBLE);
			ProgressBar progress=loadmoreView.findViewById(R.id.progress);
			progress.setVisibility(View.GONE);
			TextView tv = (TextView) loadmoreView.findViewById(R.id.tv_laod);
			tv.setText("无更多数据");
		} else{
			loadmoreView.findViewById(R.id.loadLayout).setVisibility(View.GONE);
			TextView hintText=loadmoreView.findViewById(R.id.hintText);
			hintText.setVisibility(View.VISIBLE);
			TextView hintQuery=loadmoreView.findViewById(R.id.hintQuery);
			hintQuery.setVisibility(View.VISIBLE);
			if(type==1){
				hintText.setText("要检索已签收并完成结算的订单");
				hintQuery.setText("请查询【已签收】");
			} else if(type==2){
				hintText.setText("要检索已签收时间超过一年的订单");
				hintQuery.setText("请查询【历史订单】");
			}
			// Tapping the query posts the type as a string key, so type 1 posts "1". Each call
			// replaces the previous click listener.
			hintQuery.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					EventBus.getDefault().post(new StringKeyEvent(""+type));
				}
			});
		}
	}
}
