/*
 * Stateless static helpers for the soft keyboard, dp conversion, screen metrics, and window and
 * status bar flags. Keyboard methods get the input method service through imm and do nothing when
 * it is null, as it is for a null context. Every hide variant ends in hideKeyboardByToken.
 */
package cn.soldalix.groups.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘、尺寸换算（dp 转 px）、屏幕与状态栏、全屏。
 */
public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    // ---- 软键盘 ----

    private static InputMethodManager imm(Context context) {
        return context == null ? null : (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void hideKeyboardByToken(Context context, IBinder token) {
        InputMethodManager imm = imm(context);
        // A view that is not attached to a window has a null token, so nothing happens then.
        if (imm != null && token != null) {
            imm.hideSoftInputFromWindow(token, 0);
        }
    }

    /** 收起 view 所在窗口的软键盘 */
    public static void hideKeyboard(Context context, View view) {
        if (view != null) {
            hideKeyboardByToken(context, view.getWindowToken());
        } else if (context instanceof Activity && ((Activity) context).getCurrentFocus() != null) {
            hideKeyboardByToken(context, ((Activity) context).getCurrentFocus().getWindowToken());
        }
    }

    public static void hideKeyboard(View view) {
        if (view != null) {
            hideKeyboard(view.getContext(), view);
        }
    }

    public static void hide(View view) {
        hideKeyboard(view);
    }

    public static void hideSoftInput(Context context, View view) {
        hideKeyboard(context, view);
    }

    /** 让 view 取得焦点并弹出软键盘 */
    public static void showKeyboard(Context context, View view) {
        InputMethodManager imm = imm(context);
        if (imm != null && view != null) {
            // Focus is requested first because the input method shows the keyboard for the focused
            // view.
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showSoftInput(Context context, View view) {
        showKeyboard(context, view);
    }

    // ---- 尺寸 ----

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel; density 2.75 and 6dp give 16.5
        // + 0.5, truncated to 17 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /** 状态栏高度（系统 dimen status_bar_height；取不到时按 25dp） */
    public static int getStatusBarHeight(Context context) {
        // Looks up the platform dimension by name; an id of 0 means it was not found.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return context.getResources().getDimensionPixelSize(id);
        }
        return dpToPx(context, 25f);
    }

    // ---- 窗口 ----

    /** 点外面、按返回都不关 */
    public static void makeNotCancelable(Dialog dialog) {
        if (dialog != null) {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    public static void setFullScreen(Window window) {
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void applyFullScreen(Window window) {
        setFullScreen(window);
    }

    /** 隐藏状态栏与导航栏（沉浸式，滑动时暂现） */
    public static void hideSystemBars(Window window) {
        if (window == null) {
            return;
        }
        // Replaces all system UI flags instead of adding to them, so other flags set earlier are
        // cleared.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * 状态栏：color 为底色；transparent 时内容伸到状态栏下、底色透明；light 时用深色图标（6.0 起）。
     */
    public static void setupStatusBar(Activity activity, boolean light, int color, boolean transparent) {
        // Nothing changes below Lollipop, because setStatusBarColor exists only from that level.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // The status bar color set below only shows with the translucent flag cleared and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Starts from the current flags, so flags not touched here are kept.
        int flags = window.getDecorView().getSystemUiVisibility();
        if (transparent) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            // Only LAYOUT_FULLSCREEN is cleared; a LAYOUT_STABLE flag set before stays.
            flags &= ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.setStatusBarColor(color);
        }
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from Marshmallow, so older levels keep their
        // icon color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (light) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }

    /** 左右抖动几下（提示操作不成） */
    public static void shakeView(View view) {
        if (view == null) {
            return;
        }
        // CycleInterpolator(4) swings the view between 6dp left and right four times within 500 ms
        // and ends it at rest.
        TranslateAnimation animation = new TranslateAnimation(0, dpToPx(view.getContext(), 6f), 0, 0);
        animation.setInterpolator(new CycleInterpolator(4));
        animation.setDuration(500);
        view.startAnimation(animation);
    }
}
