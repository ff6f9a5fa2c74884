// Stand-in for NewbieGuide (com.app.hubert.guide), which no registry serves: the shape of a highlight.
package com.app.hubert.guide.model;

public class HighLight {
    public enum Shape {
        CIRCLE, RECTANGLE, OVAL, ROUND_RECTANGLE
    }
}
