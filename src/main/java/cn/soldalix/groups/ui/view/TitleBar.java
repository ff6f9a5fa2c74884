package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * 标题栏: 其中的按钮和标题由布局给出; 标题栏自己管理一个小的加载圈和背景色.
 */
public class TitleBar extends RelativeLayout {

    private ProgressBar progressBar;

    /** Background colour set through setColorTransparent; null while the layout's own is used. */
    private Integer backgroundColor;

    private Drawable originalBackground;

    public TitleBar(Context context) {
        super(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The loading circle at the right end of the bar, made on first call and hidden until
     * setProgressBarVisible(true).
     */
    public ProgressBar getProgressBars() {
        if (progressBar == null) {
            progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
            progressBar.setIndeterminate(true);
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                    getResources().getDisplayMetrics());
            LayoutParams lp = new LayoutParams(size, size);
            lp.addRule(CENTER_VERTICAL);
            lp.addRule(ALIGN_PARENT_RIGHT);
            lp.rightMargin = size * 3;
            progressBar.setVisibility(View.GONE);
            addView(progressBar, lp);
        }
        return progressBar;
    }

    public void setProgressBarVisible(boolean visible) {
        getProgressBars().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaces the background with the given colour (the home screen passes a transparent one so
     * the content shows through).
     */
    public void setColorTransparent(int color) {
        if (backgroundColor == null) {
            originalBackground = getBackground();
        }
        backgroundColor = color;
        setBackgroundColor(color);
    }

    /** Applies the current background colour again, after the content behind changed. */
    public void refreshStyle() {
        if (backgroundColor != null) {
            setBackgroundColor(backgroundColor);
        } else if (originalBackground != null) {
            setBackground(originalBackground);
        }
        invalidate();
    }
}
