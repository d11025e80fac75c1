/*
 * Turns an Android bitmap, a luminance byte array or a byte buffer into a luminance bitmap and
 * runs a detect-then-decode cascade over four format groups (QR, DM, BC, BU) split out of the
 * requested scan type. decodeBytes returns at most one result: it tries QR before detection, then
 * runs a detector and picks decoders from the first detection's angle or label. decodeAllBytes
 * decodes every detection separately and collects each result that has text. Both methods write
 * the static ScanConfig.fullScan flag and may swap the width and height held in the ScanParams.
 * The static flags alternateMode and useDetectedType then decide which branches run.
 */
package com.huawei.hms.scankit;

import android.graphics.Bitmap;

import com.huawei.hms.scankit.core.base.BarcodeFormat;
import com.huawei.hms.scankit.core.base.BinaryBitmap;
import com.huawei.hms.scankit.core.base.DecodeResult;
import com.huawei.hms.scankit.core.base.LuminanceSource;
import com.huawei.hms.scankit.core.base.RgbLuminanceConverter;
import com.huawei.hms.scankit.core.base.ScanNotFoundException;
import com.huawei.hms.scankit.core.detector.DetectionResult;
import com.huawei.hms.scankit.config.BarcodeTypeLists;
import com.huawei.hms.scankit.config.ScanConfig;
import com.huawei.hms.scankit.util.Logger2;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class MultiCodeDecoder {
    /**
     * Overwrites the caller's width and height with the bitmap's size, then reads ARGB pixels row
     * by row with a stride equal to the width. These are converted to a luminance plane for the
     * single-result path.
     */
    public static DecodeResult[] decodeBitmap(Bitmap bitmap, ScanParams result) {
        result.width = bitmap.getWidth();
        result.height = bitmap.getHeight();
        int[] pixels = new int[result.width * result.height];
        bitmap.getPixels(pixels, 0, result.width, 0, 0, result.width, result.height);
        RgbLuminanceConverter converter = new RgbLuminanceConverter(result.width, result.height, pixels);
        return decodeBytes(converter.getLuminance(), result);
    }
    /**
     * Same pixel extraction as decodeBitmap, but it hands the luminance plane to the path that
     * collects every decoded code.
     */
    public static DecodeResult[] decodeAllBitmap(Bitmap bitmap, ScanParams result) {
        result.width = bitmap.getWidth();
        result.height = bitmap.getHeight();
        int[] pixels = new int[result.width * result.height];
        bitmap.getPixels(pixels, 0, result.width, 0, 0, result.width, result.height);
        RgbLuminanceConverter converter = new RgbLuminanceConverter(result.width, result.height, pixels);
        return decodeAllBytes(converter.getLuminance(), result);
    }

    /**
     * Expects data to hold at least width*height bytes, which both callers check first. When
     * rotating, it also swaps width and height inside the ScanParams, so later code in the same
     * call sees the rotated size.
     */
    private static BinaryBitmap buildBinaryBitmap(byte[] data, ScanParams result) {
        BinaryBitmap bitmap;
        int width = result.width;
        int height = result.height;
        if (result.needRotate) {
            // rotate the luminance plane 90 degrees clockwise
            byte[] data2 = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Worked example with width 4 and height 3: the pixel at x=1, y=0 (index 1)
                    // lands at 1*3+3-0-1 = 5. That is row 1, column 2 of the new 3-wide plane, so
                    // the top source row becomes the rightmost column.
                    data2[x * height + height - y - 1] = data[x + y * width];
                }
            }
            result.width = height;
            result.height = width;
            bitmap = new LuminanceSource(data2,height,width,0,0,height,width,false);
        } else {
            bitmap = new LuminanceSource(data,width,height,0,0,width,height,false);
        }
        return  bitmap;
    }
    /**
     * Returns an empty array or a one-element array. IllegalArgumentException,
     * UnsupportedOperationException and ScanNotFoundException are all swallowed and end as an
     * empty array.
     */
    public static DecodeResult[] decodeBytes(byte[] data, ScanParams result) {
        Logger2.info("DecodeMultiCodes", "new project");
        DecodeResult itemResult = null;
        // ScanConfig.fullScan is static, so this setting also stays in force for later calls until
        // it is written again.
        ScanConfig.fullScan = result.fullScan;
        try {
            // Each side must be at least 30 pixels. For example, a 20x100 frame throws here, the
            // catch below absorbs it, and the caller gets an empty array.
            if (result.width < 30 ||
                    result.height < 30) {
                throw new IllegalArgumentException("widhtOrHeight is Illeagle");
            }
            // The four groups are read by position; an empty group turns off the matching decoder
            // in every branch below.
            List<List<BarcodeFormat>> typeList = BarcodeTypeLists.groupFormats(result.scanType);
            List<BarcodeFormat> QRFLAG = typeList.get(0);
            List<BarcodeFormat> DMFLAG = typeList.get(1);
            List<BarcodeFormat> BCFLAG = typeList.get(2);
            List<BarcodeFormat> BUFLAG = typeList.get(3);
            if (null == data || data.length < result.width * result.height) {
                return new DecodeResult[0];
            }
            BinaryBitmap bitmap = buildBinaryBitmap(data,result);

            ScanDecoder multiDecoder = new ScanDecoder(bitmap);
            if (QRFLAG.size() > 0) {
                itemResult = multiDecoder.decodeQr(QRFLAG, null);
            }
            // A complete QR result ends the scan at once, without any detection.
            if (itemResult != null && itemResult.isComplete()) {
                return new DecodeResult[]{itemResult};
            }
            // Outside full-scan mode, a retry is made only when the first QR pass produced no
            // text.
            if (!ScanConfig.fullScan &&
                    (itemResult == null || itemResult.getText() == null)) {
                itemResult = multiDecoder.decodeQrRetry(QRFLAG);
                if (itemResult != null && itemResult.isComplete()) {
                    return new DecodeResult[]{itemResult};
                }
            }
            List<DetectionResult> retList = new ArrayList<>();
            // Detection runs only while there is still no text. A result with text that is not
            // complete leaves retList empty, skips every later decoder and is returned at the end.
            if (itemResult == null || itemResult.getText() == null) {
                retList = multiDecoder.detect(0);
            }

            boolean isQrcode = false;
            boolean is1d = false;
            if (retList.size() > 0) {
                DetectionResult detectionResult = retList.get(0);
                // Angles of -1 and -2 set is1d and send the image to the QR and BU decoders. Any
                // other angle sets isQrcode and sends it to BC and DM. For example, an angle of
                // 30.0 gives isQrcode true and is1d false.
                isQrcode = detectionResult.getAngle() != -1.0f &&
                        detectionResult.getAngle() !=  -2.0f ? true : false;
                is1d = detectionResult.getAngle() ==  -1.0f ||
                        detectionResult.getAngle() ==  -2.0f ? true : false;
                // With useDetectedType set, the label replaces the angle test: 1.0 means isQrcode
                // and 2.0 means is1d. Any other label clears both flags, so no decoder runs for
                // this detection.
                if (ScanConfig.useDetectedType) {
                    isQrcode = detectionResult.getLabel() == 1.0f;
                    is1d = detectionResult.getLabel() == 2.0f;
                }
                multiDecoder.applyDetection(detectionResult);
                if (is1d && QRFLAG.size() > 0) {
                    itemResult = multiDecoder.decodeQr(QRFLAG, detectionResult);
                }
                if (itemResult != null && itemResult.isComplete()) {
                    return new DecodeResult[]{itemResult};
                }
                // A QR result with raw data but no text throws ScanNotFoundException. That throw
                // is caught below and returns an empty array instead of falling through to the BC,
                // DM or BU decoders.
                if (itemResult != null) {
                    if ((itemResult.getText() == null) && itemResult.getRawData().length > 0) {
                        if (itemResult.getFormat() == BarcodeFormat.QR_CODE) {
                            throw ScanNotFoundException.getInstance();
                        }
                    }
                }

                // The later decoders run in the order BC, DM, BU, and each one runs only if the
                // decoders before it left no text.
                if ((itemResult == null || itemResult.getText() == null) &&
                        (isQrcode && BCFLAG.size() > 0)) {
                    itemResult = multiDecoder.decodeBc(BCFLAG, detectionResult);
                }
                if ((itemResult == null || itemResult.getText() == null) &&
                        (isQrcode && DMFLAG.size() > 0)) {
                    itemResult = multiDecoder.decodeDm(DMFLAG, detectionResult);
                }
                if ((itemResult == null || itemResult.getText() == null) &&
                        (is1d
                                && BUFLAG.size() > 0)) {
                    itemResult = multiDecoder.decodeBu(BUFLAG, detectionResult);
                }
            } else {
                // With no detection, the fallback runs when full scan is on, or alternate mode is
                // off, or detected types are used. Within it, DM also needs alternate mode off or
                // full scan on.
                if (ScanConfig.fullScan || (!ScanConfig.alternateMode || ScanConfig.useDetectedType)) {
                    if (itemResult == null || itemResult.getText() == null) {
                        if (BCFLAG.size() > 0) {
                            itemResult = multiDecoder.decodeBc(BCFLAG, null);
                        }
                    }
                    if (itemResult == null || itemResult.getText() == null) {
                        if (DMFLAG.size() > 0 &&
                                (!ScanConfig.alternateMode || ScanConfig.fullScan)) {
                            itemResult = multiDecoder.decodeDm(DMFLAG, null);
                        }
                    }
                    if (itemResult == null || itemResult.getText() == null) {
                        if (BUFLAG.size() > 0) {
                            itemResult = multiDecoder.decodeBu(BUFLAG, null);
                        }
                    }
                }
            }
            // codes were detected but none decoded: report only the rotate value
            if (itemResult == null) {
                // This rotate-only result is returned directly, so it skips the text check at the
                // end of the method.
                if (retList.size() > 0) {
                    float roate = multiDecoder.getRotate();
                    itemResult = new DecodeResult(1.0f);
                    itemResult.setRotate(roate);
                    return new DecodeResult[]{itemResult};
                }
            }
        } catch (ScanNotFoundException e) {
        } catch (IllegalArgumentException e) {
        } catch (UnsupportedOperationException e) {
        }
        // A result that is still without text at this point, including an incomplete one, becomes
        // an empty array.
        if ((itemResult == null) || (itemResult.getText() == null)) {
            return new DecodeResult[0];
        }
        return new DecodeResult[]{itemResult};
    }
    /**
     * May return several results, one per detection that decoded to text.
     */
    public static DecodeResult[] decodeAllBytes(byte[] data, ScanParams result) {
        DecodeResult itemResult = null;
        List<DecodeResult> results = new ArrayList<>();
        ScanConfig.fullScan = result.fullScan;
        try {
            if (result.width < 30 ||
                    result.height < 30) {
                throw new IllegalArgumentException("widhtOrHeight is Illeagle");
            }
            List<List<BarcodeFormat>> typeList = BarcodeTypeLists.groupFormats(result.scanType);
            List<BarcodeFormat> QRFLAG = typeList.get(0);
            List<BarcodeFormat> DMFLAG = typeList.get(1);
            List<BarcodeFormat> BCFLAG = typeList.get(2);
            List<BarcodeFormat> BUFLAG = typeList.get(3);
            if (null == data || data.length < result.width * result.height) {
                return new DecodeResult[0];
            }
            BinaryBitmap bitmap = buildBinaryBitmap(data, result);
            ScanDecoder multiDecoder = new ScanDecoder(bitmap);
                // One decoder instance is reused for every detection, so its state is reset at the
                // start of each loop pass.
                List<DetectionResult> retList = multiDecoder.detect(1);
                if (retList.size() > 0) {
                    for(int i =0;i < retList.size();i++) {
                        multiDecoder.state.reset();
                        boolean isQrcode = false;
                        boolean is1d = false;
                        DetectionResult detectionResult = retList.get(i);
                        // Here only an angle of -1 counts as is1d, so an angle of -2 is routed to
                        // BC and DM, unlike in decodeBytes.
                        isQrcode = detectionResult.getAngle() != -1.0f ? true : false;
                        is1d = detectionResult.getAngle() == -1.0f ? true : false;
                        if (ScanConfig.useDetectedType) {
                            isQrcode = detectionResult.getLabel() == 1.0f;
                            is1d = detectionResult.getLabel() == 2.0f;
                        }
                        multiDecoder.applyDetection(detectionResult);
                        // Clearing the result here stops a previous detection's result from being
                        // added again when no decoder runs for this detection.
                        itemResult = null;
                        if (is1d && QRFLAG.size() > 0) {
                            itemResult = multiDecoder.decodeQrMulti(QRFLAG, detectionResult);
                        }
                        if ((itemResult == null || itemResult.getText() == null) &&
                                (isQrcode && BCFLAG.size() > 0)) {
                            itemResult = multiDecoder.decodeBc(BCFLAG, detectionResult);
                        }
                        if ((itemResult == null || itemResult.getText() == null) &&
                                (isQrcode && DMFLAG.size() > 0)) {
                            itemResult = multiDecoder.decodeDm(DMFLAG, detectionResult);
                        }
                        if ((itemResult == null || itemResult.getText() == null) &&
                                (is1d && BUFLAG.size() > 0)) {
                            itemResult = multiDecoder.decodeBu(BUFLAG, detectionResult);
                        }
                        if (itemResult != null && itemResult.getText() != null) {
                            results.add(itemResult);
                        }
                    }
                } else {
                    // Without detections, one cascade runs (QR, then BC, DM, BU), so at most one
                    // result is added. Unlike decodeBytes, useDetectedType plays no part in this
                    // condition.
                    if (ScanConfig.fullScan || !ScanConfig.alternateMode) {
                        if (QRFLAG.size() > 0) {
                            itemResult = multiDecoder.decodeQrMulti(QRFLAG, null);
                        }
                        if (itemResult == null || itemResult.getText() == null) {
                            if (BCFLAG.size() > 0) {
                                itemResult = multiDecoder.decodeBc(BCFLAG, null);
                            }
                        }
                        if (itemResult == null || itemResult.getText() == null) {
                            if (DMFLAG.size() > 0 &&
                                    (!ScanConfig.alternateMode || ScanConfig.fullScan)) {
                                itemResult = multiDecoder.decodeDm(DMFLAG, null);
                            }
                        }
                        if (itemResult == null || itemResult.getText() == null) {
                            if (BUFLAG.size() > 0) {
                                itemResult = multiDecoder.decodeBu(BUFLAG, null);
                            }
                        }
                        if (itemResult != null && itemResult.getText() != null) {
                            results.add(itemResult);
                        }
                    }
                }
            } catch (IllegalArgumentException e) {
        } catch (UnsupportedOperationException e) {
        }
        // An empty list, whether from swallowed exceptions or from nothing decoding, is returned
        // as an empty array.
        if (results.size() == 0) {
            return new DecodeResult[0];
        }
        return results.toArray(new DecodeResult[0]);
    }

    /**
     * Buffers go to the all-codes path, so the ScanParams width and height must already describe
     * the buffer's contents.
     */
    public static DecodeResult[] decodeBuffer(ByteBuffer data, ScanParams result) {
        // The bytes between position and limit are copied out, so direct and sliced buffers
        // decode the caller's pixels; the caller's position is left as it was.
        byte[] bytes = new byte[data.remaining()];
        data.duplicate().get(bytes);
        return decodeAllBytes(bytes,result);
    }
    /**
     * The flag is static and process-wide. With no detection and neither full scan nor detected
     * types enabled, turning it on skips every fallback decoder in decodeBytes.
     */
    public static void setAlternateMode(boolean enable) {
        ScanConfig.alternateMode = enable;
    }
}
