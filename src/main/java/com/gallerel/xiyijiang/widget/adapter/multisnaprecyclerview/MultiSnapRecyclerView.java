/*
 * RecyclerView that attaches a StartSnapHelper to itself while being constructed. After a fling,
 * the helper picks the child whose start edge lies nearest the start padding and computes the
 * scroll that brings it there. When scrolling goes idle, the scroll listener asks the same helper
 * for its snap view and passes that view's adapter position to OnSnapListener, so the reported
 * item is the one the helper aligned.
 */
package com.gallerel.xiyijiang.widget.adapter.multisnaprecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView whose flings come to rest with an item aligned to the start edge. When scrolling
 * stops, OnSnapListener is told the position of that item.
 */
public class MultiSnapRecyclerView extends RecyclerView {
    /**
     * Field initializers run before the constructor body, so the helper exists when
     * attachToRecyclerView is called.
     */
    private final StartSnapHelper snapHelper = new StartSnapHelper();
    private OnSnapListener onSnapListener;

    public MultiSnapRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public MultiSnapRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiSnapRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        snapHelper.attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Only the idle state reports; the listener and layout manager are read at each
                // stop, so either may be set after construction.
                if (newState != SCROLL_STATE_IDLE || onSnapListener == null || getLayoutManager() == null) {
                    return;
                }
                View snapView = snapHelper.findSnapView(getLayoutManager());
                if (snapView != null) {
                    int position = getChildAdapterPosition(snapView);
                    // NO_POSITION comes back when the view's adapter position is not known, and
                    // then nothing is reported.
                    if (position != NO_POSITION) {
                        onSnapListener.snapped(position);
                    }
                }
            }
        });
    }

    public void setOnSnapListener(OnSnapListener onSnapListener) {
        this.onSnapListener = onSnapListener;
    }

    /**
     * Snaps the item nearest the start edge to that edge, or the last item once the list is
     * scrolled to its end.
     */
    private static class StartSnapHelper extends LinearSnapHelper {
        @Override
        public int[] calculateDistanceToFinalSnap(@NonNull LayoutManager layoutManager, @NonNull View targetView) {
            // Only axes the layout manager can scroll get a distance; the other stays 0. A child
            // starting at 130 px with 16 px start padding yields 114, a further scroll of 114 px
            // toward the end.
            int[] out = new int[2];
            if (layoutManager.canScrollHorizontally()) {
                OrientationHelper helper = OrientationHelper.createHorizontalHelper(layoutManager);
                out[0] = helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
            }
            if (layoutManager.canScrollVertically()) {
                OrientationHelper helper = OrientationHelper.createVerticalHelper(layoutManager);
                out[1] = helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
            }
            return out;
        }

        @Override
        public View findSnapView(LayoutManager layoutManager) {
            // Other layout managers, and a manager with no children, fall back to
            // LinearSnapHelper's own choice.
            if (!(layoutManager instanceof LinearLayoutManager) || layoutManager.getChildCount() == 0) {
                return super.findSnapView(layoutManager);
            }
            LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
            // Once the last item is fully visible the list cannot scroll further, so the last item
            // is chosen instead of pulling the nearest item to the start edge, which could scroll
            // the list back from its end.
            if (manager.findLastCompletelyVisibleItemPosition() == manager.getItemCount() - 1) {
                return manager.findViewByPosition(manager.getItemCount() - 1);
            }
            OrientationHelper helper = manager.canScrollHorizontally()
                    ? OrientationHelper.createHorizontalHelper(manager)
                    : OrientationHelper.createVerticalHelper(manager);
            View closest = null;
            int best = Integer.MAX_VALUE;
            for (int i = 0; i < manager.getChildCount(); i++) {
                View child = manager.getChildAt(i);
                // The distance is absolute, so a child partly scrolled past the start competes
                // too: starts at -30 and 70 with zero padding give 30 and 70, and the first child
                // wins; on a tie the earlier child stays because the comparison is strict.
                int distance = Math.abs(helper.getDecoratedStart(child) - helper.getStartAfterPadding());
                if (distance < best) {
                    best = distance;
                    closest = child;
                }
            }
            return closest;
        }
    }
}
