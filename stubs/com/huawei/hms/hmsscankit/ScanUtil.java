/*
 * Stand-in for the scan kit's entry point (com.huawei.hms.hmsscankit.ScanUtil, not served by any
 * registry reached here). The camera can't be had: startScan opens ScanKitActivity, which reads
 * the code from a picture instead and returns it under RESULT as the kit's scan screen does.
 */
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

public class ScanUtil {

    /** The extra of the scan screen's result holding the HmsScan. */
    public static final String RESULT = "SCAN_RESULT";

    public static int startScan(Activity activity, int requestCode, HmsScanAnalyzerOptions options) {
        Intent intent = new Intent(activity, ScanKitActivity.class);
        intent.putExtra(ScanKitActivity.SCAN_TYPES, options.scanTypes);
        activity.startActivityForResult(intent, requestCode);
        return 0;
    }
}
