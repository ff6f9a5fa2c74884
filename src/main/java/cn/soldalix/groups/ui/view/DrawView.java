/*
 * Keeps a list of strokes, each a path with its own paint, built point by point through addPoint
 * and drawn in order by onDraw. Every access to the list and to the open stroke is guarded by the
 * list's lock. Each change requests a redraw with postInvalidate, so points can come from a thread
 * other than the UI thread.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 笔迹画板：一组笔画（颜色、粗细、折线），由 LoadingDialog（点阵笔绘制助手）按点加入。
 * 可在任意线程加点，界面线程重画。
 */
public class DrawView extends View {

    private static class Stroke {
        final Path path = new Path();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    private final List<Stroke> strokes = new ArrayList<Stroke>();
    private Stroke current;

    public DrawView(Context context) {
        super(context);
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 加一个点。start 为 true 时开始新的一笔；end 为 true 时这一笔结束。
     */
    public void addPoint(float x, float y, boolean start, boolean end, int color, float width) {
        synchronized (strokes) {
            // A point with no open stroke also starts one, e.g. the first point after an end or
            // after clear; color and width are taken only from a stroke's first point.
            if (start || current == null) {
                current = new Stroke();
                current.paint.setStyle(Paint.Style.STROKE);
                current.paint.setStrokeCap(Paint.Cap.ROUND);
                current.paint.setStrokeJoin(Paint.Join.ROUND);
                current.paint.setColor(color);
                current.paint.setStrokeWidth(width);
                current.path.moveTo(x, y);
                strokes.add(current);
            } else {
                current.path.lineTo(x, y);
            }
            // Closing here means a point that both starts and ends makes a one-point stroke.
            if (end) {
                current = null;
            }
        }
        postInvalidate();
    }

    /** 擦掉全部笔画 */
    public void clear() {
        synchronized (strokes) {
            strokes.clear();
            current = null;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (strokes) {
            for (Stroke stroke : strokes) {
                canvas.drawPath(stroke.path, stroke.paint);
            }
        }
    }
}
