/*
 * Calls the listener's adjustNotchTitleBar the first time the container is attached to a window,
 * and not on later re-attachments.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 包住页面内容的容器：放进窗口后请监听者按是否刘海屏调整标题栏（adjustNotchTitleBar）。
 */
public class NotchContainer extends FrameLayout {

    public interface NotchContainerListener {
        void adjustNotchTitleBar();
    }

    private final NotchContainerListener listener;
    /**
     * Set before the callback runs, so detaching and re-attaching the same container does not call
     * it a second time.
     */
    private boolean adjusted;

    public NotchContainer(Context context, NotchContainerListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only once: the title bar height is changed in place.
        if (!adjusted && listener != null) {
            adjusted = true;
            listener.adjustNotchTitleBar();
        }
    }
}
