// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves:
// the slices of a pie.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.PieEntry;

public interface IPieDataSet extends IDataSet<PieEntry> {
}
