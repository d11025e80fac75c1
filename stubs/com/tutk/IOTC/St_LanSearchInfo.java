/*
 * Stand-in for the P2P library's LAN search result (IOTCAPIs.IOTC_Lan_Search2): one camera found.
 */
package com.tutk.IOTC;

public class St_LanSearchInfo {
    public byte[] UID = new byte[21];
    public byte[] DeviceName = new byte[132];
}
