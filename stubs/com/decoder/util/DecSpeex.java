/*
 * Stand-in for the native Speex audio decoder (not served): gives a frame of silence.
 */
package com.decoder.util;

public class DecSpeex {

    public static int Decode(byte[] in, int len, short[] out) {
        java.util.Arrays.fill(out, (short) 0);
        return out.length;
    }
}
