/*
 * Draws a divider drawable between the items of a linear RecyclerView, vertical or horizontal,
 * with none after the last item. The divider's intrinsic height or width sets both the space
 * reserved in getItemOffsets and the band drawn in onDraw, so changing the drawable changes both.
 */
package com.dalleren.zhihuichao.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 线性列表的分割线：只画在相邻两项之间，最后一项后面不画。
 * orientation 取 LinearLayoutManager.VERTICAL(1) 或 HORIZONTAL(0)。
 */
public class CommonItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * These match LinearLayoutManager's values; any orientation other than VERTICAL is treated as
     * horizontal.
     */
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final int mOrientation;
    /**
     * Null when the theme has no listDivider; then nothing is drawn and no space is reserved.
     */
    private Drawable mDivider;
    private final Rect mBounds = new Rect();

    public CommonItemDecoration(Context context, int orientation) {
        mOrientation = orientation;
        // 默认用系统的 listDivider，调用方一般再用 setDrawable 换成自己的
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        mDivider = a.getDrawable(0);
        a.recycle();
    }

    public void setDrawable(Drawable drawable) {
        // Rejecting null means the divider stays non-null once a caller sets one.
        if (drawable == null) {
            throw new IllegalArgumentException("Drawable cannot be null.");
        }
        mDivider = drawable;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null || parent.getLayoutManager() == null) {
            return;
        }
        int last = state.getItemCount() - 1;
        c.save();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) >= last) {
                continue;
            }
            // The bounds include decorations and margins, so the divider ends exactly where the
            // reserved offset ends.
            parent.getDecoratedBoundsWithMargins(child, mBounds);
            if (mOrientation == VERTICAL) {
                // For example, a decorated bottom at 200 with a 2px divider and no translation
                // fills 198 to 200, which is the space getItemOffsets added.
                int bottom = mBounds.bottom + Math.round(child.getTranslationY());
                mDivider.setBounds(parent.getPaddingLeft(), bottom - mDivider.getIntrinsicHeight(),
                        parent.getWidth() - parent.getPaddingRight(), bottom);
            } else {
                // Horizontal mode mirrors this on the right edge, using the intrinsic width and
                // translationX.
                int right = mBounds.right + Math.round(child.getTranslationX());
                mDivider.setBounds(right - mDivider.getIntrinsicWidth(), parent.getPaddingTop(),
                        right, parent.getHeight() - parent.getPaddingBottom());
            }
            mDivider.draw(c);
        }
        c.restore();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The last item and a missing divider both get zero space.
        if (mDivider == null || parent.getChildAdapterPosition(view) >= state.getItemCount() - 1) {
            outRect.set(0, 0, 0, 0);
        } else if (mOrientation == VERTICAL) {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }
}
