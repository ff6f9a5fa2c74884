/*
 * Measures an image view so its height follows its width by a set ratio, optionally divided by a
 * width scale, and is capped by maxHeight and any AT_MOST limit. Without a positive width and a
 * positive heightScale, it measures like RoundImageView.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class ScaleFixedImageView extends RoundImageView {

    /**
     * Starts at 0 and is applied as a cap in every case except a positive exact height. So
     * setMaxHeight must be given a positive value for the ratio height to show.
     */
    private int maxHeight;
    private float heightScale;
    private float widthScale = -1;
    protected int mode = 0;

    public ScaleFixedImageView(Context context) {
        super(context);
    }

    @SuppressWarnings("unused")
    public ScaleFixedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (mWidth > 0 && heightScale > 0) {
            int mHeight;
            // Example: width 300 with heightScale 0.5 gives 150. With a nonzero mode and
            // widthScale 2 it gives 300 / 2 * 0.5 = 75. widthScale starts at -1, so setting mode
            // alone does not switch formulas.
            if (mode == 0 || widthScale <= 0) {
                mHeight = (int) (mWidth * heightScale);
            } else {
                mHeight = (int) (mWidth / widthScale * heightScale);
            }
            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            switch (heightSpecMode) {
                case MeasureSpec.EXACTLY:
                    int exactHeight = MeasureSpec.getSize(heightMeasureSpec);
                    // A positive exact height wins outright. An exact 0 is treated like an
                    // unbounded spec.
                    if (exactHeight > 0) {
                        setMeasuredDimension(mWidth, exactHeight);
                        return;
                    }
                    mHeight = Math.min(mHeight, maxHeight);
                    break;
                case MeasureSpec.AT_MOST:
                    mHeight = Math.min(mHeight, MeasureSpec.getSize(heightMeasureSpec));
                    mHeight = Math.min(mHeight, maxHeight);
                    break;
                default:
                    mHeight = Math.min(mHeight, maxHeight);
                    break;
            }
            setMeasuredDimension(mWidth, mHeight);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void setHeightScale(float scale) {
        this.heightScale = scale;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setWidthScale(float widthScale) {
        this.widthScale = widthScale;
    }
}
