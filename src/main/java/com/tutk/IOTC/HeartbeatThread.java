/*
 * Once a second, while the camera has a session, it asks IOTC_Session_Check about that session and
 * hands a failed check to camera.onSessionLost. stopThread() ends it through the running flag and
 * an interrupt that breaks the sleep.
 */
package com.tutk.IOTC;

/**
 * Checks the session once a second while it is connected; when the camera is gone the camera
 * reports the session and its channels disconnected (3).
 */
final class HeartbeatThread extends Thread {
    private final Camera camera;
    private volatile boolean running = true;

    /**
     * The channel is used only to name the thread.
     */
    HeartbeatThread(Camera camera, ChannelState channel) {
        super("IOTC heartbeat " + channel.getChannelId());
        this.camera = camera;
    }

    void stopThread() {
        running = false;
        interrupt();
    }

    @Override
    public void run() {
        St_SInfo info = new St_SInfo();
        try {
            while (running) {
                Thread.sleep(1000L);
                int sid = camera.iotcSessionId;
                // Checks running again after the sleep, so a thread stopped while asleep reports
                // nothing. The session id is read once, so the id that failed the check is the one
                // reported.
                if (running && sid >= 0 && IOTCAPIs.IOTC_Session_Check(sid, info) < 0) {
                    camera.onSessionLost(sid);
                }
            }
        } catch (InterruptedException ignored) {
        }
    }
}
