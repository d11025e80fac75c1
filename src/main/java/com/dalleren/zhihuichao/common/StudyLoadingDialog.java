/*
 * Builds a labelled, non-cancellable KProgressHUD; the caller shows and dismisses it.
 */
package com.dalleren.zhihuichao.common;

import android.content.Context;

import com.kaopiz.kprogresshud.KProgressHUD;

/**
 * 红外学习等待框：页面创建时建一次，每次学习时 show()，收到学习结果或超时后 dismiss()
 */
public class StudyLoadingDialog {

    public static KProgressHUD showDialog(Context context, String message) {
        return KProgressHUD.create(context).setLabel(message).setCancellable(false);
    }
}
