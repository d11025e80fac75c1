/*
 * One thread per channel drains the channel's IOCTRL queue to the camera with avSendIOCtrl. It
 * idles on camera.waitLock until both the IOTC session and the channel's AV index are valid.
 * ConnectThread's notifyAll after it opens the channel cuts that wait short. When a send fails,
 * the command goes to the channel's ResendThread and sending continues with the next command.
 */
package com.tutk.IOTC;

import android.util.Log;

/**
 * Sends one channel's queued IOCTRL commands to the camera, in order, once the channel is open.
 * A command the camera doesn't take is handed to the channel's ResendThread.
 */
final class FrameSender extends Thread {
    private final Camera camera;
    private final ChannelState channel;
    private volatile boolean running = true;

    FrameSender(Camera camera, ChannelState channel) {
        super("IOTC send " + channel.getChannelId());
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
                int avIndex = channel.getSessionId();
                // The session and the AV index are read anew on every pass, so a lost session
                // pauses sending without ending the thread.
                if (camera.iotcSessionId < 0 || avIndex < 0) {
                    synchronized (camera.waitLock) {
                        camera.waitLock.wait(100L);
                    }
                    continue;
                }
                // Times out after 100 ms, so the running flag is checked again while the queue
                // stays empty.
                Camera.IOCtrlSet command = channel.ioCtrlQueue.dequeue(100L);
                if (command == null) {
                    continue;
                }
                int ret = AVAPIs.avSendIOCtrl(avIndex, command.type, command.data, command.data.length);
                Log.i("IOTCamera", "avSendIOCtrl(" + avIndex + ", " + command.type + ", "
                        + Camera.bytesToHex(command.data, command.data.length) + ") = " + ret);
                if (ret < 0) {
                    // Only negative return codes count as failures. The retry happens on the
                    // resend thread, so this thread is not held up.
                    channel.resendThread.retry(command);
                }
            }
        } catch (InterruptedException ignored) {
        }
    }
}
