/*
 * Stand-in for the colour picker view (com.skydoves.colorpickerview, not served by any registry in
 * a support-library build): a hue and saturation wheel at full brightness. The selector starts at
 * the centre (white), which it reports once laid out as not from the user, as the library does;
 * a touch moves it and reports the colour under it.
 */
package com.skydoves.colorpickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;
import com.skydoves.colorpickerview.listeners.ColorListener;

public class ColorPickerView extends FrameLayout {

    private final Paint hue = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint saturation = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selector = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ColorListener colorListener;
    private float selectorX = -1, selectorY = -1;
    private boolean reported;

    public ColorPickerView(Context context, AttributeSet attrs) {
        // Layout attributes go only to FrameLayout; the palette and selector attributes that the
        // library reads are ignored here, and the wheel is always a hue and saturation circle
        // drawn in code.
        super(context, attrs);
        setWillNotDraw(false);
        selector.setStyle(Paint.Style.STROKE);
        selector.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setColorListener(ColorListener colorListener) {
        this.colorListener = colorListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float cx = w / 2f, cy = h / 2f;
        hue.setShader(new SweepGradient(cx, cy, new int[]{Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN,
                Color.GREEN, Color.YELLOW, Color.RED}, null));
        saturation.setShader(new RadialGradient(cx, cy, Math.max(1f, radius()), Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!reported && getWidth() > 0) {
            reported = true;
            select(getWidth() / 2f, getHeight() / 2f, false);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius(), hue);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius(), saturation);
        if (selectorX >= 0) {
            canvas.drawCircle(selectorX, selectorY, radius() / 12, selector);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(true);
                select(event.getX(), event.getY(), true);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    /** Moves the selector into the wheel at (x, y) and reports the colour there. */
    private void select(float x, float y, boolean fromUser) {
        float dx = x - getWidth() / 2f, dy = y - getHeight() / 2f;
        float distance = (float) Math.hypot(dx, dy);
        float r = radius();
        if (distance > r && distance > 0) {
            dx *= r / distance;
            dy *= r / distance;
            distance = r;
        }
        selectorX = getWidth() / 2f + dx;
        selectorY = getHeight() / 2f + dy;
        float angle = (float) Math.toDegrees(Math.atan2(-dy, dx));
        int color = Color.HSVToColor(new float[]{(angle + 360) % 360, r == 0 ? 0 : distance / r, 1f});
        invalidate();
        // Only a ColorEnvelopeListener is told of the colour in this stub; the library also calls
        // a plain ColorListener's onColorSelected with the colour as an int, which this empty
        // ColorListener cannot receive.
        if (colorListener instanceof ColorEnvelopeListener) {
            ((ColorEnvelopeListener) colorListener).onColorSelected(new ColorEnvelope(color), fromUser);
        }
    }
}
