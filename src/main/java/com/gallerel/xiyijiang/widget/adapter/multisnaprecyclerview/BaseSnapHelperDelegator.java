/*
 * Declares the operations a snap strategy must supply: choosing the view to snap to, the offset
 * still needed to reach it, the target position after a fling, and a snap listener.
 */
package com.gallerel.xiyijiang.widget.adapter.multisnaprecyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

abstract class BaseSnapHelperDelegator {
    abstract void setListener(OnSnapListener onSnapListener);

    abstract View findSnapView(RecyclerView.LayoutManager layoutManager);

    abstract int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView);

    abstract int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY);
}
