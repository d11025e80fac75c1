/*
 * Stand-in for the P2P connection library's IOTC module (native, not served): sessions with the
 * camera stand-ins (CameraDevice), made in-process. Only the members the app calls.
 */
package com.tutk.IOTC;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IOTCAPIs {

    public static final int IOTC_ER_NoERROR = 0;
    public static final int IOTC_ER_ALREADY_INITIALIZED = -3;
    public static final int IOTC_ER_NOT_INITIALIZED = -12;
    public static final int IOTC_ER_TIMEOUT = -13;
    public static final int IOTC_ER_INVALID_SID = -14;
    public static final int IOTC_ER_UNKNOWN_DEVICE = -15;
    public static final int IOTC_ER_SESSION_CLOSE_BY_REMOTE = -22;

    private static boolean initialized;
    private static int nextSid;
    /** session id -> camera; a session id handed out but not connected maps to null */
    private static final Map<Integer, CameraDevice> sessions = new HashMap<>();

    /** Starts the module; udpPort 0 lets it pick its own port. */
    public static synchronized int IOTC_Initialize2(int udpPort) {
        if (initialized) {
            return IOTC_ER_ALREADY_INITIALIZED;
        }
        initialized = true;
        return IOTC_ER_NoERROR;
    }

    /** A free session id for IOTC_Connect_ByUID_Parallel. */
    public static synchronized int IOTC_Get_SessionID() {
        if (!initialized) {
            return IOTC_ER_NOT_INITIALIZED;
        }
        int sid = nextSid++;
        sessions.put(sid, null);
        return sid;
    }

    /** Connects the session to the camera with this UID; returns the session id or an error. */
    public static int IOTC_Connect_ByUID_Parallel(String uid, int sid) {
        CameraDevice device = CameraDevice.find(uid);
        synchronized (IOTCAPIs.class) {
            if (!sessions.containsKey(sid)) {
                return IOTC_ER_INVALID_SID;
            }
            if (device == null) {
                sessions.remove(sid);
                return IOTC_ER_UNKNOWN_DEVICE;
            }
            if (!device.powered) {
                sessions.remove(sid);
                return IOTC_ER_TIMEOUT;
            }
            sessions.put(sid, device);
            return sid;
        }
    }

    /** The camera of a connected session, or null. */
    static synchronized CameraDevice device(int sid) {
        return sessions.get(sid);
    }

    /** 0 and the session's information while it is connected, else an error. */
    public static int IOTC_Session_Check(int sid, St_SInfo info) {
        CameraDevice device = device(sid);
        if (device == null) {
            return sid >= 0 && sid < nextSid ? IOTC_ER_SESSION_CLOSE_BY_REMOTE : IOTC_ER_INVALID_SID;
        }
        if (info != null) {
            info.Mode = 2; // LAN: the cameras are in this process
        }
        return IOTC_ER_NoERROR;
    }

    public static void IOTC_Session_Close(int sid) {
        synchronized (IOTCAPIs.class) {
            sessions.remove(sid);
        }
        AVAPIs.closeSession(sid);
    }

    /** The cameras that answer on the LAN (the powered ones); num[0] gets their count. */
    public static St_LanSearchInfo[] IOTC_Lan_Search2(int[] num, int waitMs) {
        List<CameraDevice> all = CameraDevice.all();
        all.removeIf(d -> !d.powered);
        St_LanSearchInfo[] found = new St_LanSearchInfo[all.size()];
        for (int i = 0; i < found.length; i++) {
            CameraDevice device = all.get(i);
            found[i] = new St_LanSearchInfo();
            byte[] uid = device.uid.getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(uid, 0, found[i].UID, 0, Math.min(uid.length, 20));
            byte[] name = device.name.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(name, 0, found[i].DeviceName, 0, Math.min(name.length, 131));
        }
        if (num != null && num.length > 0) {
            num[0] = found.length;
        }
        return found;
    }

    /** Every session ends (the cameras were reloaded). */
    static void dropAll() {
        synchronized (IOTCAPIs.class) {
            sessions.clear();
        }
        AVAPIs.closeAll();
    }
}
