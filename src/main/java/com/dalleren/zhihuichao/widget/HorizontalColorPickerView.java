/*
 * Adapts HorizontalColorPickerView1's listener into one whose callbacks pass this subclass, so
 * callers receive the narrower type without casting.
 */
package com.dalleren.zhihuichao.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 调光页的横向色相条：与 HorizontalColorPickerView1 相同，监听器回传本类。
 */
public class HorizontalColorPickerView extends HorizontalColorPickerView1 {

    public interface OnColorPickerChangeListener {
        void onColorChanged(HorizontalColorPickerView picker, int color);

        void onStartTrackingTouch(HorizontalColorPickerView picker);

        void onStopTrackingTouch(HorizontalColorPickerView picker);
    }

    public HorizontalColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call wraps the given listener and replaces any earlier one through the superclass
     * setter. The wrapper passes this view rather than the picker argument, which is the same
     * object, and it calls the given listener without a null check.
     */
    public void setOnColorPickerChangeListener(final OnColorPickerChangeListener listener) {
        setOnColorPickerChangeListener(new HorizontalColorPickerView1.OnColorPickerChangeListener() {
            @Override
            public void onColorChanged(HorizontalColorPickerView1 picker, int color) {
                listener.onColorChanged(HorizontalColorPickerView.this, color);
            }

            @Override
            public void onStartTrackingTouch(HorizontalColorPickerView1 picker) {
                listener.onStartTrackingTouch(HorizontalColorPickerView.this);
            }

            @Override
            public void onStopTrackingTouch(HorizontalColorPickerView1 picker) {
                listener.onStopTrackingTouch(HorizontalColorPickerView.this);
            }
        });
    }
}
