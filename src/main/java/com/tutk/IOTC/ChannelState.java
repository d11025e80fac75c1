/*
 * Keeps per-channel state for one camera connection: the channel and session ids, the UID and view
 * password, the last frame timestamp with the codec derived from it, the worker threads, video
 * stats, and three queues. The session id, timestamp and codec are read and written under this
 * object's lock, and the two ids are also volatile. The constructor builds the IOCtrl queue as an
 * inner instance of the given Camera, so that camera must be non-null.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;

final class ChannelState {

    /**
     * -1 marks the channel or session as not yet assigned; both are volatile so other threads see
     * updates without taking the lock.
     */
    volatile int channelId = -1;
    volatile int sessionId = -1;

    private String deviceUid; // Device UID
    private String viewPassword;
    private long lastTimestamp = -1;
    private int codecId;
    public int state = 0;
    public int pendingCode = -1;
    public int pendingId = -1;
    public int decoderStatus = 0;

    // thread object
    public ConnectThread connectThread = null;
    public IOCtrlReceiveThread ioCtrlReceiveThread = null;
    public FrameSender frameSender = null;
    public ResendThread resendThread = null;
    public VideoRecvThread videoRecvThread = null;
    public AudioReceiveThread audioReceiveThread = null;
    public HeartbeatThread heartbeatThread = null;
    public StatusThread statusThread = null;

    public int bitrate;
    public int frameRate;
    public int videoHeight;
    public int videoWidth;
    public Bitmap snapshot;

    public Camera.IOCtrlQueue ioCtrlQueue;
    public FrameQueue VideoFrameQueue;
    public FrameQueue audioFrameQueue;

    public ChannelState(Camera camera, int channel, String uid, String password) {
        channelId = channel;
        deviceUid = uid;
        viewPassword = password;
        lastTimestamp = -1;

        bitrate = 0;
        frameRate = 0;
        videoHeight = 0;
        videoWidth = 0;
        snapshot = null;

        // Inner-class creation binds the queue to this particular Camera; a null camera throws
        // NullPointerException here.
        ioCtrlQueue = camera.new IOCtrlQueue();
        VideoFrameQueue = new FrameQueue();
        audioFrameQueue = new FrameQueue();
    }

    /**
     * Setting a timestamp also overwrites any codec given earlier through setCodecId.
     */
    public final synchronized void setLastTimestamp(long timeStamp) {
        lastTimestamp = timeStamp;
        // Bit 0x1000 of the timestamp picks the codec: 0x1000 gives 139, 0x0FFF gives 141.
        codecId = (timeStamp & 0x1000L) == 0 ? 141 : 139;
    }

    public final int getChannelId() {
        return channelId;
    }

    public final synchronized int getSessionId() {
        return sessionId;
    }

    public final synchronized void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public final synchronized long getLastTimestamp() {
        return lastTimestamp;
    }

    public final synchronized void setCodecId(int codecId) {
        this.codecId = codecId;
    }

    public final synchronized int getCodecId() {
        return codecId;
    }

    public final String getDeviceUid() {
        return deviceUid;
    }

    public final String getViewPassword() {
        return viewPassword;
    }
}
