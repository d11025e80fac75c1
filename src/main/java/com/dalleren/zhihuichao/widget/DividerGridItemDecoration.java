/*
 * Draws the theme's list divider as grid lines in a RecyclerView. getItemOffsets reserves one
 * line's thickness below every cell and to the right of every cell outside the last column; onDraw
 * paints a line under and to the right of each visible child. The column comes from the adapter
 * position and the GridLayoutManager span count, and any other layout manager counts as one
 * column.
 */
package com.dalleren.zhihuichao.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格列表的分割线（系统 listDivider）：每格右边和下边各画一条，最右一列不画竖线。
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;

    public DividerGridItemDecoration(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        mDivider = a.getDrawable(0);
        a.recycle();
    }

    private int lineSize() {
        // Thickness is the intrinsic height, but at least 1px, so a drawable with no intrinsic
        // size still shows.
        return Math.max(1, mDivider.getIntrinsicHeight());
    }

    private int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        return manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        // With 3 spans, positions 2, 5 and 8 give (position + 1) % 3 == 0 and get no right offset;
        // with one span, every item is in the last column.
        boolean lastColumn = (parent.getChildAdapterPosition(view) + 1) % spanCount(parent) == 0;
        outRect.set(0, 0, lastColumn ? 0 : lineSize(), lineSize());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        int size = lineSize();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The edges include margins, so the lines sit just outside each cell's box.
            int left = child.getLeft() - params.leftMargin;
            int right = child.getRight() + params.rightMargin;
            int top = child.getTop() - params.topMargin;
            int bottom = child.getBottom() + params.bottomMargin;
            // 下边的横线，宽度包括右边竖线的位置
            mDivider.setBounds(left, bottom, right + size, bottom + size);
            mDivider.draw(c);
            // 右边的竖线
            mDivider.setBounds(right, top, right + size, bottom);
            mDivider.draw(c);
        }
    }
}
