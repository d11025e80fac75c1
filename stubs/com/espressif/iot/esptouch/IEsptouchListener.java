/*
 * Stand-in for the EspTouch library's listener (com.espressif.iot.esptouch): told of each device
 * as it answers, on the task's thread.
 */
package com.espressif.iot.esptouch;

public interface IEsptouchListener {
    void onEsptouchResultAdded(IEsptouchResult result);
}
