/*
 * Stand-in for the EspTouch library's ByteUtil (com.espressif.iot.esptouch.util): text to the
 * bytes the task sends.
 */
package com.espressif.iot.esptouch.util;

import java.nio.charset.StandardCharsets;

public class ByteUtil {

    /** The UTF-8 bytes of the text; none for null. */
    public static byte[] getBytesByString(String string) {
        return string == null ? new byte[0] : string.getBytes(StandardCharsets.UTF_8);
    }
}
