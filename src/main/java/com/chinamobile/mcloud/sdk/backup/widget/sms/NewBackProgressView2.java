/*
 * Draws a circular progress indicator. A light full-circle track with a thin round-capped stroke
 * sits underneath, and a wider blue arc is drawn over it. The blue arc's start angle and sweep
 * come from setParams, and callers invalidate afterward to redraw.
 */
package com.chinamobile.mcloud.sdk.backup.widget.sms;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.chinamobile.mcloud.sdk.base.util.SystemUtil;

public class NewBackProgressView2 extends View{
    private Paint paint;
    private Paint paintOut;
    private RectF rt;
    private RectF rtOut;
    private int mRingRadius;
    private int mRingRadiusOut;
    private Context context;
    private float cx;
    private float cy;

    private void init(Context context) {
        this.context = context;
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        mRingRadius = SystemUtil.dip2px(context,5);
        paint.setStrokeWidth(mRingRadius);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setAntiAlias(true);
        paint.setDither(true);

        paintOut = new Paint();
        paintOut.setStyle(Paint.Style.STROKE);
        mRingRadiusOut = SystemUtil.dip2px(context,13);
        paintOut.setStrokeWidth(mRingRadiusOut);
        paintOut.setStrokeCap(Paint.Cap.BUTT);
        paintOut.setStrokeJoin(Paint.Join.MITER);
        paintOut.setAntiAlias(true);
        paintOut.setDither(true);
    }

    public NewBackProgressView2(Context context) {
        super(context);
        init(context);

    }
    public NewBackProgressView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rt == null){
            // The rects are built on the first draw from the view's size at that time and reused
            // afterward. Both are inset by the outer stroke width, so the 13dp stroke, which is
            // centered on the oval, stays inside the view.
            rt = new RectF(mRingRadiusOut, mRingRadiusOut, getWidth() - mRingRadiusOut, getHeight() - mRingRadiusOut);
            rtOut = new RectF(mRingRadiusOut, mRingRadiusOut, getWidth() - mRingRadiusOut, getHeight() - mRingRadiusOut);
        }
        // 最外面的圆环
        paint.setARGB(255, 235, 241, 250);
        canvas.drawArc(rt, -90, 360, false, paint);

        paintOut.setARGB(255, 0, 96, 230);
        // cx is the start angle and cy the sweep, in degrees. 270 starts at the top, so a sweep of
        // 180 draws the right half of the ring clockwise.
        canvas.drawArc(rtOut, cx, cy,false,paintOut);
    }

    public void setParams(float cx, float cy) {
        this.cx = cx;
        this.cy = cy;
    }
    /**
     * Changes only the track's stroke width; the blue arc keeps its 13dp stroke.
     */
    public void setRingRadius(int mRingRadius) {
        this.mRingRadius = mRingRadius;
        paint.setStrokeWidth(this.mRingRadius);
    }
}
