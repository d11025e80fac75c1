/*
 * Sends the monitor's camera a single PTZ stop command on the monitor's channel, reading the
 * camera and channel from the monitor when the task runs rather than when it is built.
 */
package com.tutk.IOTC;

/**
 * Runs after a fling on MediaCodecMonitor_MPEG4: stops the camera's PTZ movement.
 */
final class PtzResetTask implements Runnable {
    private final MediaCodecMonitor_MPEG4 monitor;

    PtzResetTask(MediaCodecMonitor_MPEG4 monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        // A null camera or a negative channel leaves nothing to address, so the task does nothing
        // then.
        if (monitor.camera != null && monitor.channelIndex >= 0) {
            monitor.camera.sendIOCtrl(monitor.channelIndex, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND,
                    AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) AVIOCTRLDEFs.AVIOCTRL_PTZ_STOP, (byte) 8,
                            (byte) 0, (byte) 0, (byte) 0, (byte) 0));
        }
    }
}
