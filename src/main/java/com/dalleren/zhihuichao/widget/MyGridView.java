/*
 * Measures itself to the full height of all its rows, so it can sit inside a scrolling parent
 * without scrolling on its own.
 */
package com.dalleren.zhihuichao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在 ScrollView / ListView 里的 GridView：高度按全部行展开，不再自己滚动。
 */
public class MyGridView extends GridView {

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST 加一个足够大的值，GridView 就会把所有行的高度都算进来
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The shift keeps the size within the bits a MeasureSpec has for a size; Integer.MAX_VALUE
        // itself would spill into the mode bits.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
