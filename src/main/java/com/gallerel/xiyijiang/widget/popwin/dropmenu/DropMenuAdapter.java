/*
 * Supplies the baiiu filter library's drop-down menu with one header per title and the panel each
 * header opens. getView builds a fresh list panel on each call for headers 0 and 1, and an empty
 * view for any other index. Each list row reports its header, its index and its label to the one
 * shared OnFilterDoneListener.
 */
package com.gallerel.xiyijiang.widget.popwin.dropmenu;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.baiiu.filter.adapter.MenuAdapter;
import com.baiiu.filter.interfaces.OnFilterDoneListener;
import com.gallerel.xiyijiang.config.constant.OrderType;

import java.util.ArrayList;
import java.util.List;

/**
 * Menus of the order search's drop-down headers. Header 0 lists order states ("全部", then states
 * 1 to 7 and 9 to 16, so index 8 stands for state 9), header 1 the pickup methods ("全部", then
 * delivery codes 1 and 2). Picking an entry reports header, index and label to the listener.
 * The date headers have no list: the screen opens a date picker for them.
 */
public class DropMenuAdapter implements MenuAdapter {
    private final Context context;
    private final String[] titles;
    private final OnFilterDoneListener onFilterDoneListener;

    public DropMenuAdapter(Context context, String[] titles, OnFilterDoneListener onFilterDoneListener) {
        this.context = context;
        this.titles = titles;
        this.onFilterDoneListener = onFilterDoneListener;
    }

    @Override
    public int getMenuCount() {
        // The header count follows the titles array passed in; titles beyond index 1 get the empty
        // panel.
        return titles.length;
    }

    @Override
    public String getMenuTitle(int position) {
        return titles[position];
    }

    @Override
    public int getBottomMargin(int position) {
        return 0;
    }

    @Override
    public View getView(int position, FrameLayout parentContainer) {
        if (position == 0) {
            return createList(position, statusLabels());
        } else if (position == 1) {
            List<String> labels = new ArrayList<>();
            labels.add("全部");
            // Labels for codes 1 and 2 come from OrderType's delivery names, so indices 1 and 2 of
            // this list equal those codes.
            labels.add(OrderType.getDeliverType(1));
            labels.add(OrderType.getDeliverType(2));
            return createList(position, labels);
        }
        return new View(context);
    }

    private static List<String> statusLabels() {
        List<String> labels = new ArrayList<>();
        labels.add("全部");
        // Codes are visited in ascending order, inclusive at both ends, and each label is looked
        // up in orderStatusMap. The list order therefore follows the numeric codes, not the map's
        // order, after 全部 at index 0.
        for (int code = OrderType.order_status_ordering; code <= OrderType.order_status_finish; code++) {
            if (code == OrderType.order_status_outStockToBranch) {
                continue;
            }
            labels.add(OrderType.orderStatusMap.get(code));
        }
        return labels;
    }

    /**
     * The row listener captures menuPosition and labels, so the reported label is exactly the row
     * shown. With a null listener, taps are ignored.
     */
    private View createList(final int menuPosition, final List<String> labels) {
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, labels));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onFilterDoneListener != null) {
                    onFilterDoneListener.onFilterDone(menuPosition, position, labels.get(position));
                }
            }
        });
        return listView;
    }
}
