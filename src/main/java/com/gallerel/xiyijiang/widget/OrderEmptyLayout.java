/*
 * Wraps an OrderMoreListView and an empty-state view in a LinearLayout, and forwards paging calls,
 * the adapter and the click listener to the list. Because the empty view is registered through
 * setEmptyView, the list shows it while the adapter is null or empty and shows the rows otherwise,
 * even though both are added at full size.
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

public class OrderEmptyLayout extends LinearLayout {
	private Context context;
	private OrderMoreListView listView;
	private View emptyView;
	private int dividerHeight = 8;

	public OrderEmptyLayout(Context context) {
		this(context, null);
	}

	public OrderEmptyLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public OrderEmptyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		init();
	}

	private void init() {
		listView = new OrderMoreListView(context);
		addView(listView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		emptyView = View.inflate(context, R.layout.listview_empty, null);
		addView(emptyView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		listView.setEmptyView(emptyView);
		// The 8 dp divider goes through DisplayUtils.dip2px. The colorless ColorDrawable selector
		// draws nothing when a row is pressed.
		listView.setDividerHeight(DisplayUtils.dip2px(context, dividerHeight));
		listView.setSelector(new ColorDrawable());
	}

	public void setOnMoreListViewListener(OrderMoreListView.OnMoreListViewListener onMoreListViewListener) {
		listView.setOnMoreListViewListener(onMoreListViewListener);
	}

	public void setOnMoreListViewListener(OrderMoreListView.OnMoreListViewListener onMoreListViewListener, SwipeRefreshLayout refreshLayout) {
		listView.setOnMoreListViewListener(onMoreListViewListener, refreshLayout);
	}

	public void clearAll() {
		listView.clearAll();
	}

	public void loadFinsh() {
		listView.loadFinsh();
	}

	public void loadMore(int page, int size) {
		listView.loadMore(page, size);
	}

	public void setAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemSelected) {
		listView.setOnItemClickListener(onItemSelected);
	}

	/**
	 * Exposes the inner list for callers that need ListView methods this layout does not forward.
	 */
	public OrderMoreListView getListView() {
		return listView;
	}
}
