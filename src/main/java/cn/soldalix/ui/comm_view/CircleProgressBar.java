/*
 * Circular progress indicator that draws three layers in one rectangle: a full background circle,
 * then a secondary arc and a primary arc. Both arcs start at the top and run clockwise by percent.
 * Attributes set the colours, stroke widths, blur, and whether arcs are outlined rings or filled
 * wedges. setProgress and setSecondaryProgress store a value and request a redraw.
 */
package cn.soldalix.ui.comm_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.soldalix.ui.R;

/**
 * Description  圆形进度框
 */
public class CircleProgressBar extends View {

    private float strokeWidth;
    private float progressStrokeWidth;

    private Paint bgPaint;
    private Paint progressPaint;
    private Paint secondaryPaint;
    private RectF rect = new RectF();
    private int progress;
    /**
     * Progress values are percentages, so 25 sweeps 360 * 25 / 100 = 90 degrees.
     */
    private int secondaryProgress;

    /**
     * When true, arcs are drawn through the centre with the paints' default fill style, giving pie
     * wedges, and no stroke widths are read.
     */
    private boolean fill;

    /**
     * Without attributes, loadAttributes is skipped, so every paint keeps the Paint defaults for
     * colour and style.
     */
    public CircleProgressBar(Context context) {
        super(context);
        initPaints();
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
        loadAttributes(attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
        loadAttributes(attrs, defStyle);
    }

    private void initPaints() {
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);

        secondaryPaint = new Paint();
        secondaryPaint.setAntiAlias(true);
    }

    /**
     * 自定义属性
     *
     * @param attrs
     * @param defStyle
     */
    private void loadAttributes(AttributeSet attrs, int defStyle) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CircleProgressBar, defStyle, 0);

        // Each default colour is used only when its attribute is absent.
        int bgColor = a.getColor(R.styleable.CircleProgressBar_bgColor, 0xff999999);
        bgPaint.setColor(bgColor);
        int progressColor = a.getColor(R.styleable.CircleProgressBar_progressColor, 0xffffffff);
        progressPaint.setColor(progressColor);
        int secondaryProgressColor = a.getColor(R.styleable.CircleProgressBar_secondaryProgressColor, 0xffCCCCCC);
        secondaryPaint.setColor(secondaryProgressColor);

        fill = a.getBoolean(R.styleable.CircleProgressBar_fill, false);

        if (!fill) {
            strokeWidth = a.getDimension(R.styleable.CircleProgressBar_strokeWidth, 4);
            progressStrokeWidth = a.getDimension(R.styleable.CircleProgressBar_progressStrokeWidth, 0);
            // An unset progress width falls back to the ring width; for example, a ring width of 4
            // makes both widths 4.
            if (progressStrokeWidth == 0)
                progressStrokeWidth = strokeWidth;

            bgPaint.setStyle(Paint.Style.STROKE);
            bgPaint.setStrokeWidth(strokeWidth);

            progressPaint.setStyle(Paint.Style.STROKE);
            progressPaint.setStrokeWidth(progressStrokeWidth);

            secondaryPaint.setStyle(Paint.Style.STROKE);
            secondaryPaint.setStrokeWidth(progressStrokeWidth);
        }
        float blurMaskRadius = a.getDimension(R.styleable.CircleProgressBar_blurMaskRadius, 0);
        if (blurMaskRadius > 0) {
            // SOLID blur is applied to all three paints, and only for a positive radius.
            bgPaint.setMaskFilter(new BlurMaskFilter(blurMaskRadius, BlurMaskFilter.Blur.SOLID));

            progressPaint.setMaskFilter(new BlurMaskFilter(blurMaskRadius, BlurMaskFilter.Blur.SOLID));

            secondaryPaint.setMaskFilter(new BlurMaskFilter(blurMaskRadius, BlurMaskFilter.Blur.SOLID));
        }

        // Returns the TypedArray for reuse, so it must not be read afterwards.
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insets the rectangle by half the thicker stroke, rounded up, so strokes are not clipped
        // at the edges. Strokes of 4 and 7 give ceil(3.5) = 4. In fill mode both widths stay 0, so
        // there is no inset.
        float max = (float) Math.ceil(Math.max(strokeWidth, progressStrokeWidth) / 2);
        int measureWidth = getMeasuredWidth();
        int measureHeight = getMeasuredHeight();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        rect.set(paddingLeft + max, paddingTop + max, measureWidth - paddingRight - max, measureHeight - paddingBottom - max);
        canvas.drawArc(rect, 0, 360, fill, bgPaint);
        // Drawn before the primary arc, so the primary arc covers it wherever they overlap.
        canvas.drawArc(rect, -90, (360f * secondaryProgress / 100f), fill, secondaryPaint);
        canvas.drawArc(rect, -90, (360f * progress / 100f), fill, progressPaint);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // postInvalidate allows these setters to be called from a background thread.
        postInvalidate();
    }

    public void setSecondaryProgress(int secondaryProgress) {
        this.secondaryProgress = secondaryProgress;
        postInvalidate();
    }
}
