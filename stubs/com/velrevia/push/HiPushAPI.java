/*
 * Stand-in for the camera maker's push-registration library (native, not served), which gives a
 * phone a subscription id on the maker's push server and binds the push token to it. That server
 * can't be had and nothing here may send beyond this machine, so the subscriptions are kept in
 * this process: an id per uid, and the token bound to each id.
 */
package com.velrevia.push;

import java.util.HashMap;
import java.util.Map;

public class HiPushAPI {

    private static final Map<String, Integer> SUB_IDS = new HashMap<>();
    private static final Map<Integer, String> BOUND = new HashMap<>();
    private static int nextSubId = 1;

    /** Writes the uid's subscription id (a new one the first time) to subId[0]; returns 0. */
    public static synchronized int HIPUSHRegist(String uid, String sign, int[] subId, String server) {
        Integer id = SUB_IDS.get(uid);
        if (id == null) {
            id = nextSubId++;
            SUB_IDS.put(uid, id);
        }
        subId[0] = id;
        return 0;
    }

    /** Binds the token in sign to the subscription; 0, or -1 for an unknown id. */
    public static synchronized int HIPUSHBind(int subId, String sign, String server) {
        if (!SUB_IDS.containsValue(subId)) {
            return -1;
        }
        BOUND.put(subId, sign);
        return 0;
    }

    /** Unbinds the token from the subscription; 0, or -1 when it wasn't bound to it. */
    public static synchronized int HIPUSHUnBind(int subId, String sign, String server) {
        return sign.equals(BOUND.get(subId)) && BOUND.remove(subId) != null ? 0 : -1;
    }

    /** Registers and binds in one call. */
    public static synchronized int HIPUSHBindExt(String uid, String sign, int[] subId, String server) {
        HIPUSHRegist(uid, sign, subId, server);
        return HIPUSHBind(subId[0], sign, server);
    }

    public static synchronized int HIPUSHUnBindExt(String sign, int subId, String server) {
        return HIPUSHUnBind(subId, sign, server);
    }
}
