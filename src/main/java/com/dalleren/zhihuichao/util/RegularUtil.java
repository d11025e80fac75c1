/*
 * Validates mobile-number strings with one regular expression.
 */
package com.dalleren.zhihuichao.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegularUtil {
    /**
     * 判断是否是手机号
     */
    public static boolean isMobile(String phone) {
        if (TextUtils.isEmpty(phone)) return false;
        // Whole-string match: exactly 11 digits, the first 1 and the second 3 to 9.
        Pattern p = Pattern.compile("[1][3456789]\\d{9}");//可根据需要自行修改正则表达式
        Matcher m = p.matcher(phone);
        return m.matches();
    }
}
