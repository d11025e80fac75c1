/*
 * Works as a second queue behind FrameSender. Failed commands come in through retry(), and the
 * thread resends them one at a time, with a half-second pause before each attempt. A command goes
 * back on the end of the queue until it succeeds or reaches its maximum number of tries. The
 * channel's pendingId shows the type of the command last handed in, and the thread sets it back to
 * -1 once the queue is empty.
 */
package com.tutk.IOTC;

import java.util.LinkedList;

/**
 * Tries a command the camera didn't take again, every half second, three times at most, while the
 * channel is open. pendingId holds the type of the command waiting, -1 when none waits.
 */
final class ResendThread extends Thread {
    /**
     * Counts every send made by this thread, not the first send made by FrameSender.
     */
    private static final int MAX_TRIES = 3;

    private final Camera camera;
    private final ChannelState channel;
    private final LinkedList<Camera.IOCtrlSet> waiting = new LinkedList<>();
    private volatile boolean running = true;

    ResendThread(Camera camera, ChannelState channel) {
        super("IOTC resend " + channel.getChannelId());
        this.camera = camera;
        this.channel = channel;
    }

    void stopThread() {
        running = false;
        interrupt();
    }

    synchronized void retry(Camera.IOCtrlSet command) {
        // A later failure overwrites pendingId, so it shows only the most recent command type.
        channel.pendingId = command.type;
        waiting.addLast(command);
        // Wakes the run loop if it is waiting on an empty queue.
        notifyAll();
    }

    @Override
    public void run() {
        try {
            while (running) {
                Camera.IOCtrlSet command;
                synchronized (this) {
                    if (waiting.isEmpty()) {
                        channel.pendingId = -1;
                        wait(1000L);
                        continue;
                    }
                    // Pauses before each resend, while holding the lock as wait requires. A
                    // retry() call can end the pause early.
                    wait(500L);
                    command = waiting.removeFirst();
                }
                int avIndex = channel.getSessionId();
                if (camera.iotcSessionId < 0 || avIndex < 0) {
                    continue;
                }
                // tries is increased before the send. A command whose failed send brings tries to
                // 3 is dropped and not queued again.
                command.tries++;
                if (AVAPIs.avSendIOCtrl(avIndex, command.type, command.data, command.data.length) < 0
                        && command.tries < MAX_TRIES) {
                    synchronized (this) {
                        waiting.addLast(command);
                    }
                }
            }
        } catch (InterruptedException ignored) {
        }
    }
}
