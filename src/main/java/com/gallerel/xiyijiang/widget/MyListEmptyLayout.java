/*
 * A LinearLayout holding a MyMoreListView and an empty-state view, both filling the parent, with
 * the list told to use that view as its empty view. Its public methods forward to the inner list,
 * so callers can drive paging, the adapter and item clicks without reaching into it; getListView
 * exposes the list for anything else.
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

public class MyListEmptyLayout extends LinearLayout {
    private MyMoreListView listView;
    private View emptyView;
    /**
     * In dp; converted to pixels when applied in init.
     */
    private int dividerHeight=8;
    private Context context;
    public MyListEmptyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        this.context = context;
        init();
    }

    public MyListEmptyLayout(Context context) {
        this(context,null);
    }

    public MyListEmptyLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    private void init() {
        // Created during construction, so every forwarding method below has a list to call.
        listView=new MyMoreListView(context);
        addView(listView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        emptyView=View.inflate(context,R.layout.my_listview_empty,null);
        addView(emptyView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        // AdapterView shows this view and hides the list while the adapter has no items, and swaps
        // back once it has some.
        listView.setEmptyView(emptyView);
        listView.setDividerHeight(DisplayUtils.dip2px(context,dividerHeight));
        // A blank ColorDrawable as selector removes the pressed and selected row highlight.
        listView.setSelector(new ColorDrawable());
    }

    public void setOnMoreListViewListener(MyMoreListView.OnMoreListViewListener onMoreListViewListener) {
       listView.setOnMoreListViewListener(onMoreListViewListener);
    }

    public void setOnMoreListViewListener(MyMoreListView.OnMoreListViewListener onMoreListViewListener, SwipeRefreshLayout refreshLayout) {
        listView.setOnMoreListViewListener(onMoreListViewListener,refreshLayout);
    }

    public void clearAll() {
        listView.clearAll();
    }

    public void loadFinsh() {
        listView.loadFinsh();
    }

    public void loadMore(int page,int size) {
        listView.loadMore(page,size);
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemSelected) {
        listView.setOnItemClickListener(onItemSelected);
    }

    public MyMoreListView getListView() {
        return listView;
    }
}
