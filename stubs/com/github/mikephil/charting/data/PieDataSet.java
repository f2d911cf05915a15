// Small replacement for MPAndroidChart's PieDataSet (com.github.mikephil.charting, not served
// here): the slices of a pie with its label, the slice colours (used in turn) and the formatter
// for the values written on the slices.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PieDataSet {
    private final List<PieEntry> entries;
    private final String label;
    private List<Integer> colors = Collections.singletonList(Color.rgb(140, 200, 235));
    private PercentFormatter valueFormatter;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = new ArrayList<>(entries);
        this.label = label;
    }

    public List<PieEntry> getEntries() {
        return Collections.unmodifiableList(entries);
    }

    public String getLabel() {
        return label;
    }

    public List<Integer> getColors() {
        return colors;
    }

    public void setColors(List<Integer> colors) {
        // Rejects a null or empty list, while MPAndroidChart's data set takes the list as given
        // with no such check.
        if (colors == null || colors.isEmpty()) {
            throw new IllegalArgumentException("A data set needs at least one colour");
        }
        this.colors = new ArrayList<>(colors);
    }

    /** The colour of the slice at the index: the colours are used in turn. */
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    /**
     * Null until set, while MPAndroidChart's data set hands out a default formatter instead of
     * null.
     */
    public PercentFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueFormatter(PercentFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }
}
