/*
 * Stand-in for the kongzue DialogV3 library's input-dialog button listener (not served by any
 * registry). It is handed the text typed so far; returning true keeps the dialog open.
 */
package com.kongzue.dialog.interfaces;

import android.view.View;

import com.kongzue.dialog.util.BaseDialog;

public interface OnInputDialogButtonClickListener {

    boolean onClick(BaseDialog baseDialog, View v, String inputStr);
}
