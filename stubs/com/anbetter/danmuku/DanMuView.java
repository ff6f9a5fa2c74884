// Stand-in for the DanmuKu library (com.anbetter.danmuku.DanMuView), which no registry serves: the view the
// scrolling comments are drawn on. Here it keeps its speed controller and draws nothing of its own.
package com.anbetter.danmuku;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.anbetter.danmuku.control.speed.SpeedController;

public class DanMuView extends View {
    private SpeedController speedController;
    private boolean prepared;

    public DanMuView(Context context) {
        super(context);
    }

    public DanMuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanMuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void prepare(SpeedController speedController) {
        this.speedController = speedController;
        this.prepared = true;
    }

    public void release() {
        this.prepared = false;
        this.speedController = null;
        invalidate();
    }
}
