/*
 * Wraps one received audio or video frame together with the fields read from its 24-byte
 * frame-info header. It also offers static helpers that read a single header field or pack a
 * header for sending. The constructor decodes the codec id, flags and timestamp once. The static
 * parse methods let a caller inspect a raw header without building a frame.
 */
package com.tutk.IOTC;

/**
 * 一帧音视频数据和它的帧信息。帧信息的布局：
 * 0-1 编码id(小端short)，2 标志(视频：bit0为I帧；音频：采样率序号<<2 | 16位<<1 | 双声道)，
 * 3 通道，4 在线人数，12-15 时间戳(毫秒)。
 */
public class AVFrame {

    /**
     * Header length. frameInfo() allocates exactly this many bytes, so byte 3 and bytes 5–11 and
     * 16–23 stay zero.
     */
    public static final int FRAMEINFO_SIZE = 24;

    /** 音频标志里采样率序号对应的采样率 */
    private static final int[] SAMPLE_RATES = {8000, 11025, 12000, 16000, 22050, 24000, 32000, 44100, 48000};

    private final short codecId;
    private final byte flags;
    private final int timestamp;
    public byte[] frmData;
    private final int frmSize;

    public AVFrame(int frmNo, byte frmState, byte[] frameInfo, byte[] frameData, int frameSize) {
        this.codecId = parseCodecId(frameInfo);
        this.flags = frameInfo[2];
        this.timestamp = Packet.byteArrayToInt_Little(frameInfo, 12);
        this.frmData = frameData;
        this.frmSize = frameSize;
    }

    public static short parseCodecId(byte[] frameInfo) {
        return Packet.byteArrayToShort_Little(frameInfo, 0);
    }

    public static boolean parseIfIFrame(byte[] frameInfo) {
        return (frameInfo[2] & 0x01) == 1;
    }

    public static byte parseOnlineNum(byte[] frameInfo) {
        return frameInfo[4];
    }

    /** 音频标志里的采样率，不认识的序号按8000 */
    public static int getSamplerate(byte flags) {
        // Masking with 0xFF before the shift keeps a negative flags byte from sign-extending. For
        // example, flags 0x1E gives index 7, which is 44100 Hz. Flags 0xFF gives index 63, which
        // is past the table, so the result is 8000.
        int index = (flags & 0xFF) >> 2;
        return index < SAMPLE_RATES.length ? SAMPLE_RATES[index] : 8000;
    }

    /** 打包帧信息，供发送方(摄像头)使用 */
    public static byte[] frameInfo(short codecId, byte flags, byte onlineNum, int timestamp) {
        byte[] info = new byte[FRAMEINFO_SIZE];
        System.arraycopy(Packet.shortToByteArray_Little(codecId), 0, info, 0, 2);
        info[2] = flags;
        info[4] = onlineNum;
        System.arraycopy(Packet.intToByteArray_Little(timestamp), 0, info, 12, 4);
        return info;
    }

    public short getCodecId() {
        return codecId;
    }

    public byte getFlags() {
        return flags;
    }

    public int getFrmSize() {
        return frmSize;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public boolean isIFrame() {
        return (flags & 0x01) == 1;
    }
}
