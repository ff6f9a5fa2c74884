// Stand-in for NewbieGuide (com.app.hubert.guide), which no registry serves: a guide layout placed beside a
// highlight (Gravity.TOP, BOTTOM, LEFT or RIGHT of it).
package com.app.hubert.guide.model;

public class RelativeGuide {
    public final int layout;
    public final int gravity;

    public RelativeGuide(int layout, int gravity) {
        this.layout = layout;
        this.gravity = gravity;
    }
}
