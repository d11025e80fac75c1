/*
 * Draws the theme's list divider after each RecyclerView item. getItemOffsets reserves the
 * divider's thickness below each item in vertical layouts, or to its right in horizontal ones.
 * onDraw paints the divider into that gap for every attached child. Both go through vertical and
 * size, so the offsets and the drawing agree. A theme without a divider gives zero offsets and no
 * drawing.
 */
package com.timehop.stickyheadersrecyclerview.sample;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表项之间的分隔线(主题的listDivider)，按LinearLayoutManager的方向画在每项的下方或右侧
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public DividerDecoration(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
    }

    private boolean vertical(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        // Any layout manager that is not a LinearLayoutManager, including none at all, counts as
        // vertical.
        return !(manager instanceof LinearLayoutManager)
                || ((LinearLayoutManager) manager).getOrientation() == LinearLayoutManager.VERTICAL;
    }

    private int size(RecyclerView parent) {
        if (divider == null) {
            return 0;
        }
        return vertical(parent) ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        boolean vertical = vertical(parent);
        int size = size(parent);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (vertical) {
                // The divider starts just past the child's bottom margin and spans the parent's
                // width inside its padding.
                int top = child.getBottom() + params.bottomMargin;
                divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size);
            } else {
                int left = child.getRight() + params.rightMargin;
                divider.setBounds(left, parent.getPaddingTop(), left + size, parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (vertical(parent)) {
            // Every item gets the space, the last one included, so the list also ends with a
            // divider.
            outRect.set(0, 0, 0, size(parent));
        } else {
            outRect.set(0, 0, size(parent), 0);
        }
    }
}
