/*
 * Decodes video through Android MediaCodec in its own thread until stopDecoding() is called or an
 * error occurs. It polls the owning monitor's static frame queue, copies each frame into a codec
 * input buffer, then drains every ready output buffer to the surface. As it drains, it counts
 * rendered frames on the monitor and records the size the codec reports. In its finally block it
 * always stops and releases the codec, then wakes whoever waits on the monitor's lock. This lets a
 * codec reset wait until the old codec is gone before it starts another.
 */
package com.tutk.IOTC;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * Hardware decoding for MediaCodecMonitor (AVC or MPEG-4, by its codecName) and
 * MediaCodecMonitor_MPEG4: takes the monitor's queued frames, decodes them onto the surface, counts
 * the decoded frames and keeps the picture size. When it ends it notifies the monitor's reset lock.
 */
final class DecodeThread extends Thread {
    /**
     * Exactly one of the two monitor fields is non-null, depending on the constructor used. Every
     * branch below picks its mime type, queue, counter and lock by testing avcMonitor.
     */
    private final MediaCodecMonitor avcMonitor;
    private final MediaCodecMonitor_MPEG4 mpeg4Monitor;
    private final Surface surface;
    /**
     * Volatile so that stopDecoding() from another thread ends the loop, at the latest after one
     * take() timeout.
     */
    private volatile boolean decoding = true;

    DecodeThread(MediaCodecMonitor monitor, Surface surface) {
        super("DecodeThread");
        this.avcMonitor = monitor;
        this.mpeg4Monitor = null;
        this.surface = surface;
    }

    DecodeThread(MediaCodecMonitor_MPEG4 monitor, Surface surface) {
        super("DecodeThread");
        this.avcMonitor = null;
        this.mpeg4Monitor = monitor;
        this.surface = surface;
    }

    void stopDecoding() {
        decoding = false;
    }

    @Override
    public void run() {
        String mime = avcMonitor != null ? avcMonitor.codecName : "video/mp4v-es";
        FrameQueue queue = avcMonitor != null ? MediaCodecMonitor.VideoFrameQueue : MediaCodecMonitor_MPEG4.VideoFrameQueue;
        MediaCodec codec = null;
        try {
            codec = MediaCodec.createDecoderByType(mime);
            // The 1280x720 format only configures the decoder. The real picture size arrives later
            // through INFO_OUTPUT_FORMAT_CHANGED and is stored by setSize.
            codec.configure(MediaFormat.createVideoFormat(mime, 1280, 720), surface, null, 0);
            codec.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (decoding) {
                // Waits at most 100 ms for a frame, so the decoding flag is checked again even
                // when no video arrives.
                AVFrame frame = queue.take(100L);
                if (frame != null) {
                    // A frame whose declared size is zero or less is sent whole, using the full
                    // length of its data array.
                    int length = frame.getFrmSize() > 0 ? frame.getFrmSize() : frame.frmData.length;
                    // Waits up to 10 ms for an input buffer. If none frees up, the frame is
                    // dropped and not queued again.
                    int in = codec.dequeueInputBuffer(10000L);
                    if (in >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(in);
                        buffer.clear();
                        buffer.put(frame.frmData, 0, length);
                        // MediaCodec wants the presentation time in microseconds, so the frame
                        // timestamp is multiplied by 1000.
                        codec.queueInputBuffer(in, 0, length, frame.getTimestamp() * 1000L, 0);
                    }
                }
                int out;
                // Drains every output buffer ready right now without blocking (timeout 0), so
                // input keeps flowing while decoded frames wait.
                while ((out = codec.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
                    if (out >= 0) {
                        // Passing true renders the buffer onto the configured surface before
                        // giving it back to the codec.
                        codec.releaseOutputBuffer(out, true);
                        if (avcMonitor != null) {
                            avcMonitor.decodedCount++;
                        } else {
                            mpeg4Monitor.decodedCount++;
                        }
                    } else if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        MediaFormat format = codec.getOutputFormat();
                        setSize(format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT));
                    }
                }
            }
        } catch (Exception e) {
            Log.e("IOTCamera", "DecodeThread " + mime + ": " + e);
        } finally {
            if (codec != null) {
                try {
                    // stop() throws IllegalStateException when the codec never reached a started
                    // state, for example after configure failed. It is ignored so that release()
                    // still runs.
                    codec.stop();
                } catch (IllegalStateException ignored) {
                }
                codec.release();
            }
            // The AVC monitor is woken on resetLock and the MPEG-4 monitor on surfaceWaitLock.
            // Either way the waiter learns the codec has been released.
            Object lock = avcMonitor != null ? avcMonitor.resetLock : mpeg4Monitor.surfaceWaitLock;
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    private void setSize(int width, int height) {
        if (avcMonitor != null) {
            avcMonitor.videoWidth = width;
            avcMonitor.videoHeight = height;
        } else {
            mpeg4Monitor.videoWidth = width;
            mpeg4Monitor.videoHeight = height;
        }
    }
}
