/*
 * Gives every RecyclerView item the same fixed pixel offsets on all four sides, whatever its
 * position or the list state.
 */
package com.dalleren.zhihuichao.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 给每一项四周留出固定间距（px），参数顺序同 Rect：左、上、右、下。
 */
public class RecyclerViewSpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int left, top, right, bottom;

    public RecyclerViewSpacesItemDecoration(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // RecyclerView adds these offsets around each item, so two stacked neighbours end up
        // bottom plus top apart, e.g. 8 + 8 = 16 px.
        outRect.set(left, top, right, bottom);
    }
}
