/*
 * Draws the drawable through a matrix made of two parts. baseMatrix fits the image, centered, into
 * the padded view area, and outerMatrix holds the user's zoom and pan on top of it. Every change
 * goes through applyMatrix, which combines the two into drawMatrix, shifts both by the same offset
 * to keep the image centered or against the view's edges, and installs the result. Each touch
 * event goes to a scale detector and then to a gesture detector. Pinching zooms between 1x and
 * MAX_SCALE of the fitted size, dragging pans only while zoomed in, and a double tap switches
 * between the fit and 2x.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、拖动、双击放大/还原的图片。图片先按 fitCenter 放进视图；reset() 回到这个状态。
 * 单击和长按照常交给 OnClickListener / OnLongClickListener。
 */
public class PinchImageView extends ImageView {

    /**
     * Upper limit for outerMatrix's scale, relative to the fitted size. onScale clamps the scale
     * to the range 1 to MAX_SCALE.
     */
    private static final float MAX_SCALE = 4f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix outerMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PinchImageView(Context context) {
        super(context);
        init();
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The MATRIX scale type makes ImageView draw with the matrix passed to setImageMatrix.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float current = getCurrentScale();
                float factor = detector.getScaleFactor();
                // The product is clamped first, and then the factor actually applied is
                // recomputed. Example: at scale 3.5, a pinch factor of 1.5 would give 5.25. The
                // target becomes 4, so a factor of 4/3.5 ≈ 1.143 is applied around the pinch
                // focus.
                float target = Math.max(1f, Math.min(MAX_SCALE, current * factor));
                factor = target / current;
                outerMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At the fitted size, a drag does not move the image.
                if (getCurrentScale() > 1f) {
                    outerMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getCurrentScale() > 1f) {
                    reset();
                } else {
                    // Zooms 2x about the tapped point. The scale is at most 1 here, so the result
                    // stays within MAX_SCALE.
                    outerMatrix.postScale(2f, 2f, e.getX(), e.getY());
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // This fires only once a second tap is ruled out, so a double tap does not also
                // trigger the click listener.
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
    }

    /**
     * Only scale and translation are ever applied to outerMatrix, so its X scale is the zoom
     * relative to the fit.
     */
    private float getCurrentScale() {
        float[] values = new float[9];
        outerMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** 回到初始的 fitCenter 状态 */
    public void reset() {
        outerMatrix.reset();
        applyMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The superclass constructor can call this before this class's field initializers have
        // run, while outerMatrix is still null.
        if (outerMatrix == null) {
            return;
        }
        // A new image starts unzoomed and is fitted again.
        outerMatrix.reset();
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        baseMatrix.reset();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no drawable, an unmeasured view, or a drawable with no intrinsic size, baseMatrix
        // stays the identity.
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /** 缩放后的图不留多余空白：比视图小时居中，比视图大时边缘不进入视图 */
    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(outerMatrix);
        Drawable d = getDrawable();
        if (d != null) {
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float vw = getWidth() - getPaddingLeft() - getPaddingRight();
            float vh = getHeight() - getPaddingTop() - getPaddingBottom();
            float dx = 0;
            float dy = 0;
            // Example per axis, in a view 1000 wide. An image mapped 600 wide at left 100 gets dx
            // = (1000−600)/2 − 100 = 100, which centers it. An image mapped 1500 wide at left 50
            // gets dx = −50, which pins its left edge. If its right edge is at 900, it gets dx =
            // 100.
            if (rect.width() <= vw) {
                dx = (vw - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < vw) {
                dx = vw - rect.right;
            }
            if (rect.height() <= vh) {
                dy = (vh - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < vh) {
                dy = vh - rect.bottom;
            }
            // The correction also goes into outerMatrix, so the next gesture starts from the
            // corrected position.
            outerMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = scaleDetector.onTouchEvent(event);
        // The non-short-circuit |= makes sure the gesture detector sees every event, even ones the
        // scale detector handled.
        handled |= gestureDetector.onTouchEvent(event);
        if (getCurrentScale() > 1f && getParent() != null) {
            // While zoomed in, the parent is asked not to intercept during multi-touch or any
            // event other than ACTION_UP, so a scrolling parent does not take over the pan. On a
            // single-finger ACTION_UP, interception is allowed again.
            getParent().requestDisallowInterceptTouchEvent(event.getPointerCount() > 1 || event.getAction() != MotionEvent.ACTION_UP);
        }
        // When neither detector handled the event, ImageView's own handling runs.
        return handled || super.onTouchEvent(event);
    }
}
