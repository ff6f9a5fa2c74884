// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves:
// a ring of slices, one colour each, with the values written on them and a text in the hole.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

public class PieChart extends Chart<PieData> {
    private CharSequence centerText = "";
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCenterText(CharSequence text) {
        this.centerText = text == null ? "" : text;
        invalidate();
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    @Override
    protected void drawData(Canvas canvas) {
        // Slices get no entry labels and no translucent ring round the hole, both of which the
        // library draws by default.
        IPieDataSet set = mData.getDataSetByIndex(0);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        if (set != null && radius > 0) {
            float total = 0f;
            for (int i = 0; i < set.getEntryCount(); i++) {
                total += Math.abs(set.getEntryForIndex(i).getValue());
            }
            oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
            float angle = 270f;
            IValueFormatter formatter = mData.getValueFormatter();
            boolean drawValues = mData.isDrawValuesEnabled() && set.isDrawValuesEnabled();
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < set.getEntryCount() && total > 0; i++) {
                PieEntry entry = set.getEntryForIndex(i);
                float sweep = Math.abs(entry.getValue()) / total * 360f;
                slicePaint.setColor(set.getColor(i));
                canvas.drawArc(oval, angle, sweep, true, slicePaint);
                if (drawValues && sweep > 0) {
                    double mid = Math.toRadians(angle + sweep / 2f);
                    float r = radius * 0.75f;
                    String text = formatter != null ? formatter.getFormattedValue(entry.getValue(), entry, 0)
                            : String.valueOf(entry.getValue());
                    canvas.drawText(text, cx + (float) (r * Math.cos(mid)), cy + (float) (r * Math.sin(mid)), mTextPaint);
                }
                angle += sweep;
            }
        }
        // the hole, half the radius, with the center text line by line
        slicePaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius * 0.5f, slicePaint);
        String[] lines = centerText.toString().split("\n");
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        float lineHeight = mTextPaint.getFontSpacing();
        float y = cy - lineHeight * (lines.length - 1) / 2f - (mTextPaint.ascent() + mTextPaint.descent()) / 2f;
        for (String line : lines) {
            canvas.drawText(line, cx, y, mTextPaint);
            y += lineHeight;
        }
        // The legend here is only the set label in the lower left; the library's pie legend lists
        // each slice with its colour and label.
        if (set != null && getLegend().isEnabled() && set.getLabel() != null && set.getLabel().length() > 0) {
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(set.getLabel(), getPaddingLeft(), getHeight() - getPaddingBottom() - mTextPaint.descent(), mTextPaint);
        }
    }
}
