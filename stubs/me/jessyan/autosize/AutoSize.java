/*
 * Stand-in for the AndroidAutoSize screen-adaptation library (not served by any registry).
 * The library scales each activity's density to a design width that the manifest declares as
 * meta-data "design_width_in_dp"; this app declares none, so there is nothing to scale and the
 * platform's own density stays.
 */
package me.jessyan.autosize;

import android.content.Context;

public final class AutoSize {

    private AutoSize() {
    }

    public static void initCompatMultiProcess(Context context) {
    }
}
