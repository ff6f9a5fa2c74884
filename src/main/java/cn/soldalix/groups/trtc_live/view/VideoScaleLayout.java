/*
 * Frame layout that, in its default mode, forces its measured height to nine sixteenths of the
 * width it is given; any other mode measures with the parent's height spec unchanged.
 */
package cn.soldalix.groups.trtc_live.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class VideoScaleLayout extends FrameLayout {
    /**
     * Read only in onMeasure, so a change shows at the next measure pass.
     */
    public int measureMode = 0;//0：高度为宽度9/16，其他：使用传入的高度

    public VideoScaleLayout(@NonNull Context context) {
        this(context, null);
    }

    public VideoScaleLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoScaleLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //强制高度为宽度9/16
        int forceHeightMeasureSpec;
        if (measureMode == 0) {
            // Division comes before multiplication in ints: width 1920 gives 120*9 = 1080, but
            // width 1080 gives 67*9 = 603. EXACTLY makes the children measure against that height.
            forceHeightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec)/16*9, MeasureSpec.EXACTLY);
        }else {
            forceHeightMeasureSpec = heightMeasureSpec;
        }

        super.onMeasure(widthMeasureSpec, forceHeightMeasureSpec);
    }

    public void setMeasureMode(int measureMode) {
        this.measureMode = measureMode;
    }
}
