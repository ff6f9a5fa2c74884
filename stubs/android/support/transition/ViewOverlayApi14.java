// Stand-in for a package-private piece of the support transition library that the served AAR
// (support-transition 25.3.1) does not hold: the overlay used below API 18, a view group laid over
// the window's content view that draws the views and drawables added to it. Its subclass
// android.support.transition.ViewGroupOverlayApi14 is the view group overlay; createFrom(View) hands
// out the one overlay of a window's content.
package android.support.transition;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;

class ViewOverlayApi14 implements ViewOverlayImpl {

    /** The view group that holds and draws what is added to the overlay. */
    OverlayGroup mOverlayViewGroup;

    ViewOverlayApi14(Context context, ViewGroup parent, View view) {
        mOverlayViewGroup = new OverlayGroup(context, parent, this);
    }

    /**
     * The overlay of the window content that <code>view</code> is in: the one already there, or a
     * new one (a {@link ViewGroupOverlayApi14}).
     */
    static ViewOverlayApi14 createFrom(View view) {
        ViewGroup content = content(view);
        if (content == null) {
            return null;
        }
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof OverlayGroup) {
                return ((OverlayGroup) child).owner;
            }
        }
        return new ViewGroupOverlayApi14(content.getContext(), content, view);
    }

    private static ViewGroup content(View view) {
        View v = view;
        ViewGroup top = view instanceof ViewGroup ? (ViewGroup) view : null;
        while (v != null) {
            if (v.getId() == android.R.id.content && v instanceof ViewGroup) {
                return (ViewGroup) v;
            }
            if (v instanceof ViewGroup) {
                top = (ViewGroup) v;
            }
            ViewParent parent = v.getParent();
            v = parent instanceof View ? (View) parent : null;
        }
        return top;
    }

    @Override
    public void add(@NonNull Drawable drawable) {
        mOverlayViewGroup.addDrawable(drawable);
    }

    @Override
    public void remove(@NonNull Drawable drawable) {
        mOverlayViewGroup.removeDrawable(drawable);
    }

    /** Lies over the whole host; it lays out nothing (its views keep their bounds) and takes no touches. */
    static class OverlayGroup extends ViewGroup {

        final ViewGroup host;
        final ViewOverlayApi14 owner;
        private final ArrayList<Drawable> drawables = new ArrayList<>();

        OverlayGroup(Context context, ViewGroup host, ViewOverlayApi14 owner) {
            super(context);
            this.host = host;
            this.owner = owner;
            setRight(host.getWidth());
            setBottom(host.getHeight());
            setWillNotDraw(false);
        }

        private void attach() {
            if (getParent() == null) {
                host.addView(this);
            }
        }

        private void detachIfEmpty() {
            if (getChildCount() == 0 && drawables.isEmpty() && getParent() != null) {
                host.removeView(this);
            }
        }

        /** Adds <code>view</code>, taken from its parent and kept where it was on the screen. */
        void add(View view) {
            attach();
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup && parent != this) {
                ViewGroup from = (ViewGroup) parent;
                int[] hostPos = new int[2];
                int[] fromPos = new int[2];
                host.getLocationOnScreen(hostPos);
                from.getLocationOnScreen(fromPos);
                from.removeView(view);
                view.offsetLeftAndRight(fromPos[0] - hostPos[0]);
                view.offsetTopAndBottom(fromPos[1] - hostPos[1]);
            }
            addView(view);
        }

        void remove(View view) {
            removeView(view);
            detachIfEmpty();
        }

        void addDrawable(Drawable drawable) {
            attach();
            if (!drawables.contains(drawable)) {
                drawables.add(drawable);
                drawable.setCallback(this);
                invalidate(drawable.getBounds());
            }
        }

        void removeDrawable(Drawable drawable) {
            if (drawables.remove(drawable)) {
                invalidate(drawable.getBounds());
                drawable.setCallback(null);
                detachIfEmpty();
            }
        }

        @Override
        protected boolean verifyDrawable(@NonNull Drawable who) {
            return super.verifyDrawable(who) || drawables.contains(who);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            for (Drawable drawable : drawables) {
                drawable.draw(canvas);
            }
            super.dispatchDraw(canvas);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            return false;
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
        }
    }
}
