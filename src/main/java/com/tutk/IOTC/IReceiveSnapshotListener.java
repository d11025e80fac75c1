/*
 * Callback that receives a captured snapshot as an Android Bitmap.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;

public interface IReceiveSnapshotListener {

	public void receiveSnapshot(Bitmap buf);

}
