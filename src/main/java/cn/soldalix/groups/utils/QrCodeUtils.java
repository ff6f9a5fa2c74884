/*
 * Turns text into a square black-and-white QR bitmap whose side is set in dp. ZXing encodes the
 * text into a bit matrix, and the matrix is copied pixel by pixel into an ARGB bitmap. Empty text
 * or a failed encoding gives null.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * 把文字做成二维码图片。
 */
public final class QrCodeUtils {

    private static final String TAG = "QrCodeUtils";
    /** 二维码的边长（dp） */
    private static final int SIZE_DP = 240;

    private QrCodeUtils() {
    }

    /** 黑白二维码（UTF-8，四周留一格白边）；内容为空或编不出来时为 null */
    public static Bitmap createQrCode(Context context, String content) {
        if (StringUtils.isEmpty(content)) {
            return null;
        }
        // Converts 240 dp to pixels, so at density 2.0 the requested side is 480 px.
        int size = Math.round(SIZE_DP * context.getResources().getDisplayMetrics().density);
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // The white border around the code is one module wide.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException | IllegalArgumentException e) {
            LogUtils.error(TAG, "encode qr code", e);
            return null;
        }
        // The bitmap takes the size of the returned matrix, not the size that was requested.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Pixels are stored row by row, so pixel (x, y) sits at y * width + x, which matches
            // the stride passed to setPixels.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
