/*
 * Drives a button through a countdown. Each tick disables the button and shows the seconds left,
 * and the finish callback re-enables it with the saved text. The caller must still call start().
 */
package com.dalleren.zhihuichao.util;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 获取验证码按钮的倒计时：计时中按钮不可点并显示剩余秒数，结束后恢复并显示 finishText
 */
public class CountDownTimerUtil extends CountDownTimer {

    private final Button button;
    private final String finishText;

    public CountDownTimerUtil(long millisInFuture, long countDownInterval, Button button, String finishText) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        this.finishText = finishText;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        // Integer division rounds down, so 59,990 ms left shows "59s".
        button.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        button.setEnabled(true);
        button.setText(finishText);
    }
}
