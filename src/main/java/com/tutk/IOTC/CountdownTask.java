/*
 * A TimerTask that ends a countdown on the timer's thread: it logs the end and asks the monitor
 * view to redraw.
 */
package com.tutk.IOTC;

import com.tutk.Logger.Glog;

import java.util.TimerTask;

/**
 * Runs five seconds after Monitor drew its first frame with a countdown pending: the view is drawn
 * again.
 */
final class CountdownTask extends TimerTask {
    private final Monitor monitor;

    CountdownTask(Monitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        Glog.I("videoCanvas", "5 sec count backward end.");
        // postInvalidate rather than invalidate, because the timer thread is not the UI thread.
        monitor.postInvalidate();
    }
}
