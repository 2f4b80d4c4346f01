// Small replacement of the DropDownMenu filter library's DropDownMenu, written for this project from the calls its code
// makes. A row of headers above the content the layout puts inside it; a header opens its menu over the content.
package com.baiiu.filter;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baiiu.filter.adapter.MenuAdapter;

import java.util.ArrayList;
import java.util.List;

public class DropDownMenu extends LinearLayout {

    /** Hears a click on a header that has no menu of its own (open is whether a menu was open then). */
    public interface OnItemClickListener {
        void onItemClick(View v, int position, boolean open);
    }

    private static final String ARROW = " ▾";

    private LinearLayout headerBar;
    private FrameLayout menuContainer;
    private final List<TextView> headers = new ArrayList<>();
    private final List<View> menus = new ArrayList<>();
    private int openPosition = -1;
    private OnItemClickListener onItemClickListener;

    public DropDownMenu(Context context) {
        this(context, null);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ensureStructure();
    }

    /** Puts the header bar on top and the layout's own children in a frame under the menu container. */
    private void ensureStructure() {
        if (headerBar != null) {
            return;
        }
        List<View> content = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            content.add(getChildAt(i));
        }
        removeAllViews();

        headerBar = new LinearLayout(getContext());
        headerBar.setOrientation(HORIZONTAL);
        headerBar.setBackgroundColor(Color.WHITE);
        addView(headerBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));

        FrameLayout body = new FrameLayout(getContext());
        for (View view : content) {
            body.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        menuContainer = new FrameLayout(getContext());
        menuContainer.setBackgroundColor(Color.parseColor("#88000000"));
        menuContainer.setVisibility(GONE);
        menuContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        body.addView(menuContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(body, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void setMenuAdapter(MenuAdapter adapter) {
        ensureStructure();
        close();
        headerBar.removeAllViews();
        menuContainer.removeAllViews();
        headers.clear();
        menus.clear();
        for (int i = 0; i < adapter.getMenuCount(); i++) {
            final int position = i;
            TextView header = new TextView(getContext());
            header.setGravity(Gravity.CENTER);
            header.setSingleLine(true);
            header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            header.setTextColor(Color.parseColor("#333333"));
            header.setText(adapter.getMenuTitle(i) + ARROW);
            header.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onHeaderClick(v, position);
                }
            });
            headerBar.addView(header, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            headers.add(header);

            View menu = adapter.getView(i, menuContainer);
            if (menu instanceof ViewGroup) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
                params.bottomMargin = adapter.getBottomMargin(i);
                menu.setVisibility(GONE);
                menuContainer.addView(menu, params);
                menus.add(menu);
            } else {
                menus.add(null);
            }
        }
    }

    private void onHeaderClick(View v, int position) {
        boolean open = isShowing();
        View menu = menus.get(position);
        if (menu == null) {
            close();
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, position, open);
            }
            return;
        }
        if (open && openPosition == position) {
            close();
            return;
        }
        close();
        // The menu and its shade appear and vanish at once here. The library animates opening and
        // closing.
        menu.setVisibility(VISIBLE);
        menuContainer.setVisibility(VISIBLE);
        openPosition = position;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /** Shows the text on a header, e.g. the picked value. */
    public void setPositionIndicatorText(int position, String text) {
        if (position >= 0 && position < headers.size()) {
            headers.get(position).setText(text + ARROW);
        }
    }

    private boolean isShowing() {
        return openPosition >= 0;
    }

    public void close() {
        if (menuContainer == null) {
            return;
        }
        for (View menu : menus) {
            if (menu != null) {
                menu.setVisibility(GONE);
            }
        }
        menuContainer.setVisibility(GONE);
        openPosition = -1;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
