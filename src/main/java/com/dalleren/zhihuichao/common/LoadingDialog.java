/*
 * Wraps a KProgressHUD with a label. The static helpers return configured HUDs that are not yet
 * shown.
 */
package com.dalleren.zhihuichao.common;

import android.content.Context;

import com.kaopiz.kprogresshud.KProgressHUD;

/**
 * 加载框
 */
public class LoadingDialog {

    private final KProgressHUD hud;

    /**
     * @param type 0 可按返回键取消，其它不可取消
     */
    public LoadingDialog(Context context, int type) {
        // Only type 0 makes the HUD cancellable; 1 or -1 do not.
        hud = KProgressHUD.create(context).setCancellable(type == 0);
    }

    public void setMessage(String message) {
        hud.setLabel(message);
    }

    public void show() {
        hud.show();
    }

    public boolean isShowing() {
        return hud.isShowing();
    }

    public void dismiss() {
        hud.dismiss();
    }

    /**
     * 创建加载框，调用者自行 show()
     */
    public static KProgressHUD showDialog(Context context, String message) {
        // Cancellability is left at KProgressHUD's default.
        return KProgressHUD.create(context).setLabel(message);
    }

    /**
     * 创建带倒计时的加载框，调用者自行 show() 并用 setCountdown 更新剩余秒数
     */
    public static KProgressHUD showCountdownDialog(Context context, String message) {
        return KProgressHUD.create(context).setLabel(message).setCancellable(false);
    }
}
