/*
 * Turns dot-pen samples into screen points for one page. Each Dot's absolute coordinate plus the
 * page offset is multiplied by a scale and handed to DrawView.addPoint, together with stroke start
 * and end flags, the color and the width. addDot both records a dot and draws it. replay later
 * redraws the recorded dots of one page on an executor thread, working from its own copy of the
 * list so recording can go on. The dot list has its own lock, and the volatile stop flag is what
 * halts that background replay; instances sort by page number.
 */
package cn.soldalix.groups.ui.view;

import android.graphics.Color;

import com.midera.tqlpencomm.Dot;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * 点阵笔一页的绘制助手（名字沿用调用方的叫法，它不是对话框）：把笔的点（Dot 的绝对坐标）
 * 换算到屏幕上，画进一个 DrawView，并记下这一页的点以便回放。
 * <p>
 * 换算：drawn = (ab + offset) * scale。没有 setScaleX/Y 时，scale 让纸宽（setPaperSize，
 * 默认 2000 x 3000）铺满显示宽度（屏幕宽度减去两侧的 left）。cellX/cellY 是去掉偏移后的
 * 点阵格（ab / 15）。按页号排序。
 */
public class LoadingDialog implements Comparable<LoadingDialog> {

    /**
     * May be null; dots are then still recorded and the coordinate fields still update.
     */
    public final DrawView drawView;
    /** 最近一个点画在 drawView 上的位置 */
    public float drawnX, drawnY;
    /** 最近一个点所在的点阵格 */
    public float cellX, cellY;

    private final int screenWidth;
    private final int screenHeight;
    private final int left;
    private final int top;
    private int pageId;
    private int paperWidth = 2000;
    private int paperHeight = 3000;
    private float offsetX;
    private float offsetY;
    /**
     * Boxed so that null means not set, in which case the scale comes from the paper width. Once
     * setScaleX or setScaleY has been called there is no way back to the derived value.
     */
    private Float scaleX;
    private Float scaleY;
    private float strokeWidth = 2;
    private int color = Color.BLACK;
    /**
     * Volatile because replay's background task reads it between points.
     */
    private volatile boolean stopped;
    /**
     * Whether the last live dot left a stroke open; replay keeps a separate local flag, so it
     * never touches this one.
     */
    private boolean penDown;
    private final List<Dot> dots = new ArrayList<Dot>();

    public LoadingDialog(DrawView drawView, int screenWidth, int screenHeight, int left, int top) {
        this.drawView = drawView;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.left = left;
        this.top = top;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public void setPaperSize(int width, int height) {
        this.paperWidth = width;
        this.paperHeight = height;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    /** 笔的颜色：1 红，5 蓝，6 及其他 黑 */
    public void setPenColor(int penColor) {
        switch (penColor) {
            case 1:
                color = Color.RED;
                break;
            case 5:
                color = Color.BLUE;
                break;
            default:
                color = Color.BLACK;
                break;
        }
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    /** 显示宽度：屏幕宽度减去两侧留白 */
    public float getDisplayWidth() {
        // Clamped at 0, so margins wider than the screen give a zero width, and then a zero scale,
        // rather than a negative one. For example, a 1080-wide screen with left 40 gives 1000.
        return Math.max(0, screenWidth - 2 * left);
    }

    /** 显示高度：按纸的宽高比 */
    public float getDisplayHeight() {
        // Computed in float: a width of 1000 with the default 2000 x 3000 paper gives 1500. A zero
        // paper width yields 0 instead of dividing by zero.
        return paperWidth == 0 ? 0 : getDisplayWidth() * paperHeight / paperWidth;
    }

    private float scaleX() {
        // Example: a display width of 1000 over a paper width of 2000 gives 0.5. A zero paper
        // width falls back to 1.
        return scaleX != null ? scaleX : (paperWidth == 0 ? 1 : getDisplayWidth() / paperWidth);
    }

    private float scaleY() {
        // Also divides by the paper width rather than the height, so the derived scale is equal on
        // both axes and keeps the aspect ratio that getDisplayHeight assumes.
        return scaleY != null ? scaleY : (paperWidth == 0 ? 1 : getDisplayWidth() / paperWidth);
    }

    private static float absX(Dot dot) {
        // The dot is converted with Dot.toAbsolute only when both absolute coordinates are 0, so a
        // real dot at exactly (0, 0) also takes that path.
        return dot.ab_x != 0 || dot.ab_y != 0 ? dot.ab_x : Dot.toAbsolute(dot.x, dot.fx);
    }

    private static float absY(Dot dot) {
        return dot.ab_x != 0 || dot.ab_y != 0 ? dot.ab_y : Dot.toAbsolute(dot.y, dot.fy);
    }

    /** 记下并画出一个点；drawnX/Y、cellX/Y 随之更新 */
    public void addDot(Dot dot) {
        synchronized (dots) {
            dots.add(dot);
        }
        draw(drawView, dot);
    }

    private void draw(DrawView view, Dot dot) {
        float x = absX(dot) + offsetX;
        float y = absY(dot) + offsetY;
        // The cell is taken after the offset is added: ab_x 300 with offsetX 100 gives 400 / 15 ≈
        // 26.67.
        cellX = x / 15f;
        cellY = y / 15f;
        // The same 400 at scale 0.5 gives drawnX 200.
        drawnX = x * scaleX();
        drawnY = y * scaleY();
        // A stroke starts on PEN_DOWN or whenever the previous one was closed, so a stream that
        // lost its PEN_DOWN still begins a fresh stroke and does not join the last one.
        boolean start = dot.type == Dot.DotType.PEN_DOWN || !penDown;
        boolean end = dot.type == Dot.DotType.PEN_UP;
        penDown = !end;
        if (view != null) {
            view.addPoint(drawnX, drawnY, start, end, color, strokeWidth);
        }
    }

    /** 擦掉这一页 */
    public void clear() {
        synchronized (dots) {
            dots.clear();
        }
        // Reset so that the first dot after clearing starts a new stroke instead of connecting to
        // erased ink.
        penDown = false;
        if (drawView != null) {
            drawView.clear();
        }
    }

    /** 不再使用：放掉记下的点和笔迹 */
    public void release() {
        // Setting stopped ends any running replay at its next point. Nothing here resets it, so
        // setStopped(false) is needed before this object can replay again.
        stopped = true;
        clear();
    }

    /**
     * 在 executor 里把页 pageId 的点重新画到 view 上，每点间隔 delayMillis；
     * setStopped(true) 或取消（interrupt）时停下。
     */
    public Future replay(final DrawView view, ExecutorService executor, final int pageId, final int delayMillis) {
        final List<Dot> copy;
        synchronized (dots) {
            // Snapshot taken under the lock, so the task iterates its own list while addDot keeps
            // appending.
            copy = new ArrayList<Dot>(dots);
        }
        return executor.submit(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.clear();
                }
                boolean down = false;
                for (Dot dot : copy) {
                    // Checked before every point: Future.cancel(true) interrupts the thread, and
                    // the stopped flag covers callers that hold no Future.
                    if (stopped || Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    // Filters by the pageId argument, not by the field set through setPageId.
                    if (dot.PageID != pageId) {
                        continue;
                    }
                    // Offset, scale, color and stroke width are read live, so changing them
                    // mid-replay affects the remaining points. drawnX/Y and cellX/Y are not
                    // updated here.
                    float x = (absX(dot) + offsetX) * scaleX();
                    float y = (absY(dot) + offsetY) * scaleY();
                    boolean start = dot.type == Dot.DotType.PEN_DOWN || !down;
                    boolean end = dot.type == Dot.DotType.PEN_UP;
                    down = !end;
                    if (view != null) {
                        view.addPoint(x, y, start, end, color, strokeWidth);
                    }
                    try {
                        // An interrupt during the sleep clears the interrupt flag and throws, so
                        // the catch has to return itself.
                        Thread.sleep(delayMillis);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
    }

    @Override
    public int compareTo(LoadingDialog other) {
        // Uses an explicit comparison rather than subtraction, which could overflow for page ids
        // that lie far apart.
        return pageId < other.pageId ? -1 : (pageId == other.pageId ? 0 : 1);
    }
}
