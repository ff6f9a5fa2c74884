package cn.soldalix.architecture.brushface.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;

/**
 * One camera preview frame (NV21) in which a face was found, with the face's rectangle. The frame
 * is copied, since the camera reuses its preview buffer.
 */
public class FaceFrame {
    private final byte[] data;
    private final int width;
    private final int height;
    private final Rect faceRect;

    public FaceFrame(byte[] data, int width, int height, Rect faceRect) {
        this.data = data.clone();
        this.width = width;
        this.height = height;
        this.faceRect = new Rect(faceRect);
    }

    /**
     * The face cut out of the frame, scaled so that its longer side is maxSize pixels (a smaller
     * face is not enlarged). Null when the frame cannot be decoded.
     */
    public Bitmap toBitmap(int maxSize) {
        Rect crop = new Rect(faceRect);
        if (!crop.intersect(0, 0, width, height)) {
            crop.set(0, 0, width, height);
        }
        YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!image.compressToJpeg(crop, 100, out)) {
            return null;
        }
        byte[] jpeg = out.toByteArray();
        Bitmap face = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (face == null) {
            return null;
        }
        int longer = Math.max(face.getWidth(), face.getHeight());
        if (longer <= maxSize) {
            return face;
        }
        float scale = (float) maxSize / longer;
        Bitmap scaled = Bitmap.createScaledBitmap(face, Math.max(1, Math.round(face.getWidth() * scale)),
                Math.max(1, Math.round(face.getHeight() * scale)), true);
        if (scaled != face) {
            face.recycle();
        }
        return scaled;
    }
}
