/*
 * Keeps the last path given and the scale set by setHeightScale. onMeasure reads the scale on each
 * layout pass, which setHeightScale asks for.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.soldalix.groups.utils.ImageLoader;

/**
 * 列表里用的图片：高度 = 宽度 x heightScale；setImageUri 给的本地路径与当前相同时不重新加载。
 */
public class AdapterOptimizedImageView extends ImageView {

    private float heightScale;
    private String imageUri;

    public AdapterOptimizedImageView(Context context) {
        super(context);
    }

    public AdapterOptimizedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdapterOptimizedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** 0 或负数：按布局的高度 */
    public void setHeightScale(float heightScale) {
        this.heightScale = heightScale;
        requestLayout();
    }

    public void setImageUri(String path) {
        // Only an equal non-null path returns early; null always clears the image.
        if (path != null && path.equals(imageUri)) {
            return;
        }
        imageUri = path;
        // Cleared before loading, so a reused row does not show its old picture while the new one
        // loads.
        setImageDrawable(null);
        if (path != null) {
            ImageLoader.loadLocalImage(getContext(), path, this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (heightScale > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // For example, a width of 400 at scale 0.75 gives an exact height of 300; the cast
            // drops any fraction.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (width * heightScale), MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
