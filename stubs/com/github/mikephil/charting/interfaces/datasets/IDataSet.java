// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves:
// what a chart reads from one data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IDataSet<T extends Entry> {
    String getLabel();

    int getEntryCount();

    T getEntryForIndex(int index);

    boolean addEntry(T entry);

    int getColor(int index);

    boolean isDrawValuesEnabled();
}
