/*
 * Callback interface for being told that a snapshot has completed.
 */
package com.tutk.IOTC;

public interface CameraListener
{
	public void OnSnapshotComplete();
}
