/*
 * Stand-in for the kongzue DialogV3 input dialog (not served by any registry): a support
 * AlertDialog holding one EditText. show(context, title, message[, ok[, cancel]]) shows it at
 * once; the OK listener gets the typed text and keeps the dialog open by returning true.
 */
package com.kongzue.dialog.v3;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;

public class InputDialog extends BaseDialog {

    private final AlertDialog dialog;
    private final EditText editText;
    private OnInputDialogButtonClickListener okListener;

    private InputDialog(Context context, String title, String message, String okText, String cancelText) {
        super(context);
        editText = new EditText(context);
        editText.setSingleLine();
        FrameLayout container = new FrameLayout(context);
        int padding = (int) (context.getResources().getDisplayMetrics().density * 20);
        container.setPadding(padding, 0, padding, 0);
        container.addView(editText);
        // Only DialogSettings.theme is read here, to pick the light or dark AppCompat alert theme;
        // DialogSettings.style is ignored in this stub, unlike the library, whose dialogs take
        // their look from that style.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, themeRes(DialogSettings.theme))
                .setTitle(title)
                .setMessage(message)
                .setView(container)
                .setPositiveButton(okText, null);
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, null);
        }
        dialog = builder.create();
        if (DialogSettings.autoShowInputKeyboard) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    public static InputDialog show(Context context, String title, String message, String okText) {
        return show(context, title, message, okText, null);
    }

    public static InputDialog show(Context context, String title, String message, String okText, String cancelText) {
        InputDialog inputDialog = new InputDialog(context, title, message, okText, cancelText);
        inputDialog.dialog.show();
        inputDialog.editText.requestFocus();
        Button ok = inputDialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        ok.setOnClickListener(inputDialog.new OkClick());
        return inputDialog;
    }

    public InputDialog setOnOkButtonClickListener(OnInputDialogButtonClickListener listener) {
        okListener = listener;
        return this;
    }

    private class OkClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (okListener == null || !okListener.onClick(InputDialog.this, v, editText.getText().toString())) {
                dialog.dismiss();
            }
        }
    }
}
