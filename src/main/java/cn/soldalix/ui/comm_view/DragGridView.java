/*
 * Lets the user long-press a grid cell and drag a floating copy of it, swapping which cell is
 * hidden as the finger crosses other cells and reporting each step to the listener.
 * dispatchTouchEvent records the down point, the touched cell and a bitmap of it, then schedules
 * longPressRunnable. If the finger stays inside the cell for dragResponseMs, the runnable sets
 * dragging, vibrates, hides the cell and adds an ImageView through the WindowManager. onTouchEvent
 * then moves that image through updateDrag, which runs the swap check and posts scrollRunnable for
 * edge scrolling. finishDrag restores the cell and removes the image on up or cancel. The field
 * position is shared by all of these and always holds the index of the hidden cell under the drag.
 */
package cn.soldalix.ui.comm_view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * 支持长按拖拽，拖拽以后交换位置的GridView。
 */
public class DragGridView extends GridView
{
    // 手指按下屏幕的X坐标
    private int downX;
    // 手指按下屏幕的Y坐标
    private int downY;
    // 手指移动到屏幕的X坐标
    private int moveX;
    // 手指移动到屏幕的Y坐标
    private int moveY;

    // 长按的GridView的位置
    private int position;

    // 自动滚动区 顶部
    private int upScrollBound;
    // 自动滚动区 底部
    private int downScrollBound;
    // 手指触摸View上的Y坐标
    private int itemOffsetY;
    // 手指触摸View上的X坐标
    private int itemOffsetX;
    // 手指触摸View偏移的Y坐标
    private int windowOffsetY;
    // 手指触摸View偏移的X坐标
    private int windowOffsetX;

    // 执行长按和滚动Runnable的Handler
    private Handler handler = new Handler();
    // 长按绑定的Runnable的延迟时间
    private long dragResponseMs = 1000;
    // 是否在拖动状态
    private boolean dragging = false;
    // 触摸到的View
    private View touchedView = null;
    // 屏幕中的bitmap
    private Bitmap dragBitmap;

    // window管理器
    private WindowManager windowManager;

    // 系统震动
    private Vibrator vibrator;
    // window布局参数
    private WindowManager.LayoutParams dragParams;

    //拖拽点的View
    private android.widget.ImageView dragImageView;

    // 状态栏的高度
    private int statusBarHeight;

    // 是否可以移动位置
    private boolean moveEnabled = true;

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // getStatusBarHeight casts the context to Activity, so this view must be created with an
        // Activity context.
        statusBarHeight = getStatusBarHeight(context);
    }

    /**
     * 获得状态栏的高度
     * @param context
     */
    private static int getStatusBarHeight(Context context)
    {
        Class<?> c;
        Object dimens;
        java.lang.reflect.Field field;
        int x;
        int statusBarHeight = 0;

        Rect rectangle = new Rect();
        Window window = ((Activity) context).getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // The top of the window's visible frame is used first; if it is 0, the status_bar_height
        // dimension id is read by reflection from the internal R class and resolved to pixels, and
        // any failure there leaves the result at 0.
        statusBarHeight = rectangle.top;
        if (statusBarHeight ==0) {
            try {
                c = Class.forName("com.android.internal.R$dimen");
                dimens = c.newInstance();
                field = c.getField("status_bar_height");
                x = Integer.parseInt(field.get(dimens).toString());
                statusBarHeight = context.getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    /**
     * 将拖拽的点松开时恢复
     */
    private void finishDrag()
    {
        //将拖拽位置的点设为可见
        View old = getChildAt(position - getFirstVisiblePosition());
        // position is kept current by onDragPositionChanged, so this shows the one cell that was
        // hidden, which is the one under the drag.
        old.setVisibility(View.VISIBLE);

        //将拖拽的点从window中删除
        removeDragImage();
    }

    /**
     * 更新拖拽图片的window
     * @param x
     * @param y
     */
    private void updateDrag(int x, int y)
    {
        //更新 拖拽视图的 位置
        dragParams.x = x - itemOffsetX + windowOffsetX;
        // Uses the same local-to-screen mapping as createDragImage, applied to the current finger
        // point.
        dragParams.y = y - itemOffsetY + windowOffsetY - statusBarHeight;
        windowManager.updateViewLayout(dragImageView, dragParams);

        //改变 View 的位置
        onDragPositionChanged(x, y);

        //自动滚动判断
        handler.post(scrollRunnable);
    }

    /**
     * 创建 DragingImageView 加到 window
     * @param bitmap
     * @param downX
     * @param downY
     */
    private void createDragImage(Bitmap bitmap, int downX, int downY)
    {
        dragParams = new WindowManager.LayoutParams();
        dragParams.format = PixelFormat.TRANSLUCENT;
        dragParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Subtracting itemOffset keeps the finger on the same spot of the image as on the cell,
        // and adding windowOffset (raw minus local at the down event) moves into screen space.
        // Example: down at local (120,300), raw (120,380), cell top-left (100,250), status bar 50,
        // gives itemOffset (20,50), windowOffset (0,80), x = 100 and y = 300-50+80-50 = 280.
        dragParams.x = downX - itemOffsetX + windowOffsetX;
        dragParams.y = downY - itemOffsetY + windowOffsetY - statusBarHeight;

        dragParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dragParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // These flags let touches pass through the floating image, so move and up events keep
        // reaching this grid.
        dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        dragImageView = new ImageView(getContext());
        dragImageView.setImageBitmap(bitmap);

        windowManager.addView(dragImageView, dragParams);
    }

    /**
     * 判断给出的点是否在view 的宽高方位内
     * @param view
     * @param x
     * @param y
     * @return
     */
    private boolean isPointInView(View view, int x, int y)
    {
        // A null view, meaning no cell was touched, counts as outside. Left and top are in the
        // grid's coordinates, matching ev.getX/getY, and the edges count as inside.
        if (view == null)
            return false;
        int left = view.getLeft();
        int top = view.getTop();
        if (x < left || x > left + view.getWidth() || y < top || y > top
                + view.getHeight())
        {
            return false;
        }
        return true;
    }

    /**
     * 将dragImageView从window删除
     */
    private void removeDragImage() {
        // Clearing the field after removal means a second call does nothing instead of removing
        // the view twice.
        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
    }

    /**
     * 根据手指在屏幕的Point位置调整位置
     * @param x
     * @param y
     */
    private void onDragPositionChanged(int x, int y) {
        // 得到当前position
        int to = pointToPosition(x, y);
        // Only a different, valid cell triggers a swap: the target is hidden and the previous cell
        // shown, so exactly one cell stays hidden. Example: dragging from 2 over 3 reports
        // onItemMoved(2,3) and position becomes 3, so the next step starts from 3.
        if ((to != position) && (to != AdapterView.INVALID_POSITION))
        {
            // 将to这个位置的View变为不可见
            View toView = getChildAt(to - getFirstVisiblePosition());

            toView.setVisibility(View.INVISIBLE);

            // 将长按的那个位置的View变为可见
            getChildAt(position - getFirstVisiblePosition()).setVisibility(
                    View.VISIBLE);

            // 如果你监听了此View的位置改变
            if (changeListener != null) {
                // 回调监听器中方法
                changeListener.onItemMoved(position, to);
            }

            // 更新position
            position = to;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // With moving disabled, every event goes straight to the normal GridView handling; in
        // every case super still receives the event.
        if(moveEnabled){
            int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    //将需要长按的点的runnable放入handler队列
                    handler.postDelayed(longPressRunnable, dragResponseMs);

                    downX = (int) ev.getX();
                    downY = (int) ev.getY();

                    // The long press is scheduled before the hit test and cancelled again if the
                    // down missed every cell.
                    position = pointToPosition(downX, downY);

                    //如果没按到 View
                    if (position == AdapterView.INVALID_POSITION) {
                        handler.removeCallbacks(longPressRunnable);
                        return super.dispatchTouchEvent(ev);
                    }

                    //找到点击的View
                    touchedView = getChildAt(position
                            - getFirstVisiblePosition());

                    //将手指触摸点在其的相对位置计算出来
                    itemOffsetY = downY - touchedView.getTop();
                    itemOffsetX = downX - touchedView.getLeft();

                    // Raw minus local coordinates give the offset from grid space to screen space
                    // that the image window needs.
                    windowOffsetY = (int) (ev.getRawY() - downY);
                    windowOffsetX = (int) (ev.getRawX() - downX);
                    //自动滚动 位置上下
                    upScrollBound = getHeight() / 4;
                    // The auto-scroll zones are the top and bottom quarters; a height of 800 gives
                    // bounds 200 and 600.
                    downScrollBound = getHeight() * 3 / 4;

                    //创建 行为 View 的 Bitmap 对象
                    touchedView.setDrawingCacheEnabled(true);

                    // The snapshot is taken on every down, before any long press is known, so
                    // longPressRunnable has a bitmap ready; the drawing cache is destroyed right
                    // after.
                    Bitmap bm = touchedView.getDrawingCache();
                    dragBitmap = Bitmap.createBitmap(bm);
                    touchedView.destroyDrawingCache();

                    break;
                case MotionEvent.ACTION_MOVE:
                    //当上下滑动时
                    int x = (int) ev.getX();
                    int y = (int) ev.getY();

                    //移出了按下的View则取消长按
                    if (!isPointInView(touchedView, x, y) )
                    {
                        // Leaving the touched cell before the delay cancels the long press; moves
                        // that stay inside keep it pending.
                        handler.removeCallbacks(longPressRunnable);
                    }
                    break;
                // UP only cancels pending work here; ending an active drag on UP is done by
                // onTouchEvent.
                case MotionEvent.ACTION_UP:
                    //将长按的 runnable 和 scrollRunnable 从队列中移除
                    handler.removeCallbacks(longPressRunnable);
                    handler.removeCallbacks(scrollRunnable);
                    break;
                // CANCEL also ends an active drag here, because onTouchEvent handles only MOVE and
                // UP.
                case MotionEvent.ACTION_CANCEL:
                    handler.removeCallbacks(longPressRunnable);
                    handler.removeCallbacks(scrollRunnable);
                    if (dragging) {
                        finishDrag();
                        dragging = false;
                    }
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 处理与用户交互的View
     *
     * @param ev
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        //如果 不能拖动 或者不是拖拽状态不生效
        if(moveEnabled && dragging && (dragImageView != null)) {
            // During a drag every event is consumed, so the grid does not scroll or click on its
            // own. The image check ensures there is a window view for updateViewLayout.
            int action = ev.getAction();
            //当手指在屏幕上移动时
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    moveX = (int) ev.getX();
                    moveY = (int) ev.getY();

                    //拖动的图片
                    updateDrag(moveX, moveY);
                    break;
                case MotionEvent.ACTION_UP:
                    // The hidden cell is restored and the image removed before the drag flag is
                    // cleared.
                    finishDrag();
                    dragging = false;
                    break;
                default:
                    break;
            }

            //屏蔽之前的触摸事件
            return true;
        }

        return super.onTouchEvent(ev);
    }

    /**
     * 判断GridView在拖动的时候是否需要滚动
     */
    private Runnable scrollRunnable = new Runnable() {

        @Override
        public void run() {

            int offset = 0;
            // The runnable reschedules itself every 25 ms while moveY is in the bottom or top zone
            // and stops in the middle band. Each run repeats the swap check, because scrolling
            // moves cells under a still finger.
            if (moveY > downScrollBound) {
                // 向上滚动
                offset = -80;
                //滚动效果
                handler.postDelayed(scrollRunnable, 25);
            } else if (moveY < upScrollBound) {
                //向下滚动
                offset = 80;
                handler.postDelayed(scrollRunnable, 25);
            } else {
                offset = 0;
                //终止自动向上 向下
                handler.removeCallbacks(scrollRunnable);
            }

            // 判断是否需要位置交换
            onDragPositionChanged(moveX, moveY);
            // The current cell is asked to sit 80 px higher or lower than now; with its top at 500
            // and offset -80 it is placed at 420, which scrolls the content 80 px toward later
            // rows.
            final View selectedView = DragGridView.this.getChildAt(position - getFirstVisiblePosition());

            //将 此View 的位置移动到 滚动距离上
            smoothScrollToPositionFromTop(position, selectedView.getTop() + offset);
        }
    };

    /**
     * 长按点击runnable
     */
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the handler's thread after dragResponseMs and uses touchedView, downX/downY
            // and dragBitmap set at ACTION_DOWN.
            dragging = true;

            //提示震动
            vibrator.vibrate(50);

            // Hiding the original cell leaves only the floating copy visible.
            touchedView.setVisibility(View.INVISIBLE);

            //创建图片,用户标记和可控位移
            createDragImage(dragBitmap, downX, downY);
        }
    };

    /**
     * 设置长按响应时间
     * @param ms
     */
    public void setDragResponseMS(long ms) {
        // The delay is read at each ACTION_DOWN, so a new value applies from the next press.
        this.dragResponseMs = ms;
    }

    /**
     *  设置可以移动
     */
    public void setMoveEnable(boolean enable){
        // Read on every event in both dispatchTouchEvent and onTouchEvent.
        moveEnabled = enable;
    }

    /**
     * 数据交换时回调,将交换的位置返回给监听器
     */
    public interface OnItemMoveListener {
        /**
         * Called once for each cell change during a drag, and newPosition becomes the oldPosition
         * of the next call.
         */
        public void onItemMoved(int oldPosition, int newPosition);
    }

    //数据交换时回调,将交换的位置返回给监听器
    private OnItemMoveListener changeListener;

    public void setOnChangeListener(
            OnItemMoveListener ChangeReceiver) {
        // A null listener turns off the move callbacks.
        changeListener = ChangeReceiver;
    }
}
