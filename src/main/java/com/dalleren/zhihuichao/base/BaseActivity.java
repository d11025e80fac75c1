/*
 * Base class for screens with a coloured status bar. It gives subclasses helpers to switch the
 * status bar text colour, slide a floating button in and out, and name camera event types from a
 * string array.
 */
package com.dalleren.zhihuichao.base;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.dalleren.zhihuichao.R;

/**
 * 彩色状态栏的基类：状态栏文字颜色切换，悬浮按钮随滚动显隐，摄像机事件类型名称
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * 切换状态栏文字颜色
     *
     * @param isBlack true 黑色文字（浅色背景），false 白色文字（深色背景）
     */
    public void changeStatusBarTextColor(boolean isBlack) {
        View decorView = getWindow().getDecorView();
        // The current flags are read first so that only the light-status-bar bit changes and any
        // other system UI flags stay set.
        int flags = decorView.getSystemUiVisibility();
        if (isBlack) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }

    /**
     * 悬浮按钮滑回原位
     */
    public void showFABAnimation(View view) {
        view.animate().translationY(0).setInterpolator(new DecelerateInterpolator(3)).start();
    }

    /**
     * 悬浮按钮滑出屏幕底部
     */
    public void hideFABAnimation(View view) {
        int bottomMargin = 0;
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            bottomMargin = ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).bottomMargin;
        }
        // Moves the button down by its full height plus its bottom margin; showFABAnimation moves
        // it back to 0.
        view.animate().translationY(view.getHeight() + bottomMargin).setInterpolator(new AccelerateInterpolator(3)).start();
    }

    /**
     * 摄像机事件类型的名称
     *
     * @param eventType 事件类型
     * @param isSearch  查询事件时 0 表示全部事件
     */
    public String getEventType(int eventType, boolean isSearch) {
        // With isSearch, 0 means all events; otherwise 0 is looked up in the array like any other
        // type, and negative or too-large values give the unknown name.
        if (eventType == 0 && isSearch) {
            return getString(R.string.evttype_all);
        }
        String[] names = getResources().getStringArray(R.array.camera_event_types);
        return eventType >= 0 && eventType < names.length ? names[eventType] : getString(R.string.evttype_unknown);
    }
}
