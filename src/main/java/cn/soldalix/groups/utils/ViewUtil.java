/*
 * Static helpers that show, hide, fade and test views, text fields, images, dialogs and lists.
 * Every plain visibility change goes through the private setVisibility, so the many aliases
 * collapse onto three outcomes: VISIBLE, GONE or INVISIBLE. The fade method clears any running
 * animation before it compares states, so the newest call decides where the view ends up.
 */
package cn.soldalix.groups.utils;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 视图的显示、隐藏与状态判断。所有方法都接受 null（什么也不做，或按"没有"判断）。
 * "hide" 与 "gone" 都是 GONE；INVISIBLE 只用 invisible()。
 */
public final class ViewUtil {

    /**
     * The end state for setVisibilityWithAnimation; STATE_HIDDEN ends as GONE, not INVISIBLE.
     */
    public enum AnimationState {
        STATE_SHOWN,
        STATE_HIDDEN
    }

    private ViewUtil() {
    }

    /**
     * The single write point: it skips null views, and it drops the call when the view already has
     * that visibility, so show() on a visible view leaves it untouched.
     */
    private static void setVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    // ---- 显示 ----

    public static void show(View view) {
        setVisibility(view, View.VISIBLE);
    }

    public static void visible(View view) {
        setVisibility(view, View.VISIBLE);
    }

    public static void showView(View view) {
        setVisibility(view, View.VISIBLE);
    }

    public static void setVisible(View view) {
        setVisibility(view, View.VISIBLE);
    }

    /** 恢复为可见 */
    public static void reset(View view) {
        setVisibility(view, View.VISIBLE);
    }

    // ---- 隐藏 ----

    public static void hide(View view) {
        setVisibility(view, View.GONE);
    }

    public static void gone(View view) {
        setVisibility(view, View.GONE);
    }

    public static void setGone(View view) {
        setVisibility(view, View.GONE);
    }

    public static void invisible(View view) {
        setVisibility(view, View.INVISIBLE);
    }

    /** root 中这些 id 的视图都设为 GONE */
    public static void hideViews(View root, int[] ids) {
        if (root == null || ids == null) {
            return;
        }
        for (int id : ids) {
            // findViewById returns null for an id not under root, and setVisibility skips those,
            // so missing ids are ignored.
            setVisibility(root.findViewById(id), View.GONE);
        }
    }

    // ---- 按条件 ----

    public static void setVisible(View view, boolean visible) {
        // false gives GONE, so the view gives up its layout space; showOrGone and showOrHide
        // forward here and behave identically.
        setVisibility(view, visible ? View.VISIBLE : View.GONE);
    }

    public static void showOrGone(View view, boolean visible) {
        setVisible(view, visible);
    }

    public static void showOrHide(View view, boolean visible) {
        setVisible(view, visible);
    }

    /** 以 duration 毫秒的淡入/淡出变为可见或 GONE */
    public static void setVisibilityWithAnimation(final View view, AnimationState state, long duration) {
        if (view == null) {
            return;
        }
        final boolean show = state == AnimationState.STATE_SHOWN;
        Animation running = view.getAnimation();
        // The old listener is detached before clearing so the cancelled fade cannot apply its own
        // end visibility after this call decides the new one.
        if (running != null) {
            running.setAnimationListener(null);
            view.clearAnimation();
        }
        // Only VISIBLE counts as shown: fading in an INVISIBLE view animates, while hiding a view
        // that is already GONE returns without animating.
        if ((view.getVisibility() == View.VISIBLE) == show) {
            return;
        }
        AlphaAnimation animation = show ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
        animation.setDuration(duration);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
                // A fade-in must make the view VISIBLE at its start or the alpha change would not
                // be drawn; a fade-out keeps it visible until the end.
                if (show) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation a) {
                view.setVisibility(show ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        view.startAnimation(animation);
    }

    // ---- 判断 ----

    public static boolean exists(View view) {
        return view != null;
    }

    public static boolean isNotNull(View view) {
        return view != null;
    }

    public static boolean isNull(View view) {
        return view == null;
    }

    public static boolean isAvailable(View view) {
        return view != null;
    }

    public static boolean isValid(View view) {
        return view != null;
    }

    public static boolean isVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * Unlike isVisible, this also requires every ancestor to be visible.
     */
    public static boolean isShown(View view) {
        return view != null && view.isShown();
    }

    /** 用户正在这个输入框里输入（有焦点） */
    public static boolean isEditing(EditText editText) {
        return editText != null && editText.hasFocus();
    }

    /** 没有文字或只有空白 */
    public static boolean isEmpty(TextView view) {
        // A null view counts as empty, so callers need no separate null check.
        return view == null || StringUtils.isBlank(view.getText());
    }

    public static boolean isTextEmpty(TextView view) {
        return isEmpty(view);
    }

    public static boolean hasImage(ImageView view) {
        return view != null && view.getDrawable() != null;
    }

    // ---- 其他 ----

    public static void dismiss(Dialog dialog) {
        // The isShowing check turns a second dismiss, or one on a dialog that is not showing, into
        // a no-op.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** 列表：大小固定、不显示边缘回弹 */
    public static void applyListStyle(RecyclerView recyclerView) {
        if (recyclerView != null) {
            // This tells RecyclerView that item changes do not alter its own size, so it can skip
            // relayout of itself on adapter updates.
            recyclerView.setHasFixedSize(true);
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }
}
