/*
 * MediaCodecMonitor calls these when a frame's codec is refused and when pinch zoom changes.
 */
package com.tutk.IOTC;

public interface MediaCodecListener {

	public void Unavailable();
	public void zoomSurface(float zoomScale);
}
