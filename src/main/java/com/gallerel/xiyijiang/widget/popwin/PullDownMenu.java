/*
 * A text view that shows the chosen title with a trailing arrow and, when tapped, opens a modal
 * list anchored to itself. The list popup is built on first opening and then reused. Its adapter
 * is rebuilt from the entries each time. Choosing a row makes that row the title and closes the
 * popup; no callback reports the choice.
 */
package com.gallerel.xiyijiang.widget.popwin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down field: it shows the chosen entry ("▼" after it), and a tap opens the entries below
 * it. getTopTitle is the chosen entry.
 */
public class PullDownMenu extends AppCompatTextView {
    private static final String ARROW = " ▼";

    private final List<String> items = new ArrayList<>();
    /**
     * Never holds null: setTopTitle maps null to an empty string, which displays as just the
     * arrow.
     */
    private String topTitle = "";
    private ListPopupWindow popup;

    public PullDownMenu(Context context) {
        this(context, null);
    }

    public PullDownMenu(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public PullDownMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showList();
            }
        });
    }

    /**
     * Sets the chosen entry and the entries to choose from; showList opens the list at once.
     */
    public void setData(String title, List<String> list, boolean showList) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        // The title need not be one of the entries.
        setTopTitle(title);
        if (showList) {
            showList();
        }
    }

    public String getTopTitle() {
        return topTitle;
    }

    private void setTopTitle(String title) {
        this.topTitle = title == null ? "" : title;
        setText(topTitle + ARROW);
    }

    private void showList() {
        // With no entries, a tap does nothing and no popup is built.
        if (items.isEmpty()) {
            return;
        }
        if (popup == null) {
            popup = new ListPopupWindow(getContext());
            popup.setAnchorView(this);
            popup.setModal(true);
            popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    setTopTitle(items.get(position));
                    popup.dismiss();
                }
            });
        }
        // Rebuilding the adapter on each opening keeps positions in step with items after setData
        // has replaced them. The click handler relies on this when it reads items.get(position).
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
        popup.show();
    }
}
