/*
 * Stand-in for the EspTouch library's result (com.espressif.iot.esptouch): one device that
 * joined the network, named by its BSSID (its MAC, lower-case hex without separators).
 */
package com.espressif.iot.esptouch;

/**
 * Lacks the library's isCancelled and getInetAddress.
 */
public interface IEsptouchResult {
    boolean isSuc();

    String getBssid();
}
