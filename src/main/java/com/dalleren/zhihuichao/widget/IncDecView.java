/*
 * Builds a row of four TextViews in code and keeps the shown count in counter, never below 0. Taps
 * and the repeating Runnables both call onIncClick or onDecClick with the current text; these
 * parse it, step by one and hand the result to show, the only place that writes counter and the
 * text. Holding a button starts a Runnable that reschedules itself every REPEAT_MS until the touch
 * ends or onDestroyView removes it.
 */
package com.dalleren.zhihuichao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalleren.zhihuichao.listener.CounterListener;

/**
 * 加减计数控件：减号、数值、加号、“秒”，用于联动设备的延时秒数（不小于 0）。
 * 点一下加减 1，按住加号或减号时连续加减，松开停止；对话框关闭前调用 onDestroyView 停止连续加减。
 * 加减按钮的点击经 CounterListener 回调到本控件，回调参数是当时显示的数值。
 */
public class IncDecView extends LinearLayout implements CounterListener {

    private static final long REPEAT_MS = 100;

    /**
     * Its text is parsed back on every step, so it must hold only the digits that show writes.
     */
    private final TextView valueTv;
    private int counter = 0;

    /**
     * Reposts itself on this view's handler, so it repeats until removeCallbacks is called.
     */
    private final Runnable repeatInc = new Runnable() {
        @Override
        public void run() {
            onIncClick(valueTv.getText().toString());
            postDelayed(this, REPEAT_MS);
        }
    };

    private final Runnable repeatDec = new Runnable() {
        @Override
        public void run() {
            onDecClick(valueTv.getText().toString());
            postDelayed(this, REPEAT_MS);
        }
    };

    public IncDecView(Context context) {
        this(context, null);
    }

    public IncDecView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TextView decTv = addText("－");
        valueTv = addText("0");
        TextView incTv = addText("＋");
        addText("秒");
        decTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onDecClick(valueTv.getText().toString());
            }
        });
        incTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onIncClick(valueTv.getText().toString());
            }
        });
        // Long-click and touch listeners are added beside the click listeners. Because onLongClick
        // returns true, a long press does not also produce a click on release.
        repeatOnHold(decTv, repeatDec);
        repeatOnHold(incTv, repeatInc);
    }

    private TextView addText(String text) {
        TextView textView = new TextView(getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextSize(16);
        textView.setText(text);
        addView(textView);
        return textView;
    }

    /** 长按开始连续加减，抬起或取消时停止 */
    private void repeatOnHold(View button, final Runnable repeat) {
        button.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Repetition starts right at the long press and then runs every REPEAT_MS.
                post(repeat);
                return true;
            }
        });
        button.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the button keep handling the touch itself, so it can still
                // raise click and long-click events.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    removeCallbacks(repeat);
                }
                return false;
            }
        });
    }

    /** 初始数值，不是数字时为 0 */
    public void setStartCounterValue(String value) {
        try {
            // " 7 " shows 7, "-3" is clamped to 0, and a null or non-numeric value shows 0.
            show(Integer.parseInt(value.trim()));
        } catch (Exception e) {
            show(0);
        }
    }

    public String getCounterValue() {
        return String.valueOf(counter);
    }

    /** 停止连续加减 */
    public void onDestroyView() {
        removeCallbacks(repeatInc);
        removeCallbacks(repeatDec);
    }

    @Override
    public void onIncClick(String msg) {
        // msg must be an integer string; this holds for the text that show writes.
        show(Integer.parseInt(msg) + 1);
    }

    @Override
    public void onDecClick(String msg) {
        // At 0 this yields -1, which show clamps back to 0.
        show(Integer.parseInt(msg) - 1);
    }

    private void show(int value) {
        // This is the single place where the lower bound of 0 is enforced.
        counter = Math.max(0, value);
        valueTv.setText(String.valueOf(counter));
    }
}
