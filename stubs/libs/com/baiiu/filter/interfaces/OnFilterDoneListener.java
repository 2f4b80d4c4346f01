// Small replacement of the DropDownMenu filter library's OnFilterDoneListener, written for this project from the calls its code makes.
package com.baiiu.filter.interfaces;

/** Hears a pick in a header's menu: the header, the picked row and its text. */
public interface OnFilterDoneListener {

    void onFilterDone(int position, int selectPosition, String value);
}
