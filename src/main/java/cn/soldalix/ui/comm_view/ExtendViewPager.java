/*
 * A ViewPager whose touch events also go through a GestureDetector. On each scroll, the detector
 * scrolls the pager horizontally by the drag distance, in addition to the pager's own handling.
 * Only the two-argument constructor creates the detector, so a pager built from just a Context
 * skips this step.
 */
package cn.soldalix.ui.comm_view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class ExtendViewPager extends ViewPager
{

    private GestureDetector gestureDetector;
    private Context context ;

    public ExtendViewPager(Context context) {
        super(context);
        this.context = context;
    }

    public ExtendViewPager(Context context, AttributeSet set) {
        super(context, set);
        this.context = context;
        this.gestureDetector = new GestureDetector(this.context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }


            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Only the horizontal distance is applied. The return value is true when distanceX
                // is greater than distanceY, but onTouchEvent ignores it.
                scrollBy((int) distanceX, 0);
                return distanceX > distanceY;
            }



        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Give all motion events to the gesture detector
        if (gestureDetector != null) {
            // The detector's result is discarded; the return value always comes from super.
            gestureDetector.onTouchEvent(event);
        }
        // Hand motion events to super
        return super.onTouchEvent(event);
    }


}
