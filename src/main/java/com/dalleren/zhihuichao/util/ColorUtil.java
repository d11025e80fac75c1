/*
 * Turns a colour int into a "#RRGGBB" string; the mask drops alpha, so 0x80FF0000 gives "#FF0000".
 */
package com.dalleren.zhihuichao.util;

/**
 * 颜色工具类
 */
public class ColorUtil {

    /**
     * 颜色值转为 "#RRGGBB"（大写，不含透明度），如 Color.rgb(255, 128, 64) 得 "#FF8040"
     */
    public static String int2Hex(int color) {
        return String.format("#%06X", color & 0xFFFFFF);
    }
}
