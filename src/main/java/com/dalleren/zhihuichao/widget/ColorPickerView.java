/*
 * Wraps the skydoves colour picker so that every selected colour is reported as an int through a
 * single-method listener.
 */
package com.dalleren.zhihuichao.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;

/**
 * 颜色选择盘：色盘本身用 skydoves 的 ColorPickerView，每选中一个颜色通知 OnColorChangedListener。
 */
public class ColorPickerView extends com.skydoves.colorpickerview.ColorPickerView {

    public interface OnColorChangedListener {
        void colorChanged(int selectColor);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorChangedListener(final OnColorChangedListener listener) {
        // Replaces any earlier colour listener. Every selection is forwarded, whether it came from
        // the user or not, and the listener is called without a null check.
        setColorListener(new ColorEnvelopeListener() {
            @Override
            public void onColorSelected(ColorEnvelope envelope, boolean fromUser) {
                listener.colorChanged(envelope.getColor());
            }
        });
    }
}
