/*
 * Stand-in for the zxing Android helper library's camera manager (com.uuzuche.lib_zxing.camera):
 * set up by the scan fragment; no camera can be opened here, so there is no preview to focus and
 * an auto-focus request is not answered, as the library does while no preview runs.
 */
package com.uuzuche.lib_zxing.camera;

import android.content.Context;
import android.os.Handler;

public class CameraManager {

    private static CameraManager cameraManager;

    private CameraManager(Context context) {
    }

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    /** Asks the preview to focus and tell the handler when done: no preview runs here. */
    public void requestAutoFocus(Handler handler, int message) {
    }
}
