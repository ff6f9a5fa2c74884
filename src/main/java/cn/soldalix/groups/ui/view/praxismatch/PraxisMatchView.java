/*
 * A horizontal row made of a left column, an empty spacer and a right column. bindData loads both
 * lists and restores saved pairs from optionsMap by matching ids to indexes. It also builds one
 * tappable TextView per item, tagged with its side and index. onClick turns taps into a pending
 * left item and then a pair toggle, and sends the whole pair list to the listener. dispatchDraw
 * draws over the rows: first the correct lines, then the student's lines. pairs holds indexes, so
 * lefts and rights must stay in the same order between binding and drawing.
 */
package cn.soldalix.groups.ui.view.praxismatch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.logic.transport.data.DictationItem;
import cn.soldalix.groups.logic.transport.data.PraxisAnswer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 连线题（类型 16）：左列为题目的各项（answers），右列为可连的选项（options）。
 * 左项的 answer 是与它相配的右项 id。学生先点左项再点右项连一条线（再点同一对取消），
 * 每次变化把全部连线（id 为左项 id，answer 为右项 id）交给 PraxisMatchListener；
 * optionsMap 里本题 key 下已有的连线先画出来。analysis 或 showLineAuto 时画出正确连线（绿色）。
 */
public class PraxisMatchView extends LinearLayout implements View.OnClickListener {

    public interface PraxisMatchListener {
        void onMatchChanged(String key, List<PraxisAnswer> pairs);
    }

    private static final int COLOR_MINE = Color.parseColor("#1e88e5");
    /**
     * Correct lines are drawn before the student's blue lines, so a matching student line covers
     * its green one.
     */
    private static final int COLOR_RIGHT = Color.parseColor("#34c759");

    private final LinearLayout leftColumn;
    private final LinearLayout rightColumn;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean analysis;
    private boolean showLineAuto;
    private PraxisMatchListener listener;
    private HashMap<String, List<PraxisAnswer>> optionsMap;
    private String key;
    private List<PraxisAnswer> lefts = new ArrayList<PraxisAnswer>();
    private List<PraxisAnswer> rights = new ArrayList<PraxisAnswer>();
    /** 学生的连线：左项下标 -> 右项下标 */
    private final HashMap<Integer, Integer> pairs = new HashMap<Integer, Integer>();
    /**
     * Index of the left row waiting for a right row, or -1 when none is waiting.
     */
    private int pendingLeft = -1;

    public PraxisMatchView(Context context) {
        this(context, null);
    }

    public PraxisMatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        leftColumn = new LinearLayout(context);
        leftColumn.setOrientation(VERTICAL);
        rightColumn = new LinearLayout(context);
        rightColumn.setOrientation(VERTICAL);
        // Weights 2 : 1 : 2 split, for example, 500px into 200, 100 and 200; the lines cross the
        // 100px spacer.
        addView(leftColumn, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));
        addView(new View(context), new LayoutParams(0, 1, 1));
        addView(rightColumn, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));
        paint.setStrokeWidth(dp(2));
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    public void setAnalysis(boolean analysis) {
        this.analysis = analysis;
    }

    public void setShowLineAuto(boolean showLineAuto) {
        this.showLineAuto = showLineAuto;
    }

    public void setPraxisMatchListener(PraxisMatchListener listener) {
        this.listener = listener;
    }

    public void setOptionsMap(HashMap<String, List<PraxisAnswer>> map) {
        optionsMap = map;
    }

    /** Same as bindData. */
    public void bind(DictationItem item, String key) {
        bindData(item, key);
    }

    public void bindData(DictationItem item, String key) {
        this.key = key;
        // Null lists become empty lists, so the loops below and in dispatchDraw need no null
        // checks.
        lefts = item.getAnswers() == null ? new ArrayList<PraxisAnswer>() : item.getAnswers();
        rights = item.getOptions() == null ? new ArrayList<PraxisAnswer>() : item.getOptions();
        // Old pairs and any pending selection are cleared before the saved pairs for this key are
        // applied.
        pairs.clear();
        pendingLeft = -1;
        List<PraxisAnswer> saved = optionsMap == null ? null : optionsMap.get(key);
        if (saved != null) {
            for (PraxisAnswer pair : saved) {
                // Saved pairs hold ids, which are turned back into indexes. A pair whose ids are
                // not found is dropped, and a later pair for the same left item overwrites an
                // earlier one.
                int l = indexOf(lefts, pair.getId());
                int r = indexOf(rights, pair.getAnswer());
                if (l >= 0 && r >= 0) {
                    pairs.put(l, r);
                }
            }
        }
        fill(leftColumn, lefts, true);
        fill(rightColumn, rights, false);
        updateRows();
        invalidate();
    }

    private static int indexOf(List<PraxisAnswer> list, String id) {
        // A null id never matches; with duplicate ids the first match wins.
        if (id == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null && id.equals(list.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    private void fill(LinearLayout column, List<PraxisAnswer> data, boolean left) {
        column.removeAllViews();
        for (int i = 0; i < data.size(); i++) {
            PraxisAnswer a = data.get(i);
            TextView row = new TextView(getContext());
            row.setGravity(Gravity.CENTER);
            row.setPadding(dp(6), dp(10), dp(6), dp(10));
            row.setBackgroundColor(Color.parseColor("#f2f2f2"));
            // Null items or content show as empty rows; otherwise the content is parsed as HTML.
            row.setText(a == null || a.getContent() == null ? "" : Html.fromHtml(a.getContent()));
            // The tag is {0 for left or 1 for right, row index}; onClick reads it to tell sides
            // and rows apart.
            row.setTag(new int[]{left ? 0 : 1, i});
            row.setOnClickListener(this);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.topMargin = dp(6);
            column.addView(row, lp);
        }
    }

    private void updateRows() {
        for (int i = 0; i < leftColumn.getChildCount(); i++) {
            // Only the left column is highlighted, and only the row waiting for its partner.
            leftColumn.getChildAt(i).setSelected(i == pendingLeft);
            ((TextView) leftColumn.getChildAt(i)).setTextColor(i == pendingLeft ? COLOR_MINE : Color.parseColor("#333333"));
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored in analysis mode and when no listener is set.
        if (listener == null || analysis) {
            return;
        }
        int[] tag = (int[]) v.getTag();
        if (tag[0] == 0) {
            // Tapping the pending left row again cancels it; tapping another left row moves the
            // selection.
            pendingLeft = pendingLeft == tag[1] ? -1 : tag[1];
        } else if (pendingLeft >= 0) {
            Integer old = pairs.get(pendingLeft);
            // Tapping the right row already paired with this left row removes the pair; any other
            // right row replaces it. A right row can be paired with several left rows.
            if (old != null && old == tag[1]) {
                pairs.remove(pendingLeft);
            } else {
                pairs.put(pendingLeft, tag[1]);
            }
            pendingLeft = -1;
            // Rebuilt in left-row order. Example: pairs {0 to 2}, left 0 with id a, right 2 with
            // id z gives one PraxisAnswer with id a and answer z.
            List<PraxisAnswer> result = new ArrayList<PraxisAnswer>();
            for (int l = 0; l < lefts.size(); l++) {
                Integer r = pairs.get(l);
                if (r != null && lefts.get(l) != null && rights.get(r) != null) {
                    PraxisAnswer pair = new PraxisAnswer();
                    pair.setId(lefts.get(l).getId());
                    pair.setAnswer(rights.get(r).getId());
                    result.add(pair);
                }
            }
            listener.onMatchChanged(key, result);
        }
        updateRows();
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The correct right row for each left item is the one whose id equals that item's answer;
        // answers with no match draw nothing.
        if (analysis || showLineAuto) {
            paint.setColor(COLOR_RIGHT);
            for (int l = 0; l < lefts.size(); l++) {
                PraxisAnswer left = lefts.get(l);
                int r = left == null ? -1 : indexOf(rights, left.getAnswer());
                if (r >= 0) {
                    drawLine(canvas, l, r);
                }
            }
        }
        paint.setColor(COLOR_MINE);
        for (java.util.Map.Entry<Integer, Integer> e : pairs.entrySet()) {
            drawLine(canvas, e.getKey(), e.getValue());
        }
    }

    private void drawLine(Canvas canvas, int l, int r) {
        // Skips indexes with no row behind them, for example before the columns are rebuilt.
        if (l >= leftColumn.getChildCount() || r >= rightColumn.getChildCount()) {
            return;
        }
        View a = leftColumn.getChildAt(l);
        View b = rightColumn.getChildAt(r);
        // Lines run from the right edge of the left column to the left edge of the right column.
        // Row tops are relative to their column, so the column top is added to reach the row's
        // vertical center.
        float x1 = leftColumn.getRight();
        float y1 = leftColumn.getTop() + a.getTop() + a.getHeight() / 2f;
        float x2 = rightColumn.getLeft();
        float y2 = rightColumn.getTop() + b.getTop() + b.getHeight() / 2f;
        canvas.drawLine(x1, y1, x2, y2, paint);
    }
}
