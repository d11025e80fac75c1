/*
 * Draws three concentric rings and a sweep-gradient disc, and animates by rotating the whole view
 * with a self-reposting Runnable rather than redrawing a moving sweep. start posts the Runnable
 * once. Each run adds SPEED degrees to the rotation and reposts after FRAME ms while mIsRunning is
 * set. stop clears the flag and removes the pending run.
 */
package com.dalleren.zhihuichao.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * 雷达扫描：几圈同心圆上一道渐隐的扫描扇面。start() 后整个控件绕中心转动（每帧转 SPEED 度），
 * stop() 后停在当前角度。（安防页头部的动效）
 */
public class RadarView extends View {

    // 每帧转过的角度
    private static final float SPEED = 3;
    /**
     * Delay between rotation steps in milliseconds; at 3° per step, one turn takes 120 steps,
     * roughly 1.9 seconds plus scheduling delay.
     */
    private static final long FRAME = 16;

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mIsRunning;

    private final Runnable mTurn = new Runnable() {
        @Override
        public void run() {
            // The flag is checked on each run, so a run that is already queued ends the loop after
            // stop.
            if (mIsRunning) {
                // The rotation is wrapped so it stays within 0 to 360.
                setRotation((getRotation() + SPEED) % 360);
                postDelayed(this, FRAME);
            }
        }
    };

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setColor(Color.argb(128, 255, 255, 255));
    }

    public void start() {
        if (!mIsRunning) {
            mIsRunning = true;
            post(mTurn);
        }
    }

    public void stop() {
        mIsRunning = false;
        removeCallbacks(mTurn);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient is centred on the view and goes round from transparent to half-opaque
        // white; it is rebuilt whenever the size changes.
        mSweepPaint.setShader(new SweepGradient(w / 2f, h / 2f, Color.TRANSPARENT, Color.argb(160, 255, 255, 255)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // The 1px inset keeps the outer ring inside the view. The rings sit at one third, two
        // thirds and the full radius, so a radius of 90 gives 30, 60 and 90.
        float radius = Math.min(cx, cy) - 1;
        for (int i = 1; i <= 3; i++) {
            canvas.drawCircle(cx, cy, radius * i / 3, mCirclePaint);
        }
        canvas.drawCircle(cx, cy, radius, mSweepPaint);
    }
}
