/*
 * Drawing surface for shared classroom doodles. It replays strokes received as point lists and
 * collects local touches into point lists for sending. Strokes are drawn into a bitmap that is
 * built lazily at the view's size and kept until clearCanvas recycles it; onDraw paints that
 * bitmap and then the current path. Touches count only while drawing is enabled and
 * setOptionPerssion(true) has been called. A DrawListener learns when a stroke starts, when it
 * ends (with its points), and when a touch was refused.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.DoodleData;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.ui.comm_view.DoodleView;

import java.util.ArrayList;
import java.util.List;

public class VcDoodleView extends DoodleView {

    public VcDoodleView(Context context) {
        super(context);
    }

    public VcDoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VcDoodleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VcDoodleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initBitmap(int w, int h, int oldw, int oldh) {
    }

    @Override
    protected void initPaint(Context context) {
        super.initPaint(context);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setBitmap(Bitmap bitmap, int width, int height) {
    }

    /**
     * Replays a stroke at normal size.
     */
    public void drawPoints(List<DoodleData.DoodlePoint> points, DoodleData.PaintConfig config, int width, int height) {
        drawPointsScaled(points, config, width, height, 1);
    }

    /**
     * Maps points from a sender area of width by height onto this view, smooths them and draws
     * them into the bitmap. config must be non-null. A scale above 1 halves the stroke width.
     */
    public void drawPointsScaled(List<DoodleData.DoodlePoint> points, DoodleData.PaintConfig config, int width, int height, int scale) {
        if (null == bitmap) {
            bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
        String colorStr = config.getColor();
        float paintW;
        // With no size given, the width comes from the small paint dimension; otherwise it is size
        // times density. For example, size 3 at density 2 gives 6 pixels, or 3 with scale 2.
        if (config.getSize() == null) {
            paintW = scale > 1 ? getResources().getDimensionPixelOffset(R.dimen.vc_paint_small_size) / 2 : getResources().getDimensionPixelOffset(R.dimen.vc_paint_small_size);
        } else {
            paintW = scale > 1 ? config.getSize() * density / 2 : config.getSize() * density;
        }
        setStrokeWidth(paintW);
        boolean depends = true;
        // An empty or unparseable colour string falls back to the default paint colour.
        if (!StringUtils.isEmpty(colorStr)) {
            try {
                int color = Color.parseColor(colorStr);
                setColor(color);
                depends = false;
            } catch (Exception ignored) {
            }
        }
        if (depends) {
            setColor(getResources().getColor(R.color.vc_paint_read_color));
        }
        // The path is rewound and reused, so afterwards it holds only this stroke for onDraw.
        if (null == path) {
            path = new Path();
        } else {
            path.rewind();
        }
        int index = 0;
        float mX = 0;
        float mY = 0;
        // Each point after the first becomes a quadratic curve, with the previous point as the
        // control and the midpoint as the end, which smooths the line. The final lineTo then
        // reaches the last point itself.
        for (DoodleData.DoodlePoint point : points) {
            if (index == 0) {
                // Coordinates pass through unchanged when the sender area matches this view;
                // otherwise they are scaled. For example, x 200 from a 1080-wide sender lands at
                // 100 on a 540-wide view.
                mX = isScreenPoint(width, height) ? point.getX() : point.getX() * screenWidth / width;
                mY = isScreenPoint(width, height) ? point.getY() : point.getY() * screenHeight / height;
                path.moveTo(mX, mY);
                index++;
                continue;
            }
            float x = isScreenPoint(width, height) ? point.getX() : point.getX() * screenWidth / width;
            float y = isScreenPoint(width, height) ? point.getY() : point.getY() * screenHeight / height;
            path.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
        }
        path.lineTo(mX, mY);
        canvas.drawPath(path, paint);
        invalidate();
    }

    /**
     * Both dimensions must match; if only one side matches, the points are still scaled.
     */
    private boolean isScreenPoint(float width, float height) {
        return width == screenWidth && height == screenHeight;
    }

    /**
     * Dropping the bitmap and canvas makes the next replay or touch start with a fresh blank
     * bitmap.
     */
    public void clearCanvas() {
        if (null != path) {
            path.rewind();
        }
        if (null != canvas) {
            canvas = null;
        }
        if (null != bitmap) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (null != bitmap) {
            if (null == bitmapPaint) {
                bitmapPaint = new Paint(Paint.DITHER_FLAG);
            }
            // A bitmap smaller than the view is centred; a larger one is drawn from the top-left
            // corner.
            int startX = (screenWidth - bitmap.getWidth()) / 2;
            int startY = (screenHeight - bitmap.getHeight()) / 2;
            canvas.drawBitmap(bitmap, startX > 0 ? startX : 0, startY > 0 ? startY : 0, bitmapPaint);
        }
        if (null != path) {
            canvas.drawPath(path, paint);
        }
    }

    private float density;

    /**
     * Keeps the mapping target in step with the laid-out size. Values set through the setters last
     * only until the next size change.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        screenWidth = getWidth();
        screenHeight = getHeight();
    }

    private int screenWidth;
    private int screenHeight;

    private List<DoodleData.DoodlePoint> points;

    /**
     * False until setOptionPerssion(true) is called, so touches are refused by default.
     */
    private boolean permitted;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed.
        if (!isDoodleEnabled()) {
            return false;
        }
        if (!permitted) {
            if (null != drawListener) {
                drawListener.onNoPermission();
            }
            return false;
        }
        // Called for every accepted event of a gesture, not only the first.
        if (null != drawListener) {
            drawListener.onDrawStart();
        }
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        float downX = event.getX();
        float downY = event.getY();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_DOWN:
                // Each press starts a new point list. The bitmap is created here if clearCanvas,
                // or the first touch, left none.
                points = new ArrayList<>();
                if (null == bitmap) {
                    bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
                    canvas = new Canvas(bitmap);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The listener receives the list before the lifting point is appended to it below.
                if (null != drawListener) {
                    drawListener.onDrawEnd(points);
                }
                break;
        }
        DoodleData.DoodlePoint point = new DoodleData.DoodlePoint();
        point.setX(downX);
        point.setY(downY);
        points.add(point);

        // The event is then passed on to DoodleView, and its result is returned.
        return super.onTouchEvent(event);
    }

    public interface DrawListener {
        void onDrawStart();

        void onDrawEnd(List<DoodleData.DoodlePoint> doodlePoints);

        /** A touch while drawing is not permitted; by default nothing more happens. */
        default void onNoPermission() {
        }
    }

    private DrawListener drawListener;

    public void setDrawListener(DrawListener drawListener) {
        this.drawListener = drawListener;
    }

    public void setOptionPerssion(boolean permission) {
        this.permitted = permission;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    /**
     * Puts a received picture (the sender's screen, height by width) under the strokes, scaled to
     * this view; strokes drawn so far are covered by it.
     */
    public void setBackgroundBitmap(Bitmap background, int height, int width) {
        // Without a size yet there is nowhere to draw, so the picture is dropped.
        if (background == null || screenWidth <= 0 || screenHeight <= 0) {
            return;
        }
        if (null == bitmap) {
            bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
        if (null == bitmapPaint) {
            bitmapPaint = new Paint(Paint.DITHER_FLAG);
        }
        // A null source rectangle takes the whole picture and stretches it over the entire bitmap,
        // regardless of its own aspect ratio.
        canvas.drawBitmap(background, null, new android.graphics.Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                bitmapPaint);
        invalidate();
    }
}
