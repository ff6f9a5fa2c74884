/*
 * Draws a 270-degree open arc inside the padded bounds. While the view is visible and attached it
 * advances the arc's start angle and schedules the next frame, so the spinner turns without an
 * animator.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载中的转圈：一段圆弧，显示时不停旋转。
 */
public class LoadingView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float startAngle;

    public LoadingView(Context context) {
        super(context);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by half the stroke width so the round-capped arc is not clipped at the view's
        // edges.
        float half = paint.getStrokeWidth() / 2;
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawArc(oval, startAngle, 270, false, paint);
        // Ends the frame loop when the view is hidden or detached; the next onDraw after it shows
        // again starts the loop once more.
        if (getVisibility() == VISIBLE && getWindowToken() != null) {
            // Moving 10 degrees every 30 ms makes one full turn in 36 frames, about 1.08 s.
            startAngle = (startAngle + 10) % 360;
            postInvalidateDelayed(30);
        }
    }
}
