// Stand-in for NewbieGuide (com.app.hubert.guide), which no registry serves: one page of a guide, its
// highlighted screen areas with their options.
package com.app.hubert.guide.model;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class GuidePage {

    public static class Area {
        public final RectF rect;
        public final HighLight.Shape shape;
        public final int round;
        public final HighlightOptions options;

        Area(RectF rect, HighLight.Shape shape, int round, HighlightOptions options) {
            this.rect = rect;
            this.shape = shape;
            this.round = round;
            this.options = options;
        }
    }

    public final List<Area> areas = new ArrayList<>();

    public static GuidePage newInstance() {
        return new GuidePage();
    }

    public GuidePage addHighLight(RectF rectF, HighLight.Shape shape, int round, HighlightOptions options) {
        areas.add(new Area(rectF, shape, round, options));
        return this;
    }
}
