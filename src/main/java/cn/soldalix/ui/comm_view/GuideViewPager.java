/*
 * Detects a leftward swipe on the last page. When the current item is mCount - 1, the view
 * remembers the raw x of the down event. On up, if the finger moved left by more than
 * mMoveExceedDistance, it asks the listener, and a true answer consumes the event. mCount starts
 * at 0, so no page qualifies until setCount gives the page count.
 */
package cn.soldalix.ui.comm_view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GuideViewPager extends ViewPager
{
    private int mMoveExceedDistance;
    private float mDownX;
    private int mCount =0;
    private OnMoveExceedListener mMoveExceedListener;

    public GuideViewPager(Context context)
    {
        super(context);
    }

    public GuideViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // On every other page, and for all other actions, events go straight to ViewPager.
        if (this.getCurrentItem() == mCount - 1)
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    mDownX = event.getRawX();
                    break;
                case MotionEvent.ACTION_UP:
                    float upX = event.getRawX();
                    // Example: distance 100, down at 500, up at 350 is a 150 px leftward move, so
                    // the listener is asked; rightward or shorter swipes fall through to super.
                    if (upX<mDownX && Math.abs(upX- mDownX)>mMoveExceedDistance)
                    {
                        // A false answer or no listener lets the pager handle the up as usual.
                        if (mMoveExceedListener !=null && mMoveExceedListener.onMoveExceed(GuideViewPager.this, event))
                            return true;
                    }
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * <p>(设置数量)<p>
     * @param count
     */
    public void setCount(int count){
        mCount = count;
    }

    /**
     * <p>(设置移动出现距离)<p>
     * @param distance
     */
    public void setMoveExceedDistance(int distance){
        mMoveExceedDistance = distance;
    }

    /**
     * <p>(设置移动的监听)<p>
     * @param listener
     */
    public void setOnMoveExceedListener(OnMoveExceedListener listener){
        mMoveExceedListener = listener;
    }


    public interface OnMoveExceedListener
    {
        public boolean onMoveExceed(GuideViewPager sender, MotionEvent ev);
    }
}
