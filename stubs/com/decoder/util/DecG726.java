/*
 * Stand-in for the native G.726/G.711 audio decoder (not served). G.711 (mu-law, A-law) is
 * decoded for real; G.726 gives silence of the decoded length (four 16-bit samples per byte).
 */
package com.decoder.util;

public class DecG726 {

    /** Decodes len G.711 bytes into 16-bit little-endian PCM in out; type 1 mu-law, 0 A-law. */
    public static int g711_decode(byte[] out, byte[] in, int len, int type) {
        int n = Math.min(len, out.length / 2);
        for (int i = 0; i < n; i++) {
            int sample = type == 1 ? ulaw(in[i]) : alaw(in[i]);
            out[2 * i] = (byte) sample;
            out[2 * i + 1] = (byte) (sample >> 8);
        }
        return n * 2;
    }

    private static int ulaw(byte b) {
        int u = ~b & 0xFF;
        int t = ((u & 0x0F) << 3) + 0x84;
        t <<= (u & 0x70) >> 4;
        return (u & 0x80) != 0 ? 0x84 - t : t - 0x84;
    }

    private static int alaw(byte b) {
        int a = (b ^ 0x55) & 0xFF;
        int t = (a & 0x0F) << 4;
        int seg = (a & 0x70) >> 4;
        if (seg == 0) {
            t += 8;
        } else {
            t = (t + 0x108) << (seg - 1);
        }
        return (a & 0x80) != 0 ? t : -t;
    }

    public static int g726_decode(byte[] in, int len, byte[] out, long[] outLen) {
        int n = Math.min(len * 8, out.length);
        java.util.Arrays.fill(out, 0, n, (byte) 0);
        outLen[0] = n;
        return 0;
    }
}
