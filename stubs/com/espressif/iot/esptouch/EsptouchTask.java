/*
 * Stand-in for the EspTouch provisioning task (com.espressif.iot.esptouch, not served by any
 * registry). The real task broadcasts the SSID and password for the Wi-Fi devices in pairing mode
 * and collects their answers; here nothing is broadcast: the devices in pairing mode are the
 * "wifi" rows of the device stand-ins' data file (stubs/data/devices.csv, or the folder named by
 * the system property standin.data). Each takes the SSID and password and answers with its MAC
 * a moment after the one before, until the expected count answered, all did, or the task is
 * interrupted. A task without an SSID reaches none.
 */
package com.espressif.iot.esptouch;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EsptouchTask implements IEsptouchTask {

    /** How long a device takes to join the network and answer. */
    private static final long ANSWER_MS = 500;

    private final byte[] apSsid;
    private IEsptouchListener listener;
    private volatile boolean interrupted;

    public EsptouchTask(byte[] apSsid, byte[] apBssid, byte[] apPassword, Context context) {
        this.apSsid = apSsid;
    }

    /**
     * The broadcast-or-multicast choice is ignored here, whereas the EspTouch library uses it to
     * pick how packets are sent.
     */
    @Override
    public void setPackageBroadcast(boolean broadcast) {
    }

    @Override
    public void setEsptouchListener(IEsptouchListener listener) {
        this.listener = listener;
    }

    @Override
    public List<IEsptouchResult> executeForResults(int expectTaskResultCount) {
        List<IEsptouchResult> results = new ArrayList<>();
        if (apSsid == null || apSsid.length == 0) {
            return results;
        }
        for (String mac : pairingDevices()) {
            try {
                Thread.sleep(ANSWER_MS);
            } catch (InterruptedException e) {
                interrupted = true;
            }
            // An expected count of 0 or less stops after the first wait with no results here,
            // unlike the EspTouch library, which treats it as no limit.
            if (interrupted || results.size() >= expectTaskResultCount) {
                break;
            }
            IEsptouchResult result = new Result(mac.toLowerCase(Locale.US));
            results.add(result);
            if (listener != null) {
                listener.onEsptouchResultAdded(result);
            }
        }
        return results;
    }

    @Override
    public void interrupt() {
        interrupted = true;
    }

    /** The MACs of the Wi-Fi devices in pairing mode. */
    private static List<String> pairingDevices() {
        List<String> macs = new ArrayList<>();
        File file = new File(System.getProperty("standin.data", "stubs/data"), "devices.csv");
        try {
            List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
            for (String line : lines.subList(1, lines.size())) {
                String[] f = line.split(",", -1);
                if (f.length > 2 && "wifi".equals(f[0].trim())) {
                    macs.add(f[1].trim());
                }
            }
        } catch (Exception e) {
            System.out.println("[esptouch] no devices: " + file + ": " + e);
        }
        return macs;
    }

    private static class Result implements IEsptouchResult {
        private final String bssid;

        Result(String bssid) {
            this.bssid = bssid;
        }

        @Override
        public boolean isSuc() {
            return true;
        }

        @Override
        public String getBssid() {
            return bssid;
        }
    }
}
