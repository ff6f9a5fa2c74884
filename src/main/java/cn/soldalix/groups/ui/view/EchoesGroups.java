/*
 * Draws a looping ripple of three filled circles that grow from the view's centre out to half its
 * shorter side, fading as they grow. start records the cycle length and the start time and asks
 * for a redraw. Each onDraw derives every ring's radius and alpha from the elapsed time, then
 * requests the next frame. The loop ends when stop clears the running flag, because the next draw
 * then returns before requesting another frame.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 搜索中的回声动画：几圈圆从中心向外扩散、渐淡。start(duration) 开始（一圈扩散一次用
 * duration 毫秒），stop() 停下并清空。
 */
public class EchoesGroups extends View {

    private static final int ECHOES = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long duration;
    private long startTime;
    private boolean running;

    public EchoesGroups(Context context) {
        super(context);
        init();
    }

    public EchoesGroups(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EchoesGroups(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#2f8cf0"));
    }

    public void start(long duration) {
        // A zero or negative duration falls back to 2000 ms, which also keeps the modulo and
        // division in onDraw from dividing by zero.
        this.duration = duration > 0 ? duration : 2000;
        this.startTime = SystemClock.uptimeMillis();
        this.running = true;
        invalidate();
    }

    public void stop() {
        running = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!running) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(cx, cy);
        long elapsed = SystemClock.uptimeMillis() - startTime;
        for (int i = 0; i < ECHOES; i++) {
            // Each ring is offset by a third of a cycle. Example with duration 3000 and elapsed
            // 500: ring 0 gets 500/3000 ≈ 0.17, ring 1 gets 1500/3000 = 0.5 and ring 2 gets
            // 2500/3000 ≈ 0.83.
            float phase = ((elapsed + i * duration / ECHOES) % duration) / (float) duration;
            // Alpha falls linearly from 153 (60% of 255) at phase 0 to 0 at phase 1, so a ring is
            // faintest at its largest.
            paint.setAlpha((int) (255 * (1 - phase) * 0.6f));
            canvas.drawCircle(cx, cy, maxRadius * phase, paint);
        }
        // Asking for the next frame from inside onDraw keeps the animation going; once running is
        // false the early return skips this, and the loop stops.
        postInvalidateOnAnimation();
    }
}
