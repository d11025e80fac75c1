/*
 * Network helpers: finding a local interface address, asking a fixed HTTP service for the public
 * address, converting IPv4 addresses between InetAddress, int and dotted text, and probing
 * reachability with the ping command. The int conversions put the first octet in the lowest byte
 * and are inverses of each other; intToIp prints the same layout. Every method is static and
 * blocking, and those that touch the network or start a process must not run on the main thread.
 */
package com.dalleren.zhihuichao.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtil {
    /**
     * Returns the first non-loopback address found, in interface order; nothing filters by family,
     * so this may be an IPv6 or link-local address. Returns null when only loopback addresses
     * exist or enumeration fails.
     */
    public static String getLocalIpAddress() {
        String ipaddress = null;
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        ipaddress = inetAddress.getHostAddress().toString();
                        return ipaddress;
                    }
                }
            }
        } catch (SocketException ex) {
            LogUtil.i("NetworkUtil/getLocalIpAddress-->" + ex.getMessage());
            ex.printStackTrace();
        }
        return null;
    }

    public static String getNetIP() {

        // cip starts as a preset value, which is returned when the request fails or the reply is
        // not 200.
        String cip = "203.0.113.10";
        try {
            URL infoUrl = new URL("http://pv.sohu.com/cityjson?ie=utf-8");
            HttpURLConnection connection = (HttpURLConnection) infoUrl
                    .openConnection();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inStream = connection.getInputStream();
                // 将流转化为字符串
                BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "utf-8"));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                inStream.close();
                // The body may wrap the JSON in other text, so the span from the first '{' to the
                // first '}' is cut out. This holds only while the object has no nested braces.
                // Example: var r = {"cip":"x"}; yields {"cip":"x"}.
                int start = sb.indexOf("{");
                int end = sb.indexOf("}");
                String ss = (start >= 0 && end > start) ? sb.substring(start, end + 1) : null;
                if (ss != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(ss);
                        // optString gives "" instead of throwing when cip is absent; invalid JSON
                        // returns null instead.
                        cip = jsonObject.optString("cip");
                        LogUtil.i("MainActivity/getNetIP-->" + cip);
                    } catch (JSONException e) {
                        LogUtil.i("MainActivity/getNetIP-->" + e.getMessage());
                        e.printStackTrace();
                        return null;
                    }
                }
            }

        } catch (MalformedURLException e) {
            LogUtil.i("MainActivity/getNetIP-->" + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            LogUtil.i("MainActivity/getNetIP-->" + e.getMessage());
            e.printStackTrace();
        }
        return cip;
    }

    public static int inetAddressToInt(InetAddress addr) {
        byte[] ipAddr = addr.getAddress();
        int addrInt = ((ipAddr[3] & 0xff) << 24) | ((ipAddr[2] & 0xff) << 16)
                | ((ipAddr[1] & 0xff) << 8) | (ipAddr[0] & 0xff);
        return addrInt;
    }

    public static InetAddress intToInetAddress(int hest) {
        // Reverses inetAddressToInt: 0x0201A8C0 unpacks to bytes [192,168,1,2].
        byte[] addressBytes = { (byte) (0xff & hest),
                (byte) (0xff & (hest >> 8)), (byte) (0xff & (hest >> 16)),
                (byte) (0xff & (hest >> 24)) };
        try {
            return InetAddress.getByAddress(addressBytes);
        } catch (UnknownHostException e) {
            // getByAddress throws only for an illegal length, and this array always has four
            // bytes.
            throw new AssertionError();
        }
    }

    public static String intToIp(int i) {

        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
                + "." + ((i >> 24) & 0xFF);
    }

    /**
     * 是否能ping通
     *
     * @return 能ping通返回true, 否则返回false.
     */
    public static boolean isAvailableByPing(String ip) {

        // Null or empty input falls back to a preset address.
        if(ip == null || ip.length() <= 0) {
            ip = "223.5.5.5"; // 默认检查的地址
        }

        Runtime runtime = Runtime.getRuntime();
        Process process = null;
        try {
            // -c 3 表示尝试ping 3次, -w 5 表示等待5秒
            // ip作为单独参数传入，避免被拆成额外的命令参数
            String[] command = {"ping", "-c", "3", "-w", "5", ip};
            process = runtime.exec(command);
            int ret = process.waitFor();
            // ping exits with 0 only when at least one reply arrived; no reply and error exits
            // both give false.
            return ret == 0;
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        } finally {
            if(process != null) { // 可能最初进程就没执行成功
                process.destroy();
            }

            runtime.gc(); // 通知GC一发, 表示尽快清理一下(不是必要)
        }

        return false;
    }

}
