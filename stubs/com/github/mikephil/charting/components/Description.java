// Small replacement for MPAndroidChart's Description (com.github.mikephil.charting, not served
// here): when enabled, the PieChart writes its data set's label in the bottom-right corner.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
