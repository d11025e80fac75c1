package com.tutk.IOTC;

/**
 * 摄像头：P2P会话与音视频通道。init()在进程启动时初始化P2P库，所有Camera共用。
 */
public class Camera {

    //每个会话最多的音视频通道数
    public static final int MAX_AV_CHANNEL_NUMBER = 16;

    private static int mCameraCount = 0;

    /**
     * 初始化P2P库(IOTC与AV模块)，返回IOTC的结果码，负数为失败
     */
    public static synchronized int init() {
        int nRet = 0;
        if (mCameraCount == 0) {
            nRet = IOTCAPIs.IOTC_Initialize2(0);
            if (nRet >= 0) {
                AVAPIs.avInitialize(MAX_AV_CHANNEL_NUMBER * 16);
            }
        }
        mCameraCount++;
        return nRet;
    }
}
