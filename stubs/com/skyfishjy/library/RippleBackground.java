/*
 * Stand-in for the ripple animation layout (com.skyfishjy.library.RippleBackground): the served
 * 1.0.1 has no pause and resume, which the search screens call. Draws rings that grow from the
 * centre and fade, driven by one repeating animator that can be started, stopped, paused and
 * resumed.
 */
package com.skyfishjy.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RippleBackground extends RelativeLayout {

    private static final int RINGS = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private boolean running;

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        // Colour, duration and ring count are fixed here and the layout's attributes are ignored,
        // unlike the library, which takes them from its rb_ attributes.
        paint.setColor(Color.rgb(0x17, 0xBE, 0x9A));
        animator.setDuration(3000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(a -> invalidate());
    }

    public void startRippleAnimation() {
        if (!running) {
            running = true;
            animator.start();
        }
    }

    public void stopRippleAnimation() {
        running = false;
        animator.cancel();
        invalidate();
    }

    public void pauseRippleAnimation() {
        if (running) {
            running = false;
            animator.pause();
        }
    }

    public void resumeRippleAnimation() {
        if (!running && animator.isPaused()) {
            running = true;
            animator.resume();
        }
    }

    public boolean isRippleAnimationRunning() {
        return running;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!animator.isStarted()) {
            return;
        }
        float max = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < RINGS; i++) {
            float f = ((Float) animator.getAnimatedValue() + i / (float) RINGS) % 1f;
            paint.setAlpha((int) (255 * (1 - f)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * f, paint);
        }
    }
}
