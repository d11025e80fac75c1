/*
 * Draws a rounded hue bar with a ring thumb and turns touch positions into a fraction from 0 to 1
 * along the bar. That fraction is the only selection state: moveTo clamps it, stores it, redraws
 * and reports the colour; getColor maps it to a hue at full saturation and value; onDraw places
 * the thumb from it. The bar is inset by half the view height at each end, so the thumb circle
 * stays inside the view.
 */
package com.dalleren.zhihuichao.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 横向色相条：从左到右是色相 0°～360°（饱和度、明度都为 1）。按下、拖动、抬起时选中手指所在处的颜色，
 * 在该处画圆形滑块；getColor 取当前选中的颜色，起始在最左端（红色）。
 */
public class HorizontalColorPickerView1 extends View {

    public interface OnColorPickerChangeListener {
        void onColorChanged(HorizontalColorPickerView1 picker, int color);

        void onStartTrackingTouch(HorizontalColorPickerView1 picker);

        void onStopTrackingTouch(HorizontalColorPickerView1 picker);
    }

    /**
     * Seven evenly spread stops, so each sixth of the bar covers a 60° hue step and both ends are
     * red.
     */
    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();
    /**
     * Selection position along the bar: 0 at the left end and 1 at the right end.
     */
    private float fraction = 0f;
    private OnColorPickerChangeListener listener;

    public HorizontalColorPickerView1(Context context) {
        this(context, null);
    }

    public HorizontalColorPickerView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        thumbPaint.setColor(Color.WHITE);
    }

    public void setOnColorPickerChangeListener(OnColorPickerChangeListener listener) {
        this.listener = listener;
    }

    /** 当前选中的颜色 */
    public int getColor() {
        // The modulo maps fraction 1 to hue 0, so both ends give the same red; fraction 0.5 gives
        // hue 180, which is cyan.
        return Color.HSVToColor(new float[]{fraction * 360f % 360f, 1f, 1f});
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Defaults to 32dp tall unless the height spec dictates otherwise; the width takes
        // whatever the spec allows.
        int height = resolveSize((int) (32 * getResources().getDisplayMetrics().density), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For example, a 300x40 view gets a bar from x 20 to 280 and y 10 to 30, and the gradient
        // spans exactly that width.
        barRect.set(h / 2f, h / 4f, w - h / 2f, h * 3 / 4f);
        barPaint.setShader(new LinearGradient(barRect.left, 0, barRect.right, 0, HUES, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(barRect, barRect.height() / 2, barRect.height() / 2, barPaint);
        // The thumb radius is half the height minus the stroke width, so the ring fits vertically.
        canvas.drawCircle(barRect.left + fraction * barRect.width(), getHeight() / 2f, getHeight() / 2f - thumbPaint.getStrokeWidth(), thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag once the finger is down.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this);
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release point also selects a colour, and onStopTrackingTouch follows that
                // last onColorChanged.
                moveTo(event.getX());
                if (listener != null) listener.onStopTrackingTouch(this);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveTo(float x) {
        // The fraction is clamped to the bar: with a bar from 20 to 280, a touch at 150 gives 0.5.
        // Before the first layout the width is 0, so the fraction becomes 0.
        float f = barRect.width() <= 0 ? 0f : Math.max(0f, Math.min(1f, (x - barRect.left) / barRect.width()));
        // Callbacks fire only when the fraction really changes, so a touch that leaves the thumb
        // where it is sends no onColorChanged.
        if (f != fraction) {
            fraction = f;
            invalidate();
            if (listener != null) listener.onColorChanged(this, getColor());
        }
    }
}
