// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves:
// the text a chart writes in its lower right corner.
package com.github.mikephil.charting.components;

public class Description {
    private String text = "Description Label";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
