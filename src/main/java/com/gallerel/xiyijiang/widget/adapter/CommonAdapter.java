package com.gallerel.xiyijiang.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter for one row layout. Subclasses bind a row in convert(helper, item), or in
 * convertPosition(helper, item, position) when they need the position; by default the latter
 * calls the former.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected LayoutInflater mInflater;
    protected Context mContext;
    protected List<T> mDatas;
    protected final int mItemLayoutId;

    public CommonAdapter(Context context, List<T> mDatas, int itemLayoutId) {
        this.mContext = context;
        this.mInflater = context == null ? null : LayoutInflater.from(context);
        this.mDatas = mDatas;
        this.mItemLayoutId = itemLayoutId;
    }

    /**
     * Replaces the list the adapter draws. The caller still calls notifyDataSetChanged.
     */
    public void setmDatas(List<T> mDatas) {
        this.mDatas = mDatas;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = mContext != null ? mContext : parent.getContext();
        ViewHolder viewHolder = ViewHolder.get(context, convertView, parent, mItemLayoutId, position);
        convertPosition(viewHolder, getItem(position), position);
        return viewHolder.getConvertView();
    }

    public void convert(ViewHolder helper, T item) {
    }

    public void convertPosition(ViewHolder helper, T item, int position) {
        convert(helper, item);
    }
}
