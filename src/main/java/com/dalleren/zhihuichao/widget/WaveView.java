/*
 * Draws expanding, fading circles from the view centre: a self-reposting runnable records a start
 * time for each new circle, and onDraw turns each circle's age into a radius and an alpha. onDraw
 * drops circles older than the duration and keeps redrawing about every 16 ms while any remain, so
 * drawing stops by itself once the last one expires.
 */
package com.dalleren.zhihuichao.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 水波纹：start() 后每隔一段时间从中心放出一个圆，圆在 duration 内扩散到控件边缘并渐隐；
 * stop() 后不再放出新圆，已有的圆走完为止。（遥控器电源键周围的提示）
 */
public class WaveView extends View {

    // 两个圆放出的间隔
    private static final long SPEED = 1000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // 每个圆放出的时间
    private final List<Long> mCircles = new ArrayList<>();
    private long mDuration = 2000;
    private Interpolator mInterpolator = new LinearInterpolator();
    private boolean mIsRunning;

    private final Runnable mCreateCircle = new Runnable() {
        @Override
        public void run() {
            // Checked on each run so that, once stopped, the runnable adds no circle and does not
            // repost itself.
            if (mIsRunning) {
                mCircles.add(SystemClock.uptimeMillis());
                invalidate();
                postDelayed(this, SPEED);
            }
        }
    };

    public WaveView(Context context) {
        super(context);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public void setStyle(Paint.Style style) {
        mPaint.setStyle(style);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator == null ? new LinearInterpolator() : interpolator;
    }

    public void start() {
        if (!mIsRunning) {
            mIsRunning = true;
            // The first circle is added at once; each run then reposts itself after SPEED.
            mCreateCircle.run();
        }
    }

    public void stop() {
        mIsRunning = false;
        removeCallbacks(mCreateCircle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        // Circles grow to half the smaller side, so they reach the nearer edges and stay inside
        // the view.
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        Iterator<Long> iterator = mCircles.iterator();
        while (iterator.hasNext()) {
            // Age as a fraction of the duration; e.g. 500 ms after release with duration 2000
            // gives 0.25, drawn at a quarter of the max radius with alpha 191 under the linear
            // interpolator.
            float percent = (now - iterator.next()) / (float) mDuration;
            if (percent >= 1f) {
                iterator.remove();
                continue;
            }
            // 半径按插值器扩大，透明度随之减小
            float value = mInterpolator.getInterpolation(percent);
            mPaint.setAlpha((int) (255 * (1f - value)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * value, mPaint);
        }
        if (!mCircles.isEmpty()) {
            postInvalidateDelayed(16);
        }
    }
}
