package cn.soldalix.groups.utils.danmaku;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.danmu.model.DanmakuEntity;

/**
 * Flies the comments of a live room across a view (the room's danmaku view), right to left, each
 * on the next free line from the top. A comment is drawn on the view's overlay, so the view needs
 * no drawing of its own. release() stops them all and clears the view.
 */
public class DanmakuManager {

    private static final long FLY_MILLIS = 8000L;
    private static final float TEXT_SP = 16f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<ValueAnimator> flying = new ArrayList<ValueAnimator>();
    private View view;
    private int nextLine;

    public DanmakuManager(Context context) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SP,
                context.getResources().getDisplayMetrics()));
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
    }

    /** The view the comments fly across; any comments on the previous view are dropped. */
    public void attach(View view) {
        release();
        this.view = view;
    }

    /** Flies entity ("name: text") across the view once it is laid out. */
    public void add(final DanmakuEntity entity) {
        final View target = view;
        if (target == null || entity == null || StringUtils.isEmpty(entity.getText())) {
            return;
        }
        target.post(new Runnable() {
            @Override
            public void run() {
                if (target == view) {
                    fly(target, entity);
                }
            }
        });
    }

    /** Stops every comment and clears the view. */
    public void release() {
        for (ValueAnimator animator : new ArrayList<ValueAnimator>(flying)) {
            animator.cancel();
        }
        flying.clear();
        if (view != null) {
            view.getOverlay().clear();
        }
        nextLine = 0;
    }

    private void fly(final View target, DanmakuEntity entity) {
        int width = target.getWidth();
        int height = target.getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        String name = entity.getName();
        String text = StringUtils.isEmpty(name) ? entity.getText() : name + ": " + entity.getText();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int lineHeight = fm.descent - fm.ascent;
        int lines = Math.max(1, height / Math.max(1, lineHeight));
        final int top = (nextLine++ % lines) * lineHeight;
        final int textWidth = (int) Math.ceil(paint.measureText(text));
        final TextDrawable drawable = new TextDrawable(text, -fm.ascent);
        drawable.setBounds(width, top, width + textWidth, top + lineHeight);
        target.getOverlay().add(drawable);

        final ValueAnimator animator = ValueAnimator.ofInt(width, -textWidth);
        animator.setDuration(FLY_MILLIS);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int left = (Integer) animation.getAnimatedValue();
                drawable.setBounds(left, top, left + textWidth, drawable.getBounds().bottom);
                target.invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                flying.remove(animator);
                target.getOverlay().remove(drawable);
            }
        });
        flying.add(animator);
        animator.start();
    }

    /** One line of text drawn at its bounds (baseline at top + baseline). */
    private class TextDrawable extends Drawable {
        private final String text;
        private final int baseline;

        TextDrawable(String text, int baseline) {
            this.text = text;
            this.baseline = baseline;
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawText(text, getBounds().left, getBounds().top + baseline, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
