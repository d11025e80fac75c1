/*
 * Stand-in for the native G.726 audio encoder (not served): starting it needs nothing here.
 */
package com.encoder.util;

import android.content.Context;

public class EncG726 {

    public static int g705_encode(Context context) {
        return 0;
    }
}
