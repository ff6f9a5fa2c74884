/*
 * Builds a view background from settings gathered on a BackgroundBuilder and sets it on the target
 * view when apply() is called. build() works in one of two modes. After useStateList() it makes a
 * StateListDrawable from the provider and state-set pairs, in the order they were added, and the
 * shape, color, radius and size settings are not used. Otherwise it makes a GradientDrawable from
 * those settings, resolving resources through the set context or, when none was set, the target
 * view's context. apply() leaves the builder's state unchanged, so changing the target and calling
 * apply() again builds new drawables for the next view.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 用代码给视图做背景：一个形状（GradientDrawable：形状、颜色、圆角、大小），或按状态切换的几张图
 * （StateListDrawable）。Builders may be kept and applied to several views in turn.
 */
public final class BackgroundHelper {

    /** 某一状态下的背景 */
    public interface StateDrawableProvider {
        /**
         * Called once per added state on every build, so each apply() asks the provider again for
         * its drawable.
         */
        Drawable createDrawable();
    }

    private BackgroundHelper() {
    }

    public static BackgroundBuilder newBuilder() {
        return new BackgroundBuilder();
    }

    public static BackgroundBuilder builder() {
        return newBuilder();
    }

    public static class BackgroundBuilder {

        private Context context;
        private View target;
        private int shape = GradientDrawable.RECTANGLE;
        /**
         * Color resource id; 0 means unset, and build() then gives the drawable no fill color.
         */
        private int colorRes;
        private int radiusRes;
        /**
         * -1 means no size: setSize is used only when both width and height are zero or more.
         */
        private int width = -1;
        private int height = -1;
        private boolean stateList;
        /**
         * Kept in step with states by addState, so entry i here goes with entry i there.
         */
        private final List<StateDrawableProvider> providers = new ArrayList<StateDrawableProvider>();
        private final List<int[]> states = new ArrayList<int[]>();

        BackgroundBuilder() {
        }

        // ---- 目标 ----

        public void setContext(Context context) {
            this.context = context;
        }

        public void target(View view) {
            this.target = view;
        }

        public void setTarget(View view) {
            target(view);
        }

        public void setView(View view) {
            target(view);
        }

        // ---- 形状 ----

        public void shape() {
            this.shape = GradientDrawable.RECTANGLE;
        }

        public void rectangle() {
            shape();
        }

        public void useRoundRect() {
            shape();
        }

        /** GradientDrawable.RECTANGLE、OVAL ... */
        public void setShape(int shape) {
            this.shape = shape;
        }

        public void color(int colorRes) {
            this.colorRes = colorRes;
        }

        public void setColorRes(int colorRes) {
            color(colorRes);
        }

        public void cornerRadius(int dimenRes) {
            this.radiusRes = dimenRes;
        }

        public void setCornerRadiusRes(int dimenRes) {
            cornerRadius(dimenRes);
        }

        public void setRadiusRes(int dimenRes) {
            cornerRadius(dimenRes);
        }

        /** 大小（px） */
        public void setSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        // ---- 按状态 ----

        public void useStateList() {
            this.stateList = true;
        }

        /** states 为空数组时是其余状态下的背景（应最后加入） */
        public void addState(StateDrawableProvider provider, int[] stateSet) {
            // StateListDrawable uses the first entry whose state set matches, and an empty set
            // matches every state, so any entry added after it is never chosen.
            providers.add(provider);
            states.add(stateSet);
        }

        // ---- 生成 ----

        @SuppressWarnings("deprecation")
        private Drawable build() {
            if (stateList) {
                StateListDrawable drawable = new StateListDrawable();
                for (int i = 0; i < providers.size(); i++) {
                    drawable.addState(states.get(i), providers.get(i).createDrawable());
                }
                return drawable;
            }
            // target cannot be null here, because build() is only called from apply() after its
            // null check.
            Resources res = (context != null ? context : target.getContext()).getResources();
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(shape);
            if (colorRes != 0) {
                drawable.setColor(res.getColor(colorRes));
            }
            if (radiusRes != 0) {
                drawable.setCornerRadius(res.getDimension(radiusRes));
            }
            if (width >= 0 && height >= 0) {
                drawable.setSize(width, height);
            }
            return drawable;
        }

        /** 生成背景并设给目标视图 */
        public void apply() {
            // Without a target nothing is built, in either mode.
            if (target == null) {
                return;
            }
            target.setBackground(build());
        }
    }
}
