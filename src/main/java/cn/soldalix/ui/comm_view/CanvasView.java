/*
 * Hand-drawing pad that renders finger strokes onto a white off-screen bitmap. A touch down starts
 * a path, moves extend it with smoothed curves, and lifting the finger paints it into the bitmap
 * through bufferCanvas. onDraw shows the bitmap plus the stroke still in progress. The bitmap
 * exists only after onSizeChanged, so clear and committing a stroke need the view to have been
 * laid out.
 */
package cn.soldalix.ui.comm_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Description 手绘板
 */
public class CanvasView extends View {
    private Paint paint, bitmapPaint;
    private Path path;
    private float lastX;
    private float lastY;
    private Bitmap bitmap;
    private Canvas bufferCanvas;
    /**
     * Set on the first touch down and reset by clear, so it tells callers whether anything has
     * been drawn since the last clear.
     */
    public boolean drawn;

    public CanvasView(Context context) {
        this(context, null);
    }

    public CanvasView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CanvasView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(10);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        path = new Path();
        bitmapPaint = new Paint(4);
    }

    private void startPath(float x, float y) {
        path.reset();
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    private void extendPath(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        // Moves under 4 pixels on both axes are skipped and lastX/lastY stay put, so small moves
        // add up until one axis reaches 4. Example: last point (0,0) and new point (10,2) add a
        // curve with control point (0,0) ending at the midpoint (5,1).
        if (dx >= 4 || dy >= 4) {
            path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
        }
        invalidate();
    }

    private void commitPath() {
        bufferCanvas.drawPath(path, paint);
        path.reset();
    }

    public void clear() {
        // Wipes the buffer to transparent and then fills it white, so the result matches a freshly
        // created bitmap.
        bufferCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        bitmap.eraseColor(Color.parseColor("#FFFFFF"));
        invalidate();
        drawn = false;
    }

    public boolean isDrawn() {
        return drawn;
    }

    public void recycleBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Keeps a scrolling parent from taking over the gesture while the user draws.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Returns the live buffer, which becomes unusable after recycleBitmap.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A resize discards the old drawing and starts a fresh white bitmap of the new size.
        if (bitmap != null) bitmap.recycle();
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.parseColor("#FFFFFF"));
        bufferCanvas = new Canvas(bitmap);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startPath(x, y);
                drawn = true;
                break;
            case MotionEvent.ACTION_MOVE:
                extendPath(x, y);
                break;
            case MotionEvent.ACTION_UP:
                commitPath();
                break;
        }
        return true;
    }
}
