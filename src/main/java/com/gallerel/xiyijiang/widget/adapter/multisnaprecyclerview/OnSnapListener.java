package com.gallerel.xiyijiang.widget.adapter.multisnaprecyclerview;

/**
 * Told the adapter position of the item a MultiSnapRecyclerView came to rest on.
 */
public interface OnSnapListener {
    void snapped(int position);
}
