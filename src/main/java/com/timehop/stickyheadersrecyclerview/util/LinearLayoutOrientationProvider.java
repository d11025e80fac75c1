package com.timehop.stickyheadersrecyclerview.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * For use by a {@see StickyHeadersDecoration} to determine the orientation of the list.
 * This implementation ensures that orientation is being read from a LinearLayoutManager, as that
 * is the only type of layout manager supported.
 */
public class LinearLayoutOrientationProvider implements OrientationProvider {

    /**
     * A null layout manager also fails the instanceof test, so an unset manager throws here too.
     */
    private void throwIfNotLinearLayoutManager(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof LinearLayoutManager)) {
            throw new IllegalStateException("StickyListHeadersDecoration can only be used with a LinearLayoutManager.");
        }
    }

    @Override
    public int getOrientation(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        throwIfNotLinearLayoutManager(layoutManager);

        // The cast is guaranteed to succeed by the check above.
        return ((LinearLayoutManager) layoutManager).getOrientation();
    }

    @Override
    public boolean isReverseLayout(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        throwIfNotLinearLayoutManager(layoutManager);

        // Goes through the same check, so callers get the same exception for any other layout
        // manager type.
        return ((LinearLayoutManager) layoutManager).getReverseLayout();
    }
}
