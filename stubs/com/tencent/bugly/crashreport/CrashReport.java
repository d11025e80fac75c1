/*
 * Stand-in for Tencent Bugly's crash reporting. The served library uploads to its own server as
 * soon as it starts, and nothing the app runs here may send beyond this machine, so crashes are
 * reported to the log instead, then handed on to the handler that was there before.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous instanceof Reporter) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new Reporter(appId, previous));
    }

    private static final class Reporter implements Thread.UncaughtExceptionHandler {
        private final String appId;
        private final Thread.UncaughtExceptionHandler previous;

        Reporter(String appId, Thread.UncaughtExceptionHandler previous) {
            this.appId = appId;
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            Log.e("CrashReport", "crash in " + thread.getName() + " (app " + appId + ")", e);
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        }
    }
}
