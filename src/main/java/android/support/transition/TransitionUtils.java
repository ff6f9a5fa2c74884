package android.support.transition;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Helpers for combining animators and for taking bitmap snapshots of views.
 */
class TransitionUtils {

    /**
     * Returns an animator that plays both given animators together. When one of them is null the
     * other one is returned.
     */
    static Animator mergeAnimators(Animator animator1, Animator animator2) {
        if (animator1 == null) {
            return animator2;
        } else if (animator2 == null) {
            return animator1;
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animator1, animator2);
        return set;
    }

    /**
     * Captures the drawing of <code>view</code> onto a bitmap, scaled down so that it holds at
     * most 1048576 pixels.
     *
     * @param view The view to draw into a bitmap.
     * @param matrix The matrix to apply to the view prior to drawing into the bitmap.
     * @param bounds The bounds of the transformed view.
     * @return A bitmap of the view with the transformations applied, or null when the bounds are empty.
     */
    private static Bitmap createViewBitmap(View view, Matrix matrix, RectF bounds) {
        int width = Math.round(bounds.width());
        int height = Math.round(bounds.height());

        Bitmap bitmap = null;
        if (width > 0 && height > 0) {
            // The cap keeps the bitmap at or under 1048576 pixels. For 2048 by 1024 bounds the
            // scale is 1048576 / 2097152 = 0.5, so the bitmap is 1024 by 512. Smaller views keep a
            // scale of 1.
            float scale = Math.min(1, 1048576f / (width * height));
            // The compound assignment truncates the scaled size toward zero when storing it back
            // into the int.
            width *= scale;
            height *= scale;
            // The translation comes before the scale so that the shifted origin is scaled along
            // with the content. Reversing the order would leave the offset unscaled.
            matrix.postTranslate(-bounds.left, -bounds.top);
            matrix.postScale(scale, scale);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.concat(matrix);
            view.draw(canvas);
        }

        return bitmap;
    }

    /**
     * Creates an {@link ImageView} showing a snapshot of <code>view</code>, measured and laid out
     * at the position the view has within <code>platformParent</code>.
     */
    static View copyViewImage(ViewGroup platformParent, View view, View parent) {
        Matrix matrix;
        Matrix parentMatrix = new Matrix();
        parentMatrix.setTranslate(-parent.getScrollX(), -parent.getScrollY());
        ViewUtils.transformMatrixToGlobal(view, parentMatrix);
        ViewUtils.transformMatrixToLocal(platformParent, parentMatrix);
        matrix = parentMatrix;

        RectF bounds = new RectF(0, 0, view.getWidth(), view.getHeight());
        // After mapping, bounds hold the view's rectangle under the combined matrix, and the copy
        // is placed there.
        matrix.mapRect(bounds);
        int left = Math.round(bounds.left);
        int top = Math.round(bounds.top);
        int right = Math.round(bounds.right);
        int bottom = Math.round(bounds.bottom);

        ImageView copy = new ImageView(view.getContext());
        copy.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Bitmap bitmap = createViewBitmap(view, matrix, bounds);

        // When the bounds are empty there is no bitmap. The ImageView is still measured and laid
        // out, just without an image.
        if (bitmap != null) {
            copy.setImageBitmap(bitmap);
        }

        // EXACTLY specs pin the copy to the rounded bounds, so the measured size matches the
        // rectangle passed to layout.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(right - left, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(bottom - top, View.MeasureSpec.EXACTLY);
        copy.measure(widthSpec, heightSpec);
        copy.layout(left, top, right, bottom);

        return copy;
    }
}
