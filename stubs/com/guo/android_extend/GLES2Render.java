// Stand-in for android_extend (com.guo.android_extend.GLES2Render), which no registry serves: the renderer
// of a CameraGLSurfaceView; it keeps the rectangles to draw over the next frame.
package com.guo.android_extend;

import android.graphics.Rect;

public class GLES2Render {
    private Rect[] rects = new Rect[0];
    private int color;
    private int thickness;

    public void draw_rect(Rect[] rects, int color, int thickness) {
        this.rects = rects != null ? rects : new Rect[0];
        this.color = color;
        this.thickness = thickness;
    }
}
