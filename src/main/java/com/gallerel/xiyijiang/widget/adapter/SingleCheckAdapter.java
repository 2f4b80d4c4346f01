package com.gallerel.xiyijiang.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.List;

/**
 * Text rows with a check mark for a single-choice ListView; the ListView's checked position
 * decides which row shows as checked.
 */
public class SingleCheckAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> list;

    public SingleCheckAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public String getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The activity may be null (SigleCheckDialog's one-argument constructor), so the
            // list's own context inflates the row then.
            Context ctx = context != null ? context : parent.getContext();
            convertView = LayoutInflater.from(ctx).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        }
        ((CheckedTextView) convertView).setText(list.get(position));
        return convertView;
    }
}
