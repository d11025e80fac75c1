/*
 * Stand-in for the kongzue DialogV3 tip dialog (not served by any registry). One tip or wait
 * dialog shows at a time: build(context) hands back the one on screen for that context (or a new
 * one), so setMessage updates the text that shows; TipDialog.dismiss() closes it. A tip shown
 * with a TYPE closes itself after a moment.
 */
package com.kongzue.dialog.v3;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;

public class TipDialog extends BaseDialog {

    /**
     * The library's TYPE also has SUCCESS, WARNING and OTHER; here every TYPE shows the same red
     * dot.
     */
    public enum TYPE {ERROR}

    private static final long TIP_TIME = 1500;
    private static TipDialog current;

    private TYPE type;
    private CharSequence message;
    private DialogSettings.THEME theme = DialogSettings.theme;
    private AppCompatDialog dialog;
    private TextView messageView;

    protected TipDialog(Context context) {
        super(context);
    }

    public static TipDialog build(Context context) {
        if (current != null && current.context == context) {
            return current;
        }
        return new TipDialog(context);
    }

    public static TipDialog show(Context context, String message, TYPE type) {
        final TipDialog tip = new TipDialog(context);
        tip.type = type;
        tip.message = message;
        tip.showNow();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (current == tip) {
                    dismiss();
                }
            }
        }, TIP_TIME);
        return tip;
    }

    public static void dismiss() {
        if (current != null) {
            close(current.dialog);
            current = null;
        }
    }

    public TipDialog setTheme(DialogSettings.THEME theme) {
        this.theme = theme;
        return this;
    }

    public TipDialog setMessage(CharSequence message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
        return this;
    }

    /** Replaces whichever tip or wait dialog is showing with this one. */
    protected void showNow() {
        dismiss();
        boolean dark = theme == DialogSettings.THEME.DARK;
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (20 * density);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(dark ? 0xE6333333 : 0xF2FFFFFF);
        background.setCornerRadius(8 * density);
        box.setBackground(background);

        View icon;
        if (type == null) {
            icon = new ProgressBar(context);
        } else {
            icon = new View(context);
            GradientDrawable mark = new GradientDrawable();
            mark.setShape(GradientDrawable.OVAL);
            mark.setColor(0xFFE53935);
            icon.setBackground(mark);
        }
        int size = (int) (40 * density);
        box.addView(icon, new LinearLayout.LayoutParams(size, size));

        messageView = new TextView(context);
        messageView.setTextColor(dark ? Color.WHITE : 0xFF333333);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, padding / 2, 0, 0);
        messageView.setText(message);
        box.addView(messageView);

        dialog = new AppCompatDialog(context, themeRes(theme));
        dialog.supportRequestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(box);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(type != null);
        dialog.show();
        current = this;
    }
}
