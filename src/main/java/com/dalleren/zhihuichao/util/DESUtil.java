/*
 * Hashes a string to a lowercase hex MD5 digest of its UTF-8 bytes.
 */
package com.dalleren.zhihuichao.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密工具类
 */
public class DESUtil {

    /**
     * 字符串（UTF-8）的 MD5 摘要，32 位小写十六进制；密码以这种形式提交给服务器
     */
    public static String getMD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xFF stops negative bytes from sign-extending, and %02x pads each
                // byte to two digits, so byte -1 gives "ff" and 10 gives "0a"; 16 bytes make 32
                // characters.
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required algorithm on Java platforms, so this case is turned into an
            // unchecked exception rather than declared.
            throw new IllegalStateException(e);
        }
    }
}
