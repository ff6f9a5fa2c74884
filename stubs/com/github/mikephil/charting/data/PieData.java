// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves:
// the slice set of a PieChart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

public class PieData extends ChartData<IPieDataSet> {
    public PieData() {
    }
}
