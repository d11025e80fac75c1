/*
 * Classifies a Wi-Fi frequency in MHz as 5 GHz.
 */
package com.dalleren.zhihuichao.esp;

/**
 * 网络工具
 */
public class NetUtils {

    /**
     * 频率（MHz）是否在 5G 频段（4900～5900）
     */
    public static boolean is5G(int frequency) {
        // Bounds are exclusive: 5180 gives true, 4900 false.
        return frequency > 4900 && frequency < 5900;
    }
}
