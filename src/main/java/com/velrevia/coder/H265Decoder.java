/*
 * Wraps an H.265 decoder in the native library HiH265Decoder, loaded once when the class is first
 * used; a load failure is only printed, so the native methods then fail when called.
 */
package com.velrevia.coder;

import com.velrevia.base.HiLog;

public class H265Decoder {
    static {
        try {
            HiLog.v("-----HiH265Decoder-------start");
            System.loadLibrary("HiH265Decoder");
            HiLog.v("-----HiH265Decoder-------end");
        } catch (UnsatisfiedLinkError e) {
            System.out.println("load(HiH265Decoder)," + e.getMessage());
        }
    }

    public static native int HiH265InitDecoder(int[] handle, int width, int height);

    public static native int HiH265Decode(int handle, byte[] inData, int inLength, int width, int height, byte[] outData, int outLength);

    public static native int HiH265DeinitDecoder(int handle);

}
