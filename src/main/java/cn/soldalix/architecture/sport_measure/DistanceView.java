package cn.soldalix.architecture.sport_measure;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.LineData;

/**
 * Line chart of the distance a member has covered during a sport measure (one reading per point).
 * The card is small, so the chart draws no description text and no legend.
 */
public class DistanceView extends LineChart {

    public DistanceView(Context context) {
        super(context);
        init();
    }

    public DistanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        Description description = new Description();
        description.setText("");
        setDescription(description);
        getLegend().setEnabled(false);
    }

    /**
     * Shows the given readings, replacing what was drawn before.
     */
    public void setUpData(LineData data) {
        data.setDrawValues(false);
        setData(data);
        invalidate();
    }
}
