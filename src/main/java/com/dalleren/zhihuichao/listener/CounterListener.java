/*
 * Callback pair that reports an increment click or a decrement click, each with a message string.
 */
package com.dalleren.zhihuichao.listener;

/**
 * 计数回调
 *
 */
public interface CounterListener {
    void onIncClick(String msg);
    void onDecClick(String msg);
}
