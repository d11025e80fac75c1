/*
 * Stand-in for the P2P connection library's IOTC module (native, not served): the camera
 * stand-in's sessions. Only the members the app calls.
 */
package com.tutk.IOTC;

public class IOTCAPIs {

    public static final int IOTC_ER_NoERROR = 0;
    public static final int IOTC_ER_ALREADY_INITIALIZED = -3;

    private static boolean initialized;

    /** Starts the module; udpPort 0 lets it pick its own port. */
    public static synchronized int IOTC_Initialize2(int udpPort) {
        if (initialized) {
            return IOTC_ER_ALREADY_INITIALIZED;
        }
        initialized = true;
        return IOTC_ER_NoERROR;
    }
}
