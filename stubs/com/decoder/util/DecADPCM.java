/*
 * Stand-in for the native ADPCM audio decoder (not served): gives silence of the decoded length.
 */
package com.decoder.util;

public class DecADPCM {

    public static int Decode(byte[] in, int len, byte[] out) {
        java.util.Arrays.fill(out, (byte) 0);
        return out.length;
    }
}
