package com.huawei.hwdetectrepair.start;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;

/**
 * Host part: what is held in front of the camera. A text becomes a QR code picture (ZXing), or a
 * picture file is loaded; the scan kit's camera stand-in (RemoteView.showFrame) then sees it.
 */
public final class CameraFrames {
    private static final int SIZE = 300;

    private CameraFrames() {
    }

    /**
     * A QR code picture of the text.
     *
     * @param text what the code holds
     * @return the picture
     * @throws WriterException when the text does not fit a code
     */
    public static Bitmap qrCode(String text) throws WriterException {
        // Throws WriterException when the text is too long for any QR version.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
        int[] pixels = new int[SIZE * SIZE];
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                // BitMatrix is indexed column first while the pixel array is row-major, so module
                // (x, y) goes to index y * 300 + x.
                pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // The code is always 300 by 300 pixels, whatever the length of the text.
        return Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888);
    }

    /**
     * A picture file.
     *
     * @param file PNG or JPEG file
     * @return the picture, or null when the file is not one
     */
    public static Bitmap picture(File file) {
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }
}
