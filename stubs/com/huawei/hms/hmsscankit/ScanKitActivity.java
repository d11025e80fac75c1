/*
 * Stand-in for the scan kit's scan screen (com.huawei.hms.hmsscankit): with no camera, it asks for
 * a picture of the code (any image picker), decodes it with the served zxing core and finishes
 * with the text as an HmsScan under ScanUtil.RESULT; a picture without a code, or none, cancels.
 */
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.huawei.hms.ml.scan.HmsScan;

import java.io.InputStream;

public class ScanKitActivity extends Activity {

    static final String SCAN_TYPES = "scan_types";
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        startActivityForResult(pick, PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String text = resultCode == RESULT_OK && data != null && data.getData() != null ? decode(data.getData()) : null;
        if (text == null) {
            setResult(RESULT_CANCELED);
        } else {
            // Every result is given QRCODE_SCAN_TYPE, whatever format zxing read, and the types
            // passed under SCAN_TYPES are never read; the kit's scan screen looks only for the
            // asked types and reports the type it found.
            setResult(RESULT_OK, new Intent().putExtra(ScanUtil.RESULT, new HmsScan(text, HmsScan.QRCODE_SCAN_TYPE)));
        }
        finish();
    }

    /** The text of the code in the picture, or null. */
    private String decode(Uri picture) {
        try (InputStream in = getContentResolver().openInputStream(picture)) {
            return decode(BitmapFactory.decodeStream(in));
        } catch (Exception e) {
            return null;
        }
    }

    /** The text of the code in the bitmap, or null. */
    private static String decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (Exception e) {
            return null;
        }
    }
}
