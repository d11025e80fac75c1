/*
 * Shows toasts, reusing one static Toast where possible. Before Android 9, showCenterToast also
 * swaps the Toast's internal handler, found by reflection, for a wrapper. That wrapper catches and
 * prints exceptions thrown while the toast's messages are dispatched.
 */
package com.dalleren.zhihuichao.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import java.lang.reflect.Field;

public class ToastUtil {
    static Toast sharedToast;

    private static Field sFieldTN;
    private static Field sFieldTNHandler;

    static {
        // Looks up the mTN field and its mHandler once. If either lookup fails, the fields stay
        // null and hook only prints the resulting exception.
        try {
            sFieldTN = Toast.class.getDeclaredField("mTN");
            sFieldTN.setAccessible(true);
            sFieldTNHandler = sFieldTN.getType().getDeclaredField("mHandler");
            sFieldTNHandler.setAccessible(true);
        } catch (Exception e) { e.printStackTrace(); }
    }
    private static void hook(Toast toast){
        try {
            Object tn = sFieldTN.get(toast);
            Handler preHandler = (Handler) sFieldTNHandler.get(tn);
            // Wraps the current handler so the toast's later messages pass through
            // SafelyHandlerWrapper.
            sFieldTNHandler.set(tn, new SafelyHandlerWrapper(preHandler));
        } catch (Exception e) { e.printStackTrace(); }
    }
    /**
     * Created with no Looper argument, so it binds to the calling thread's Looper and must be
     * built on a thread that has one. dispatchMessage catches whatever the delegate's
     * handleMessage throws.
     */
    private static class SafelyHandlerWrapper extends Handler{
        private Handler impl;
        SafelyHandlerWrapper(Handler impl){this.impl = impl; }
        @Override
        public void dispatchMessage(Message msg) {
            try { super.dispatchMessage(msg); }
            catch (Exception e) { e.printStackTrace(); }
        }
        @Override
        public void handleMessage(Message msg) {impl.handleMessage(msg); }
    }

    public static void nowifiToast(Toast tosat, Context mContext) {
        if (tosat == null) {
            // The new Toast lives only in this parameter, and the caller's variable stays null, so
            // each such call builds another Toast.
            tosat = Toast.makeText(mContext, "网络貌似傲娇了的样子，有点异常", Toast.LENGTH_LONG);
        } else {
            tosat.setText("网络貌似傲娇了的样子，有点异常");
        }
        tosat.show();
    }

    public static void showBasicToast(String stringId, Toast tosat, Context mContext) {
        if (tosat == null) {
            tosat = Toast.makeText(mContext, stringId, Toast.LENGTH_LONG);
        } else {
            tosat.setText(stringId);
        }
        tosat.show();
    }

    public static void showCenterToast(Context context, String toast) {
        if (TextUtils.isEmpty(toast)) return;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
            else {
                // Reuses the shared Toast below Android 9, placed at the bottom 160 pixels up.
                // This gravity stays on the shared Toast for later showShort calls.
                if (sharedToast == null) sharedToast = Toast.makeText(context, toast, Toast.LENGTH_LONG);
                else sharedToast.setText(toast);
                sharedToast.setGravity(Gravity.BOTTOM, 0, 160);
                hook(sharedToast);
                sharedToast.show();
            }
        } catch (Exception ignore){}
    }

    /**
     * Shows long-duration text on the shared Toast and returns it. The first caller's Context is
     * the one that creates it.
     */
    public static Toast showShort(Context context, CharSequence message) {
        if (null == sharedToast) {
            sharedToast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        } else {
            sharedToast.setText(message);
        }
        sharedToast.show();
        return sharedToast;
    }
}
