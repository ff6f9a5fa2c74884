// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves:
// whether a chart writes its data set labels under the drawing.
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
