/*
 * A FrameLayout whose height always follows its measured width at a 32:67 ratio, so a banner keeps
 * its proportions on any screen width.
 */
package cn.soldalix.oem.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 自动根据宽度自适应比例. 用于根据屏幕自适应调整高度
 */

public class BannerScanleLayout extends FrameLayout {

    public BannerScanleLayout(@NonNull Context context) {
        this(context, null);
    }

    public BannerScanleLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerScanleLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the size is read; the width spec, mode included, passes through unchanged.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is forced to width * 32 / 67, whatever height the parent offers. The division
        // happens last, so 1080 px gives 34560 / 67 = 515.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(width * 32 / 67, MeasureSpec.EXACTLY));
    }
}
