/*
 * Restarts hardware decoding after a codec reset: when run, it builds a fresh DecodeThread for the
 * monitor on the shared static surface and starts it.
 */
package com.tutk.IOTC;

/**
 * Starts MediaCodecMonitor's decoding again on its surface (after resetCodec).
 */
final class CodecRestartTask implements Runnable {
    private final MediaCodecMonitor monitor;

    CodecRestartTask(MediaCodecMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        // The new thread replaces the monitor's decodeThread field, so later stop calls reach this
        // thread and not the one that ended.
        monitor.decodeThread = new DecodeThread(monitor, MediaCodecMonitor.mSurface);
        monitor.decodeThread.start();
    }
}
