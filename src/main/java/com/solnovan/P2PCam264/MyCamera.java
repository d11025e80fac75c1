/*
 * Extends the SDK Camera with a name, UID and password, plus a UUID generated per instance so two
 * entries with the same UID stay apart. The constructor registers the object as its own listener.
 * Every control reply therefore passes through receiveIOCtrlData, which caches the stream count,
 * the SD card total and the time-zone data that the getters report. Until such a reply arrives,
 * the cached values are zero or empty and the support checks return false.
 */
package com.solnovan.P2PCam264;

import android.graphics.Bitmap;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.util.UUID;

/**
 * 列表里的一个摄像头：名称、UID、观看账号和密码，以及从摄像头回复里记下的能力
 * (支持的码流、SD卡、时区)。UUID在本机生成，用来区分同一UID的多个条目。
 */
public class MyCamera extends Camera implements IRegisterIOTCListener {

    public String mName;
    public String mUID;
    public String mPwd;
    /** 上次看画面时是否开着声音，1为开 */
    public int LastAudioMode;

    /**
     * Random per object and not stored or restored here, so a new MyCamera for the same UID gets a
     * different UUID.
     */
    private final String mUUID = UUID.randomUUID().toString();
    private String mMode = "";
    private int mStreamCount = 0;
    private int mSDCardTotal = 0;
    private int mSupportTimeZone = 0;
    private byte[] mTimeZoneString = new byte[0];

    public MyCamera(String name, String uid, String account, String password) {
        mName = name;
        mUID = uid;
        mPwd = password;
        registerIOTCListener(this);
    }

    public String getUID() {
        return mUID;
    }

    public String getUUID() {
        return mUUID;
    }

    public void setmMode(String mode) {
        mMode = mode;
    }

    /** 0 P2P，1中转，2局域网，未连接时为-1 */
    public int getSessionMode() {
        return sessionMode;
    }

    /** 会话id，未连接时为-1 */
    public int getMSID() {
        return iotcSessionId;
    }

    /** 该通道有码流时才能设置事件 */
    public boolean getEventSettingSupported(int channel) {
        // With no reply yet mStreamCount is 0, so every channel reports false; with a count of 2,
        // channels 0 and 1 report true.
        return channel < mStreamCount;
    }

    /** 该通道有码流并且插着SD卡时才能格式化 */
    public boolean getSDCardFormatSupported(int channel) {
        return channel < mStreamCount && mSDCardTotal != 0;
    }

    /** 摄像头回复过时区并且支持时区设置 */
    public boolean getTimeZone(int channel) {
        return mSupportTimeZone != 0;
    }

    public int getIsSupportTimeZone() {
        return mSupportTimeZone;
    }

    public byte[] getTimeZoneString() {
        return mTimeZoneString;
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int type, byte[] data) {
        // Each branch reads little-endian ints only after checking that the reply is long enough
        // to hold them. A shorter reply leaves the cached values as they were.
        if (type == 809 && data.length >= 4) {
            mStreamCount = Packet.byteArrayToInt_Little(data, 0);
        } else if (type == 817 && data.length >= 44) {
            mSDCardTotal = Packet.byteArrayToInt_Little(data, 40);
        } else if ((type == 929 || type == 945) && data.length >= 12) {
            mSupportTimeZone = Packet.byteArrayToInt_Little(data, 4);
            // Copies at most 256 bytes from offset 12: a 268-byte reply gives 256 bytes, a 20-byte
            // reply gives 8, and a 12-byte reply gives an empty name.
            byte[] name = new byte[Math.min(256, data.length - 12)];
            System.arraycopy(data, 12, name, 0, name.length);
            // The decoded string is re-encoded with the platform default charset before it is
            // cached.
            mTimeZoneString = Packet.getString(name).getBytes();
        }
    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
                                 int frameCount, int incompleteFrameCount) {
    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bitmap) {
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] data, int length, int frameNo,
                                              byte[] frameInfo, boolean isIFrame, int codecId) {
    }

    @Override
    public String toString() {
        return "MyCamera{" + "mName='" + mName + '\'' + ", mUID='" + mUID + '\'' + ", mUUID='" + mUUID + '\'' + '}';
    }
}
