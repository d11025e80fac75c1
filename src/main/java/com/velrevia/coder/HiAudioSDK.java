/*
 * Declares native G.711 and G.726 audio coding entry points; G726Init takes one G726_* rate code
 * and one AUDIO_ENCODING_* code, and both groups start at 0.
 */
package com.velrevia.coder;

public class HiAudioSDK {
    public static byte AUDIO_ENCODING_ULAW = 0;
    public static byte AUDIO_ENCODING_ALAW = 1;
    public static byte AUDIO_ENCODING_LINEAR = 2;
    public static byte G726_16 = 0;
    public static byte G726_24 = 1;
    public static byte G726_32 = 2;
    public static byte G726_40 = 3;

    public HiAudioSDK() {
    }

    public static native int G711Encode(byte[] src, byte[] dst, int length);

    public static native int G711Decode(byte[] src, byte[] dst, int length);

    public static native int G726Init(byte bitRate, byte encoding);

    /**
     * dstLength is an array rather than an int, which lets the native side write a value back to
     * the caller.
     */
    public static native int G726Encode(byte[] src, int srcLength, byte[] dst, int[] dstLength);

    public static native int G726Decode(byte[] src, int srcLength, byte[] dst, int[] dstLength);

    public static native int G726DeInit();
}
