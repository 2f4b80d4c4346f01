// Small replacement of the DropDownMenu filter library's MenuAdapter, written for this project from the calls its code makes.
package com.baiiu.filter.adapter;

import android.view.View;
import android.widget.FrameLayout;

/** The headers of a DropDownMenu and the menu view that each one opens. */
public interface MenuAdapter {

    int getMenuCount();

    String getMenuTitle(int position);

    /** Space left below the open menu, in pixels. */
    int getBottomMargin(int position);

    /** The menu of a header; null or a plain View (no ViewGroup) when the header has nothing to pick from. */
    View getView(int position, FrameLayout parentContainer);
}
