/*
 * One thread per channel hands posted status codes to the camera's listeners. The channel's
 * pendingCode is a single slot, where -1 means empty, guarded by the channel's monitor. A newer
 * post overwrites an older one not yet delivered. The listeners run on this thread, so the threads
 * that post never wait for them.
 */
package com.tutk.IOTC;

/**
 * Tells the camera's listeners each channel status that the other threads post (the latest one,
 * when several come at once), off those threads.
 */
final class StatusThread extends Thread {
    private final Camera camera;
    private final ChannelState channel;
    private volatile boolean running = true;

    StatusThread(Camera camera, ChannelState channel) {
        super("IOTC status " + channel.getChannelId());
        this.camera = camera;
        this.channel = channel;
    }

    void stopThread() {
        running = false;
        interrupt();
    }

    @Override
    public void run() {
        try {
            while (running) {
                int code;
                synchronized (channel) {
                    // Waits at most a second at a time, so a stop is noticed even if nothing is
                    // ever posted.
                    while (channel.pendingCode == -1) {
                        channel.wait(1000L);
                        if (!running) {
                            return;
                        }
                    }
                    code = channel.pendingCode;
                    // Reading and clearing under the lock means each code is delivered once. A
                    // code posted while the listeners run waits for the next pass.
                    channel.pendingCode = -1;
                }
                // The listeners are called outside the channel lock, so a slow listener does not
                // block the threads posting new codes.
                for (IRegisterIOTCListener listener : camera.listeners) {
                    listener.receiveChannelInfo(camera, channel.getChannelId(), code);
                }
            }
        } catch (InterruptedException ignored) {
        }
    }
}
