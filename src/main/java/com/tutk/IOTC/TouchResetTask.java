/*
 * Once a fling on MediaCodecMonitor is over, sends a PTZ stop command to the channel the monitor
 * shows.
 */
package com.tutk.IOTC;

/**
 * Runs after a fling on MediaCodecMonitor: stops the camera's PTZ movement.
 */
final class TouchResetTask implements Runnable {
    private final MediaCodecMonitor monitor;

    TouchResetTask(MediaCodecMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        // Does nothing when the monitor has no camera attached or no valid channel index, for
        // example after it was detached.
        if (monitor.camera != null && monitor.cameraChannel >= 0) {
            monitor.camera.sendIOCtrl(monitor.cameraChannel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND,
                    AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) AVIOCTRLDEFs.AVIOCTRL_PTZ_STOP, (byte) 8,
                            (byte) 0, (byte) 0, (byte) 0, (byte) 0));
        }
    }
}
