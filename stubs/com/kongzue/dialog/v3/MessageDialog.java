/*
 * Stand-in for the kongzue DialogV3 message dialog (not served by any registry): a support
 * AlertDialog with an OK, an optional cancel and an optional third button. show(...) shows it at
 * once; the setters chained after it attach to the dialog already on screen. A listener that
 * returns true keeps the dialog open.
 */
package com.kongzue.dialog.v3;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;

public class MessageDialog extends BaseDialog {

    private final AlertDialog dialog;
    private OnDialogButtonClickListener okListener;
    private OnDialogButtonClickListener cancelListener;
    private OnDialogButtonClickListener otherListener;

    private MessageDialog(Context context, String title, String message, String okText, String cancelText) {
        super(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, themeRes(DialogSettings.theme))
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, null);
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, null);
        }
        dialog = builder.create();
    }

    public static MessageDialog show(Context context, String title, String message) {
        return show(context, title, message, context.getString(android.R.string.ok), null);
    }

    public static MessageDialog show(Context context, String title, String message, String okText, String cancelText) {
        MessageDialog messageDialog = new MessageDialog(context, title, message, okText, cancelText);
        messageDialog.show();
        return messageDialog;
    }

    public MessageDialog show() {
        if (!dialog.isShowing()) {
            dialog.show();
            bind(DialogInterface.BUTTON_POSITIVE);
            bind(DialogInterface.BUTTON_NEGATIVE);
            bind(DialogInterface.BUTTON_NEUTRAL);
        }
        return this;
    }

    public MessageDialog setOnOkButtonClickListener(OnDialogButtonClickListener listener) {
        okListener = listener;
        return this;
    }

    public MessageDialog setOkButton(OnDialogButtonClickListener listener) {
        return setOnOkButtonClickListener(listener);
    }

    public MessageDialog setOnCancelButtonClickListener(OnDialogButtonClickListener listener) {
        cancelListener = listener;
        return this;
    }

    public MessageDialog setOtherButton(String text, OnDialogButtonClickListener listener) {
        otherListener = listener;
        Button button = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        if (button != null) {
            button.setText(text);
            button.setVisibility(View.VISIBLE);
        }
        return this;
    }

    private void bind(final int which) {
        Button button = dialog.getButton(which);
        if (button == null) {
            return;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnDialogButtonClickListener listener = which == DialogInterface.BUTTON_POSITIVE ? okListener
                        : which == DialogInterface.BUTTON_NEGATIVE ? cancelListener : otherListener;
                if (listener == null || !listener.onClick(MessageDialog.this, v)) {
                    dialog.dismiss();
                }
            }
        });
    }
}
