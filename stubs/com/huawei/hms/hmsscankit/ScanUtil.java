package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the scan kit's still-image decoder: hands the bitmap's pixels on to ZXing
 * (com.google.zxing:core), which finds and decodes the code.
 */
public class ScanUtil {
    private static final HmsScan[] NONE = new HmsScan[0];

    private ScanUtil() {
    }

    /**
     * The codes found in the bitmap: one, or none.
     */
    public static HmsScan[] decodeWithBitmap(Activity activity, Bitmap bitmap, HmsScanAnalyzerOptions options) {
        if (bitmap == null) {
            return NONE;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (options != null && options.isPhotoMode()) {
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        }
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            return new HmsScan[] {new HmsScan(result.getText())};
        } catch (NotFoundException e) {
            return NONE;
        }
    }
}
