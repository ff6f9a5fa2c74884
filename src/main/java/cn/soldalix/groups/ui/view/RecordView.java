/*
 * A press-and-hold record button: ACTION_DOWN starts a recording, ACTION_UP ends it, and a finger
 * dragged past the button's edges marks the recording as cancelled. Only startRecord and
 * finishRecord change recording, and each reports to the subclass hooks and to the optional
 * RecordCallback. While a recording runs, a main-thread runnable reports the elapsed time each
 * second. Detaching from the window ends a running recording and keeps it.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

/**
 * 按住录音的按钮：按下开始，松开结束，按住时手指移出按钮表示放弃。按下、开始、每秒计时、移动、松开
 * 都交给 RecordCallback；onRecordPressed 返回 true 时这次按下不录。真正的录音由子类在 onStartRecord /
 * onStopRecord 里完成（LongPressRecordImageButton）。
 */
public class RecordView extends ImageButton {

    public interface RecordCallback {
        /** 按下时；返回 true 表示这次不录 */
        boolean onRecordPressed(RecordView recordView);

        void onRecordStart(RecordView recordView);

        /** 录音中每秒一次，duration 为已录毫秒 */
        void onRecordTick(RecordView recordView, long duration);

        /** 按住时手指移动，isCancelState() 表示此时松开会放弃 */
        void onRecordMoved(RecordView recordView);

        void onRecordReleased(RecordView recordView);
    }

    private static final long TICK_INTERVAL = 1000L;

    /**
     * Uses the main looper, so ticks and their callbacks run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecordCallback viewCallback;
    private boolean recording;
    private boolean cancelState;
    private long startTime;

    /**
     * Reposts itself every interval until recording turns false; finishRecord also removes it, so
     * no tick is left queued.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!recording) {
                return;
            }
            if (viewCallback != null) {
                viewCallback.onRecordTick(RecordView.this, getDuration());
            }
            handler.postDelayed(this, TICK_INTERVAL);
        }
    };

    public RecordView(Context context) {
        super(context);
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setViewCallback(RecordCallback callback) {
        this.viewCallback = callback;
    }

    public boolean isRecording() {
        return recording;
    }

    /** 手指已移出按钮：此时松开放弃这段录音 */
    public boolean isCancelState() {
        return cancelState;
    }

    /** 已录毫秒；没在录时为 0 */
    public long getDuration() {
        // elapsedRealtime does not jump when the wall clock changes. A recording started at 10000
        // and read at 13500 gives 3500.
        return recording ? SystemClock.elapsedRealtime() - startTime : 0L;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false for a rejected press means the rest of this gesture's events are
                // not delivered to this view.
                if (viewCallback != null && viewCallback.onRecordPressed(this)) {
                    return false;
                }
                setPressed(true);
                // If onStartRecord fails, the gesture is still consumed but recording stays false,
                // so the later release only calls onRecordReleased and finishRecord returns at
                // once.
                startRecord();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (recording) {
                    // A point left of, above, right of or below the view counts as outside. With
                    // width 200, x = -5 and x = 210 are both outside.
                    boolean outside = event.getX() < 0 || event.getY() < 0
                            || event.getX() > getWidth() || event.getY() > getHeight();
                    // onRecordMoved fires only when the finger crosses the edge, not on every
                    // move.
                    if (outside != cancelState) {
                        cancelState = outside;
                        if (viewCallback != null) {
                            viewCallback.onRecordMoved(this);
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                // Called before finishRecord so the callback still sees isRecording(), the running
                // duration and the cancel state of this release.
                if (viewCallback != null) {
                    viewCallback.onRecordReleased(this);
                }
                finishRecord(cancelState, true);
                return true;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (viewCallback != null) {
                    viewCallback.onRecordReleased(this);
                }
                // A cancelled gesture always discards the recording, wherever the finger was.
                finishRecord(true, true);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void startRecord() {
        if (recording) {
            return;
        }
        // Reset before the hook so a new recording never starts in the cancelled state.
        cancelState = false;
        if (!onStartRecord()) {
            return;
        }
        recording = true;
        startTime = SystemClock.elapsedRealtime();
        setSelected(true);
        if (viewCallback != null) {
            viewCallback.onRecordStart(this);
        }
        handler.postDelayed(tick, TICK_INTERVAL);
    }

    /** 结束正在进行的录音并保留它（如界面离开前台时） */
    public void stopRecord() {
        finishRecord(false, false);
    }

    private void finishRecord(boolean cancel, boolean fromButton) {
        if (!recording) {
            return;
        }
        // Read before recording is cleared, because getDuration returns 0 once recording is false.
        long duration = getDuration();
        recording = false;
        cancelState = false;
        handler.removeCallbacks(tick);
        setSelected(false);
        onStopRecord(duration, cancel, fromButton);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends and keeps a running recording, so no tick stays queued after the view leaves the
        // window.
        stopRecord();
        super.onDetachedFromWindow();
    }

    /** 开始录音；返回 false 表示没能开始 */
    protected boolean onStartRecord() {
        return true;
    }

    /** 录音结束：cancel 为放弃，fromButton 表示由松开按钮结束 */
    protected void onStopRecord(long duration, boolean cancel, boolean fromButton) {
    }
}
