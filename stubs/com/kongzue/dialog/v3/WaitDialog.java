/*
 * Stand-in for the kongzue DialogV3 wait dialog (not served by any registry): a spinner with a
 * message, sharing TipDialog's one-at-a-time slot, so TipDialog.build(context).setMessage and
 * TipDialog.dismiss() reach it.
 */
package com.kongzue.dialog.v3;

import android.content.Context;

public class WaitDialog extends TipDialog {

    private WaitDialog(Context context) {
        super(context);
    }

    public static WaitDialog show(Context context, String message) {
        WaitDialog waitDialog = new WaitDialog(context);
        waitDialog.setMessage(message);
        waitDialog.showNow();
        return waitDialog;
    }
}
