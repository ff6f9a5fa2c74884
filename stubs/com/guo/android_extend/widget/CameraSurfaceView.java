// Stand-in for android_extend (com.guo.android_extend.widget.CameraSurfaceView), which no registry serves:
// opens the camera through its listener when the surface is created, hands every preview frame to
// onPreview and passes the result on to the render callbacks of the linked CameraGLSurfaceView (no GL
// renderer runs there: the frame's rectangles are kept by its GLES2Render, nothing is drawn).
package com.guo.android_extend.widget;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Frames go from the camera to onPreview and on to the render callbacks. Unlike the library's
 * view, no frame reaches the linked CameraGLSurfaceView for drawing.
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public interface OnCameraListener {
        Camera setupCamera();

        void setupChanged(int format, int width, int height);

        boolean startPreviewImmediately();

        Object onPreview(byte[] data, int width, int height, int format, long timestamp);

        void onBeforeRender(CameraFrameData data);

        void onAfterRender(CameraFrameData data);
    }

    private OnCameraListener listener;
    private Camera camera;
    private CameraGLSurfaceView glSurfaceView;
    private boolean mirror;
    private int renderDegree;
    private boolean printFps;
    private long frames;

    public CameraSurfaceView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setOnCameraListener(OnCameraListener listener) {
        this.listener = listener;
    }

    /**
     * autoFit is ignored, and mirror and renderDegree are only stored. The library's view uses
     * them to size, flip and rotate what it draws.
     */
    public void setupGLSurafceView(CameraGLSurfaceView glSurfaceView, boolean autoFit, boolean mirror, int renderDegree) {
        this.glSurfaceView = glSurfaceView;
        this.mirror = mirror;
        this.renderDegree = renderDegree;
    }

    /**
     * Only the flag is kept. No frame rate is shown or logged, unlike the library.
     */
    public void debug_print_fps(boolean show, boolean log) {
        this.printFps = show || log;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (listener == null) {
            return;
        }
        camera = listener.setupCamera();
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            return;
        }
        camera.setPreviewCallback(this);
        if (listener.startPreviewImmediately()) {
            camera.startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (listener != null) {
            listener.setupChanged(format, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (listener == null || camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = parameters.getPreviewSize();
        int format = parameters.getPreviewFormat();
        Object params = listener.onPreview(data, size.width, size.height, format, System.nanoTime());
        CameraFrameData frame = new CameraFrameData(data, size.width, size.height, format, params);
        // The two callbacks run back to back with nothing drawn between them. The library renders
        // the frame between them.
        listener.onBeforeRender(frame);
        listener.onAfterRender(frame);
        frames++;
    }
}
