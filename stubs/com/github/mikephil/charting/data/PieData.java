// Small replacement for MPAndroidChart's PieData (com.github.mikephil.charting, not served here):
// the data a PieChart draws, one data set.
package com.github.mikephil.charting.data;

public class PieData {
    private final PieDataSet dataSet;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }
}
