// Stand-in for android_extend (com.guo.android_extend.widget.CameraGLSurfaceView), which no registry serves:
// the surface the camera frames are shown on, sized to the preview's aspect ratio.
package com.guo.android_extend.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.guo.android_extend.GLES2Render;

/**
 * A GLSurfaceView that sets no renderer, so nothing is drawn on it, unlike the library's view,
 * which renders each camera frame and the rectangles given to its GLES2Render.
 */
public class CameraGLSurfaceView extends GLSurfaceView {
    private final GLES2Render render = new GLES2Render();
    private int ratioWidth;
    private int ratioHeight;

    public CameraGLSurfaceView(Context context) {
        super(context);
    }

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GLES2Render getGLES2Render() {
        return render;
    }

    public void setAspectRatio(int width, int height) {
        this.ratioWidth = width;
        this.ratioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        if (ratioWidth > 0 && ratioHeight > 0 && width > 0) {
            setMeasuredDimension(width, width * ratioHeight / ratioWidth);
        }
    }
}
