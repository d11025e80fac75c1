/*
 * A synchronized FIFO of AVFrames that connects the thread receiving frames to the thread decoding
 * them. It is unbounded until setCapacity is called. A producer wakes consumers blocked in take(),
 * and all methods lock the queue itself.
 */
package com.tutk.IOTC;

import java.util.LinkedList;

/**
 * 线程安全的帧队列。满了之后再加入时丢掉最早的一帧。
 */
public class FrameQueue {

    private final LinkedList<AVFrame> frames = new LinkedList<>();
    /**
     * With no capacity set, the queue is unbounded and frames are never dropped.
     */
    private int capacity = Integer.MAX_VALUE;

    public synchronized void setCapacity(int capacity) {
        this.capacity = capacity;
        // Lowering the capacity drops the oldest frames at once. For example, 10 queued frames and
        // a new capacity of 4 leave the newest 4.
        while (frames.size() > capacity) {
            frames.removeFirst();
        }
    }

    public synchronized void addLast(AVFrame frame) {
        if (frames.size() >= capacity) {
            frames.removeFirst();
        }
        frames.addLast(frame);
        // Wakes a consumer waiting in take().
        notifyAll();
    }

    public void add(AVFrame frame) {
        addLast(frame);
    }

    /** 取出最早的一帧，队列为空时返回null */
    public synchronized AVFrame removeHead() {
        return frames.isEmpty() ? null : frames.removeFirst();
    }

    /** 最多等待timeoutMs毫秒取出最早的一帧 */
    public synchronized AVFrame take(long timeoutMs) throws InterruptedException {
        if (frames.isEmpty()) {
            // Waits only once. A timeout, or a wakeup whose frame another thread took first, makes
            // take return null, and the caller must poll again.
            wait(timeoutMs);
        }
        return removeHead();
    }

    public synchronized AVFrame peek() {
        return frames.isEmpty() ? null : frames.getFirst();
    }

    public synchronized int getCount() {
        return frames.size();
    }

    public synchronized void removeAll() {
        frames.clear();
    }
}
