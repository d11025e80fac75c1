/*
 * startThread() only calls start(), so a subclass's run() executes on a new thread.
 */
package com.velrevia.base;

/**
 * SDK里的后台线程：子类实现run()，startThread()启动
 */
public class HiThread extends Thread {

    public void startThread() {
        start();
    }
}
