/*
 * Shrinks an activity's content view so it stays above the soft keyboard. attach registers a
 * global-layout listener on the first child of android.R.id.content. The first layout records the
 * view's original height, and every layout then calls resizeContentView. That method compares the
 * window's visible-frame height with the root view's height and sets the view's layout height to
 * match.
 */
package cn.soldalix.groups.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class SoftHideKeyBoardUtils {

    private View contentView;
    private boolean isFirstLayout = true;
    /**
     * Captured on the first layout and restored whenever the keyboard is judged hidden.
     */
    private int originalHeight;
    private int previousHeight;
    private FrameLayout.LayoutParams contentLayoutParams;

    private SoftHideKeyBoardUtils(final Activity activity) {
        contentView = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isFirstLayout) {
                    originalHeight = contentView.getHeight();
                    isFirstLayout = false;
                }
                resizeContentView(activity);
            }
        });
        // The cast holds because the parent is the content FrameLayout; it runs before any layout
        // callback can use the params.
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    private int computeVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        // The visible frame excludes both the status bar and any area the keyboard covers.
        return (r.bottom - r.top);
    }

    public static int getStatusBarHeight(Context context) {
        Resources ress = context.getResources();
        // Looks up the system dimension by name; a zero id means none exists, so 0 is returned.
        int resourceId = ress.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId != 0) {
            try {
                return ress.getDimensionPixelSize(resourceId);
            } catch (Resources.NotFoundException e) {
                LogUtils.e("SoftHideKeyBoardUtils", "getStatusBarHeight error", e);
                return 0;
            }
        }
        return 0;
    }

    public static void attach(Activity activity) {
        new SoftHideKeyBoardUtils(activity);
    }

    private void resizeContentView(Activity activity) {
        int visibleHeight = computeVisibleHeight();
        // Acting only on a change matters because requestLayout triggers another global layout,
        // which would otherwise resize again on every pass.
        if (visibleHeight != previousHeight) {
            int totalHeight = contentView.getRootView().getHeight();
            int keyboardHeight = totalHeight - visibleHeight;
            // keyboard is considered shown when it covers more than a quarter of the screen
            if (keyboardHeight > totalHeight / 4) {
                if (Build.VERSION.SDK_INT >= 19) {
                    // Continuing the example with a 60 px status bar, the height becomes 1920 -
                    // 920 + 60 = 1060.
                    contentLayoutParams.height = totalHeight - keyboardHeight + getStatusBarHeight(activity);
                } else {
                    contentLayoutParams.height = totalHeight - keyboardHeight;
                }
            } else {
                contentLayoutParams.height = originalHeight;
            }
            contentView.requestLayout();
            previousHeight = visibleHeight;
        }
    }
}
