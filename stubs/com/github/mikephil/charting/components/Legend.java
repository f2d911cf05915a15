// Small replacement for MPAndroidChart's Legend (com.github.mikephil.charting, not served here):
// when enabled, the PieChart draws a key of slice colours and entry labels under the pie.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
