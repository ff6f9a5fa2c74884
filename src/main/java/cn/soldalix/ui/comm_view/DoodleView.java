/*
 * Doodle surface that keeps finished strokes in a transparent off-screen bitmap and draws the
 * current path over it. Touch down starts a new path, moves extend it with curves through
 * midpoints, and lifting the finger draws it into the bitmap through the canvas field. The path
 * stays drawn on top until the next stroke starts or the colour or width changes. The bitmap is
 * created on the first size change, so clear needs the view to be laid out first.
 */
package cn.soldalix.ui.comm_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Description  涂鸦控件
 */
public class DoodleView extends View {

    protected Canvas canvas;
    protected Path path;
    protected Bitmap bitmap;
    protected Paint bitmapPaint;
    protected Paint paint;
    protected float strokeWidth;
    protected int color;
    private float lastX;
    private float lastY;
    /**
     * When false, touches are not consumed and fall through to other views.
     */
    private boolean doodleEnabled = true;


    public DoodleView(Context context) {
        super(context);
        initPaint(context);
    }

    public DoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public DoodleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    public DoodleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint(context);
    }

    /**
     * 清空
     */
    public void clear() {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        //采空画布设置成透明色
        bitmap.eraseColor(Color.parseColor("#00000000"));
        if (path != null) path.reset();
        invalidate();
    }

    protected void initBitmap(int width, int height, int oldWidth, int oldHeight) {
        // Created only once, so later size changes keep the first bitmap and its size.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            bitmapPaint = new Paint(Paint.DITHER_FLAG);
        }
    }

    protected void initPaint(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.SQUARE);
    }

    public boolean isDoodleEnabled() {
        return doodleEnabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        }
        if (path != null)
            canvas.drawPath(path, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initBitmap(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!doodleEnabled) return false;
        // Masking drops the pointer index, so extra-finger events reach the default case, which
        // consumes them without redrawing.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                float y = event.getY();
                lastX = x;
                lastY = y;
                path = new Path();
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                x = event.getX();
                y = event.getY();
                // Example: last point (0,0) and touch (8,6) add a curve with control point (0,0)
                // ending at (4,3). The next move continues from that midpoint.
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                // commit the finished stroke to the backing bitmap
                path.lineTo(lastX, lastY);
                if (canvas != null) {
                    canvas.drawPath(path, paint);
                }
                break;
            default:
                return true;
        }

        invalidate();
        return true;
    }

    public void setColor(int color) {
        if (this.color == color) {
            return;
        }
        this.color = color;
        if (path != null) {
            // Rewinding drops the current path from the live overlay. A stroke already committed
            // keeps its old colour in the bitmap instead of being repainted with the new one.
            path.rewind();
        }
        paint.setColor(color);
    }

    public void setDoodleEnabled(boolean doodleEnabled) {
        this.doodleEnabled = doodleEnabled;
    }

    public void setStrokeWidth(float strokeWidth) {

        if (strokeWidth == this.strokeWidth) {
            return;
        }

        this.strokeWidth = strokeWidth;
        if (path != null) {
            // As with colour, the visible path is dropped so it is not redrawn at the new width.
            path.rewind();
        }

        paint.setStrokeWidth(strokeWidth);
    }
}
