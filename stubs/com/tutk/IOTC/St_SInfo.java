/*
 * Stand-in for the P2P library's session information (filled by IOTCAPIs.IOTC_Session_Check).
 * Only the members the app reads.
 */
package com.tutk.IOTC;

public class St_SInfo {
    /** 0 P2P, 1 relay, 2 LAN */
    public byte Mode;
}
