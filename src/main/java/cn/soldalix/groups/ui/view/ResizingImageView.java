/*
 * Measures an image view so it keeps the aspect ratio of a declared source size, or of the
 * drawable's intrinsic size when no source size is set, while fitting inside stored max width and
 * height limits. setSourceSize and the overridden max setters fill fields that onMeasure reads
 * after the parent's pass. The result then replaces the parent's measurement.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class ResizingImageView extends RoundImageView {

    private int maxWidth;

    private int maxHeight;

    private int srcWidth;

    private int srcHeight;

    private float aspectRatio;

    public ResizingImageView(Context context) {
        super(context);
    }

    @SuppressWarnings("unused")
    public ResizingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only a positive width and height update aspectRatio. Otherwise the previous ratio stays, and
     * onMeasure falls back to the drawable's intrinsic size.
     */
    public void setSourceSize(int width, int height) {
        srcWidth = width;
        srcHeight = height;
        if (srcWidth > 0 && srcHeight > 0) {
            aspectRatio = srcWidth / (float) srcHeight;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        // figure out if we need to restrict the width or the height (or both)
        int restrictedWidth = maxWidth;
        int restrictedHeight = maxHeight;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (widthMode == MeasureSpec.AT_MOST) {
            restrictedWidth = Math.min(MeasureSpec.getSize(widthMeasureSpec), maxWidth);
        }
        if (heightMode == MeasureSpec.AT_MOST) {
            restrictedHeight = Math.min(MeasureSpec.getSize(heightMeasureSpec), maxHeight);
        }

        float ratio;
        int dw;
        int dh;
        if (srcWidth > 0 && srcHeight > 0) {
            dw = srcWidth;
            ratio = aspectRatio;
        } else {
            dw = drawable.getIntrinsicWidth();
            dh = drawable.getIntrinsicHeight();
            ratio = dw / (float) dh;
        }
        // Width is clamped first, then height is derived from it, then width is derived again from
        // the clamped height so both keep the ratio. Example: ratio 2, caps 300x300, source width
        // 400 gives dw 300, dh 150, dw 300.
        dw = Math.min(Math.max(dw, getSuggestedMinimumWidth()), restrictedWidth);
        dh = Math.min(Math.max((int) (dw / ratio), getSuggestedMinimumHeight()), restrictedHeight);
        dw = (int) (dh * ratio);
        // A minimum height can push width past its cap. Example: ratio 2 and min height 200 give
        // dh 200 and dw 400 > 300, so dh becomes 150 and dw 300, and the width cap wins over the
        // minimum height.
        if (dw > restrictedWidth) {
            dh = (int) (restrictedWidth / ratio);
            dw = restrictedWidth;
        }
        setMeasuredDimension(dw, dh);
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        super.setMaxHeight(maxHeight);
        this.maxHeight = maxHeight;
    }

    @Override
    public void setMaxWidth(int maxWidth) {
        super.setMaxWidth(maxWidth);
        this.maxWidth = maxWidth;
    }
}
