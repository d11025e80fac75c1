/*
 * Opens a kongzue InputDialog with fixed OK and Cancel labels and hands the OK tap, with the typed
 * text, to the caller's listener; no listener is set on Cancel here.
 */
package com.dalleren.zhihuichao.util;

import android.content.Context;

import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.v3.InputDialog;

/**
 * 常用的 kongzue 对话框
 */
public class DialogSetting {

    /**
     * 带“确定”“取消”的输入框，确定时把输入交给 listener
     */
    public static void showInputDialog(Context context, String title, String message,
                                       OnInputDialogButtonClickListener listener) {
        InputDialog.show(context, title, message, "确定", "取消")
                .setOnOkButtonClickListener(listener);
    }
}
