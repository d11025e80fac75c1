/*
 * Static helpers that read and write little-endian numbers at byte offsets in IOCTRL payloads, and
 * that read zero-terminated text fields. Callers must make sure the array holds enough bytes at
 * the offset given.
 */
package com.tutk.IOTC;

import java.io.UnsupportedEncodingException;

/**
 * 小端字节序与int、short、float之间的转换，以及以0结尾的字符串字段。IOCTRL命令的打包和解析都用它。
 */
public class Packet {

    public static int byteArrayToInt_Little(byte[] data, int offset) {
        // The & 0xFF keeps negative bytes from filling the upper bits. For example, bytes 0x01,
        // 0x02, 0x00, 0x00 give 0x0201, which is 513.
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8
                | (data[offset + 2] & 0xFF) << 16 | (data[offset + 3] & 0xFF) << 24;
    }

    public static int byteArrayToInt_Little(byte[] data) {
        return byteArrayToInt_Little(data, 0);
    }

    public static short byteArrayToShort_Little(byte[] data, int offset) {
        return (short) ((data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8);
    }

    public static byte[] intToByteArray_Little(int value) {
        // The unsigned shifts move each byte into place, and the cast keeps its low 8 bits. For
        // example, 513 gives the bytes 0x01, 0x02, 0x00, 0x00.
        return new byte[]{(byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24)};
    }

    public static byte[] shortToByteArray_Little(short value) {
        return new byte[]{(byte) value, (byte) (value >>> 8)};
    }

    public static float byteToFloat(byte[] data, int offset) {
        // Reads the 4 little-endian bytes as the bit pattern of the float, not as a numeric value.
        return Float.intBitsToFloat(byteArrayToInt_Little(data, offset));
    }

    public static byte[] floatToByte(float value) {
        return intToByteArray_Little(Float.floatToIntBits(value));
    }

    /**
     * 定长字段里的字符串：到第一个0为止
     */
    public static String getString(byte[] data) {
        int length = 0;
        // Without a zero byte, the whole array is taken as text.
        while (length < data.length && data[length] != 0) {
            length++;
        }
        try {
            return new String(data, 0, length, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset if UTF-8 cannot be named.
            return new String(data, 0, length);
        }
    }
}
