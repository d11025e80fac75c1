/*
 * Paints solid bands of a fixed pixel height between the items of a vertical RecyclerView.
 * getItemOffsets reserves the space under every item except the last, and onDraw fills that same
 * space, so both must agree on which item is last.
 */
package com.dalleren.zhihuichao.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 纯色分隔带：相邻两项之间留 heightPx 的间隔并涂成 color，最后一项后面不留。
 */
public class CommItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    private final int mHeight;

    private CommItemDecoration(int color, int heightPx) {
        mPaint.setColor(color);
        mHeight = heightPx;
    }

    /**
     * 竖直列表用的分隔带
     */
    public static CommItemDecoration createVertical(Context context, int color, int heightPx) {
        return new CommItemDecoration(color, heightPx);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // An item counts as last when its adapter position is at or beyond itemCount - 1; with 5
        // items, position 4 gets no gap.
        boolean last = parent.getChildAdapterPosition(view) >= state.getItemCount() - 1;
        outRect.set(0, 0, 0, last ? 0 : mHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Each band spans the list's width inside its horizontal padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int last = state.getItemCount() - 1;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) >= last) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // A band starts just below the child's bottom margin and follows its translationY, so
            // it moves with item animations.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + mHeight, mPaint);
        }
    }
}
