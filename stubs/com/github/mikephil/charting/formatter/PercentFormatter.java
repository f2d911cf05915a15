// Small replacement for MPAndroidChart's PercentFormatter (com.github.mikephil.charting, not
// served here): writes a slice's value with one decimal and " %" (12.5 gives "12.5 %"); when its
// chart draws raw values instead of percentages, the " %" is left out.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.charts.PieChart;

import java.text.DecimalFormat;

public class PercentFormatter {
    private final DecimalFormat format = new DecimalFormat("###,###,##0.0");
    private final PieChart pieChart;

    public PercentFormatter(PieChart pieChart) {
        this.pieChart = pieChart;
    }

    public String getFormattedValue(float value) {
        String number = format.format(value);
        // MPAndroidChart always adds " %" in this method and makes the percent choice in
        // getPieLabel.
        return pieChart == null || pieChart.isUsePercentValuesEnabled() ? number + " %" : number;
    }
}
