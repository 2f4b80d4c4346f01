/*
 * Lays out a four-column grid above a grey cancel row in a full-width popup. The grid's adapter
 * reads straight from the names and icons fields. setListAndIcons refills those fields and
 * notifies the adapter, so actions can be set before or after the window is shown. Tapping a cell
 * dismisses the window, then passes that cell's label to the listener set through
 * setOnClickListener; cancel only dismisses.
 */
package com.gallerel.xiyijiang.widget.popwin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet of actions, four to a row, each an icon over its label, with "取消" below. The
 * labels and icons are parallel lists. Tapping an action closes the sheet and reports its label.
 */
public class OrderDetailPopwin extends PopupWindow {
    /**
     * names drives the cell count. icons is matched by index and may be shorter, which leaves
     * later cells without an icon; icons beyond the last name are never shown.
     */
    private final List<String> names = new ArrayList<>();
    private final List<Drawable> icons = new ArrayList<>();
    private final BaseAdapter adapter;
    private OnClickListener onClickListener;

    public OrderDetailPopwin(final Context context) {
        super(context);
        final float density = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        GridView grid = new GridView(context);
        // Six actions, for example, fill one row of four and a second row of two.
        grid.setNumColumns(4);
        grid.setVerticalSpacing((int) (12 * density));
        grid.setPadding(0, (int) (16 * density), 0, (int) (16 * density));
        grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return names.size();
            }

            @Override
            public Object getItem(int position) {
                return names.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused when it is a TextView. Every property, including the
                // top drawable (null when absent), is therefore reapplied to clear what the
                // previous position left.
                TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
                cell.setGravity(Gravity.CENTER);
                cell.setTextColor(Color.parseColor("#333333"));
                cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                cell.setCompoundDrawablePadding((int) (6 * density));
                cell.setText(names.get(position));
                Drawable icon = position < icons.size() ? icons.get(position) : null;
                if (icon != null) {
                    // setCompoundDrawables draws with the drawable's own bounds, so each icon is
                    // sized here to 40 dp square. Those bounds are set on the caller's Drawable
                    // instance itself.
                    int size = (int) (40 * density);
                    icon.setBounds(0, 0, size, size);
                }
                cell.setCompoundDrawables(null, icon, null, null);
                return cell;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The label is read from names at tap time, so it matches the list as last set.
                dismiss();
                if (onClickListener != null) {
                    onClickListener.onClick(names.get(position));
                }
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setGravity(Gravity.CENTER);
        cancel.setTextColor(Color.parseColor("#333333"));
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        cancel.setBackgroundColor(Color.parseColor("#F2F2F2"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * density)));

        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Replaces the actions: label i goes with icon i.
     */
    public void setListAndIcons(List<String> list, List<Drawable> iconList) {
        // Both lists are copied into the fields, so later changes to the caller's lists reach the
        // grid only through another call. A null list leaves that side empty.
        names.clear();
        icons.clear();
        if (list != null) {
            names.addAll(list);
        }
        if (iconList != null) {
            icons.addAll(iconList);
        }
        adapter.notifyDataSetChanged();
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        void onClick(String name);
    }
}
