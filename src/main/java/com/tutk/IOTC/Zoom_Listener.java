/*
 * Callback that Monitor fires once when a touch gesture that included a pinch zoom ends.
 */
package com.tutk.IOTC;

public abstract interface Zoom_Listener {
    public abstract void OnClick_Zoom();
}
