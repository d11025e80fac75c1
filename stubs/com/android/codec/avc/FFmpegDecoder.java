/*
 * Stand-in for the native FFmpeg video decoder (not served): handles are made and destroyed, but
 * no picture comes out (width and height 0), so callers wait for a picture as with an undecodable
 * stream. The camera stand-in sends JPEG frames, which the app decodes without it.
 */
package com.android.codec.avc;

import java.nio.ByteBuffer;

public class FFmpegDecoder {

    public static final int CODEC_ID_H264 = 1;
    public static final int CODEC_ID_MPEG4 = 2;

    private static long nextHandle = 1;

    public static synchronized long create2(int maxWidth, int maxHeight, int bitsPerPixel, int threads, int codecId) {
        return nextHandle++;
    }

    public static int decodeToBuffer(long handle, ByteBuffer in, int offset, int length, ByteBuffer out,
                                     int[] width, int[] height) {
        width[0] = 0;
        height[0] = 0;
        return 0;
    }

    public static void destroy(long handle) {
    }
}
