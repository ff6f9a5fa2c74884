/*
 * Encodes text into a ZXing bit matrix, paints it into an ARGB bitmap with the two given colours,
 * and can draw a scaled logo over the centre. Optional hints are added only when their text is
 * non-empty. Bad input ends in null rather than an exception.
 */
package com.chinamobile.mcloud.sdk.common.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * QR codes (ZXing) for the SDK's invitations.
 */
public class CloudSdkZxingUtil {

    private CloudSdkZxingUtil() {
    }

    /**
     * A QR code of the content, width × height pixels, with the logo (when given) in its middle,
     * logoPercent of the code's width wide. characterSet, errorCorrection ("L", "M", "Q", "H") and
     * margin (in modules) may be empty for the defaults. Null when the content is empty or cannot
     * be encoded.
     */
    public static Bitmap createLogoQRCodeBitmap(String content, int width, int height, String characterSet,
                                                String errorCorrection, String margin, int colorBlack,
                                                int colorWhite, Bitmap logoBitmap, float logoPercent) {
        if (TextUtils.isEmpty(content) || width <= 0 || height <= 0) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            if (!TextUtils.isEmpty(characterSet)) {
                hints.put(EncodeHintType.CHARACTER_SET, characterSet);
            }
            if (!TextUtils.isEmpty(errorCorrection)) {
                // An unknown level name makes valueOf throw IllegalArgumentException, which is
                // caught below.
                hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.valueOf(errorCorrection));
            }
            if (!TextUtils.isEmpty(margin)) {
                // A non-numeric margin throws NumberFormatException, a subclass of
                // IllegalArgumentException, so it also yields null.
                hints.put(EncodeHintType.MARGIN, Integer.parseInt(margin));
            }
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // The array is row-major: the pixel at column x of row y sits at y × width +
                    // x.
                    pixels[y * width + x] = matrix.get(x, y) ? colorBlack : colorWhite;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            if (logoBitmap != null) {
                bitmap = addLogo(bitmap, logoBitmap, logoPercent);
            }
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }

    private static Bitmap addLogo(Bitmap src, Bitmap logo, float logoPercent) {
        // Values outside (0, 1] fall back to a fifth of the code's width.
        if (logoPercent <= 0 || logoPercent > 1) {
            logoPercent = 0.2f;
        }
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();
        if (logoWidth == 0 || logoHeight == 0) {
            return src;
        }
        // Example: a 300 px code, logoPercent 0.2 and a 100 px logo give scale 0.6, so the logo is
        // drawn 60 px wide.
        float scale = srcWidth * logoPercent / logoWidth;
        Bitmap result = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);
        // Scaling about the centre, then drawing the logo centred at its own size, keeps the
        // scaled logo centred on the code; its height scales by the same factor, so its shape is
        // kept.
        canvas.scale(scale, scale, srcWidth / 2f, srcHeight / 2f);
        canvas.drawBitmap(logo, (srcWidth - logoWidth) / 2f, (srcHeight - logoHeight) / 2f, null);
        return result;
    }
}
