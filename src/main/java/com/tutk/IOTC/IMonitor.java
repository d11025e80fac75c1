/*
 * One interface for the three monitor views, so callers can attach any of them to a camera
 * channel, set their listeners, reset the codec or clear frames, snapshot, and forward touch
 * scrolling.
 */
package com.tutk.IOTC;

import android.view.MotionEvent;
import android.view.View;

/**
 * 显示一路摄像头画面的视图：Monitor（位图）、MediaCodecMonitor和MediaCodecMonitor_MPEG4（硬解码）
 */
public interface IMonitor {

    void attachCamera(Camera camera, int channel);

    void deattachCamera();

    void setMaxZoom(float scale);

    void SetOnMonitorClickListener(MonitorClickListener listener);

    void setMediaCodecListener(MediaCodecListener listener);

    void resetCodec();

    void cleanFrameQueue();

    void enableDither(boolean dither);

    void setReceiveotListener(IReceiveSnapshotListener listener);

    void snapshot();

    void HorizontalScrollTouch(View view, MotionEvent event);
}
