/*
 * Stand-in for the native MP3 audio decoder (not served): decodes nothing (0 bytes), so nothing
 * is played for MP3 frames.
 */
package com.decoder.util;

public class DecMp3 {

    public static int Decode(byte[] in, int len, byte[] out) {
        return 0;
    }
}
