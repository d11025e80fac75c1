/*
 * Dialog using the BaseDialogStyle theme. config sets the layout, outside-touch cancelling, and a
 * centered window 80% of the screen wide with wrapped height, then returns the dialog for
 * chaining.
 */
package com.dalleren.zhihuichao.common;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.dalleren.zhihuichao.R;

/**
 * 居中显示的通用对话框，布局由 config 传入
 */
public class BaseDialog extends AppCompatDialog {

    public BaseDialog(Context context) {
        super(context, R.style.BaseDialogStyle);
    }

    /**
     * @param layoutRes       对话框布局
     * @param isCancelOutside 点击对话框外部是否关闭
     */
    public BaseDialog config(@LayoutRes int layoutRes, boolean isCancelOutside) {
        setContentView(layoutRes);
        setCanceledOnTouchOutside(isCancelOutside);
        Window window = getWindow();
        // getWindow can return null, and then only the layout and the cancel setting apply.
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams params = window.getAttributes();
            // 宽度为屏幕的 80%
            params.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8f);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        return this;
    }
}
