// Small replacement for MPAndroidChart's ComponentBase (com.github.mikephil.charting, not served
// here): whether a chart component (description, legend) is drawn.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
