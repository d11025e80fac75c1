/*
 * Gives grid cells equal widths and equal gaps by sharing spanCount + 1 gaps among each row's
 * cells according to the column index.
 */
package com.dalleren.zhihuichao.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格等间距：每行 spanCount 格，左右两边和格与格之间的间隔都是 spacePx，
 * 第一行上方和每行下方也留 spacePx。
 */
public class GridLayoutItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private final int spanCount;

    public GridLayoutItemDecoration(int spacePx, int spanCount) {
        this.space = spacePx;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        // spanCount + 1 个间隔分摊到每一格的左右，保证每格宽度相同
        outRect.left = space - column * space / spanCount;
        outRect.right = (column + 1) * space / spanCount;
        // Only the first row gets a top gap, while every row gets a bottom gap, so rows are also
        // spaced apart by space.
        outRect.top = position < spanCount ? space : 0;
        outRect.bottom = space;
    }
}
