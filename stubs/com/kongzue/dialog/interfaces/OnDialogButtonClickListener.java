/*
 * Stand-in for the kongzue DialogV3 library's button listener (not served by any registry).
 * Returning true keeps the dialog open; false lets it close.
 */
package com.kongzue.dialog.interfaces;

import android.view.View;

import com.kongzue.dialog.util.BaseDialog;

public interface OnDialogButtonClickListener {

    boolean onClick(BaseDialog baseDialog, View v);
}
