/*
 * Each camera channel has one of these threads. It waits until the camera has an IOTC session,
 * opens the channel's AV client with the view account and password, and stores the resulting AV
 * index in the ChannelState. Then it wakes every thread waiting on camera.waitLock, such as
 * FrameSender, which polls that lock until the index is valid. Statuses go out through
 * camera.postChannelStatus, so listeners hear of them on StatusThread and not here.
 */
package com.tutk.IOTC;

import android.util.Log;

/**
 * Opens one channel's AV connection once the camera's session is up, with the view account and
 * password, and posts the channel status: 1 connecting (once the session is up), then 2 connected,
 * 5 wrong password or 8 failed.
 */
final class ConnectThread extends Thread {
    private final Camera camera;
    private final ChannelState channel;
    private final String account;
    /**
     * Volatile so that a stopThread() call from another thread is seen by the wait loop and by the
     * check after avClientStart2.
     */
    private volatile boolean running = true;

    ConnectThread(Camera camera, ChannelState channel, String account) {
        super("IOTC channel " + channel.getChannelId());
        this.camera = camera;
        this.channel = channel;
        this.account = account;
    }

    void stopThread() {
        running = false;
        interrupt();
    }

    @Override
    public void run() {
        int sid;
        // Polls the session id once a second, or sooner when someone notifies waitLock, until the
        // session is up. An interrupt from stopThread() ends the thread quietly with no status
        // posted.
        while ((sid = camera.iotcSessionId) < 0) {
            if (!running) {
                return;
            }
            try {
                synchronized (camera.waitLock) {
                    camera.waitLock.wait(1000L);
                }
            } catch (InterruptedException e) {
                return;
            }
        }
        camera.postChannelStatus(channel, Camera.CONNECTION_STATE_CONNECTING);
        // One-element arrays act as out parameters that avClientStart2 fills; their values are not
        // used afterwards.
        int[] servType = new int[1];
        int[] resend = new int[1];
        int avIndex = AVAPIs.avClientStart2(sid, account, channel.getViewPassword(), 20, servType,
                channel.getChannelId(), resend);
        Log.i("IOTCamera", "avClientStart2(" + sid + ", " + channel.getChannelId() + ") = " + avIndex);
        // avClientStart2 can block for a long time. If the thread was stopped meanwhile, an index
        // it opened is closed again so no channel is left open, and no status is posted.
        if (!running) {
            if (avIndex >= 0) {
                AVAPIs.avClientStop(avIndex);
            }
            return;
        }
        if (avIndex >= 0) {
            // The index must be stored before notifyAll, because threads woken on waitLock read it
            // straight away through getSessionId().
            channel.setSessionId(avIndex);
            synchronized (camera.waitLock) {
                camera.waitLock.notifyAll();
            }
            camera.postChannelStatus(channel, Camera.CONNECTION_STATE_CONNECTED);
        } else if (avIndex == AVAPIs.AV_ER_WRONG_VIEWACCorPWD) {
            camera.postChannelStatus(channel, Camera.CONNECTION_STATE_WRONG_PASSWORD);
        } else {
            camera.postChannelStatus(channel, Camera.CONNECTION_STATE_CONNECT_FAILED);
        }
    }
}
