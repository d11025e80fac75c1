/*
 * Stand-in for the kongzue DialogV3 library's dialog base class (not served by any registry):
 * what the stand-in dialogs share. Listeners receive it; the dialogs themselves are the
 * support library's AlertDialog and AppCompatDialog, themed from DialogSettings.
 */
package com.kongzue.dialog.util;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.appcompat.R;

public abstract class BaseDialog {

    protected final Context context;

    protected BaseDialog(Context context) {
        this.context = context;
    }

    /** The dialog theme for a light or dark DialogSettings.THEME. */
    protected static int themeRes(DialogSettings.THEME theme) {
        return theme == DialogSettings.THEME.DARK
                ? R.style.Theme_AppCompat_Dialog_Alert : R.style.Theme_AppCompat_Light_Dialog_Alert;
    }

    protected static void close(AppCompatDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
