/*
 * Stand-in for the P2P connection library's AV module (native, not served): the camera
 * stand-in's audio and video channels. Only the members the app calls.
 */
package com.tutk.IOTC;

public class AVAPIs {

    private static int maxChannels;

    /** Starts the module for up to maxChannelNum channels; returns that number. */
    public static synchronized int avInitialize(int maxChannelNum) {
        maxChannels = maxChannelNum;
        return maxChannels;
    }
}
