/*
 * Callbacks that a Camera delivers to listeners added through registerIOTCListener: session and
 * channel results, frame statistics, control-message payloads, decoded bitmaps and encoded frames.
 * Each call passes the originating Camera, so one listener can serve several cameras.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;

public interface IRegisterIOTCListener {

	public void receiveSessionInfo(Camera camera, int resultCode);

	public void receiveChannelInfo(Camera camera, int avChannel, int sResultCode);

	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount, int incompleteFrameCount);

	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data);

	public void receiveFrameData(Camera camera, int panelNumber, Bitmap buf);

	/**
	 * Only the first nReadSize bytes of data are frame content; codecId identifies the encoding of
	 * the frame.
	 */
	public void receiveFrameDataForMediaCodec(Camera camera, int resultCode,
											  byte[] data, int nReadSize,
											  int frameNo, byte[] frameInfo, boolean isIFrame , int codecId);

}
