/*
 * Wraps an OrderMoreCustomListView in a LinearLayout and forwards paging, adapter and click calls
 * to it. No empty view exists until setEmptyView(status) is called. The status picks a plain empty
 * layout or a history layout whose query link posts an event. loadFinsh and loadMore pass a type
 * through, so the list footer can show the matching hint.
 */
package com.gallerel.xiyijiang.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.bean.event.StringKeyEvent;
import com.gallerel.xiyijiang.utils.DisplayUtils;

import org.greenrobot.eventbus.EventBus;

public class OrderEmptyLayoutCustom extends LinearLayout {
	private Context context;
	private OrderMoreCustomListView listView;
	private int dividerHeight = 8;

	public OrderEmptyLayoutCustom(Context context) {
		this(context, null);
	}

	public OrderEmptyLayoutCustom(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public OrderEmptyLayoutCustom(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		init();
	}

	private void init() {
		listView = new OrderMoreCustomListView(context);
		addView(listView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The divider is 8 dp passed through DisplayUtils.dip2px, with a transparent selector, the
		// same as in OrderEmptyLayout.
		listView.setDividerHeight(DisplayUtils.dip2px(context, dividerHeight));
		listView.setSelector(new ColorDrawable());
	}

	/**
	 * Status 0 uses the plain empty layout. Any other status uses the history layout; 1 and 2 set
	 * their own hint and query texts, and other values keep the layout's texts. Each call inflates
	 * and adds a new view, and the list tracks only the latest one.
	 */
	public void setEmptyView(final int status) {
		View emptyView;
		if(status==0){
			emptyView = View.inflate(context, R.layout.listview_empty, null);
		} else{
			emptyView = View.inflate(context, R.layout.listview_empty_history, null);
			TextView hintText=emptyView.findViewById(R.id.hintText);
			TextView hintQuery=emptyView.findViewById(R.id.hintQuery);
			if(status==1){
				hintText.setText("要检索已签收并完成结算的订单");
				hintQuery.setText("请查询【已签收】");
			} else if(status==2){
				hintText.setText("要检索已签收时间超过一年的订单");
				hintQuery.setText("请查询【历史订单】");
			}
			hintQuery.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The event key is the status as a string, so status 2 posts "2".
					EventBus.getDefault().post(new StringKeyEvent(""+status));
				}
			});
		}
		addView(emptyView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		listView.setEmptyView(emptyView);
	}

	public void setOnMoreListViewListener(OrderMoreCustomListView.OnMoreListViewListener onMoreListViewListener) {
		listView.setOnMoreListViewListener(onMoreListViewListener);
	}

	public void setOnMoreListViewListener(OrderMoreCustomListView.OnMoreListViewListener onMoreListViewListener, SwipeRefreshLayout refreshLayout) {
		listView.setOnMoreListViewListener(onMoreListViewListener, refreshLayout);
	}

	public void clearAll() {
		listView.clearAll();
	}

	public void loadFinsh(int type) {
		listView.loadFinsh(type);
	}

	public void loadMore(int page, int size, int type) {
		listView.loadMore(page, size, type);
	}

	public void setAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemSelected) {
		listView.setOnItemClickListener(onItemSelected);
	}

	public OrderMoreCustomListView getListView() {
		return listView;
	}
}
