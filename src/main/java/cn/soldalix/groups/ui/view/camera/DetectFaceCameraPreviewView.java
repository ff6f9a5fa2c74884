/*
 * Front-camera preview on a SurfaceView with the legacy Camera API that takes a single photo once
 * a face is seen. startCamera opens the camera and surfaceCreated marks the surface ready;
 * whichever happens second starts the preview through startPreviewIfReady, so either order works.
 * When the camera supports face detection the first detected face triggers capture, otherwise a
 * tap does. The captured flag limits this to one picture: the JPEG is decoded, rotated by the
 * camera's mounting orientation and handed to the callback, and a failed decode resets the flags
 * and restarts the preview.
 */
package cn.soldalix.groups.ui.view.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;

/**
 * 刷脸采集：前置摄像头的预览。摄像头认出一张脸时拍一张照片交给 OnDetectFaceCallBack（只拍一次）；
 * 摄像头不支持人脸检测时，点预览拍照。视图离开窗口时放掉摄像头。
 */
@SuppressWarnings("deprecation")
public class DetectFaceCameraPreviewView extends SurfaceView implements SurfaceHolder.Callback {

    public interface OnDetectFaceCallBack {
        void onFaceCaptured(Bitmap bitmap);
    }

    private Camera camera;
    /**
     * -1 means no camera has been chosen yet.
     */
    private int cameraId = -1;
    /**
     * Set by the surface callbacks; a preview can start only while this is true.
     */
    private boolean surfaceReady;
    /**
     * True while a preview runs on the current surface; guards against starting it twice.
     */
    private boolean started;
    /**
     * Set before takePicture, so repeated face events or taps yield one picture.
     */
    private boolean captured;
    private OnDetectFaceCallBack callBack;

    public DetectFaceCameraPreviewView(Context context) {
        super(context);
        init();
    }

    public DetectFaceCameraPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DetectFaceCameraPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        getHolder().addCallback(this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps capture only on cameras that report no face detection, where a tap is the
                // only trigger.
                if (camera != null && camera.getParameters().getMaxNumDetectedFaces() <= 0) {
                    capture();
                }
            }
        });
    }

    public void setOnDetectFaceCallBack(OnDetectFaceCallBack callBack) {
        this.callBack = callBack;
    }

    /** 打开前置摄像头（没有时用第一个摄像头），界面准备好后开始预览 */
    public void startCamera() {
        // Already open: a repeated call does nothing.
        if (camera != null) {
            return;
        }
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Takes the first front-facing camera; if there is none, falls back to camera 0 when the
        // device has any camera.
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        if (cameraId < 0 && count > 0) {
            cameraId = 0;
        }
        // The device has no cameras, so nothing is opened.
        if (cameraId < 0) {
            return;
        }
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            camera = null;
            return;
        }
        // A fresh open allows one new capture.
        captured = false;
        startPreviewIfReady();
    }

    private void startPreviewIfReady() {
        // Called from both startCamera and surfaceCreated; it proceeds only once the camera and
        // the surface are both ready, and only once.
        if (camera == null || !surfaceReady || started) {
            return;
        }
        try {
            camera.setPreviewDisplay(getHolder());
            // Turns only the on-screen preview; the picture data is rotated separately after
            // capture.
            camera.setDisplayOrientation(90);
            camera.startPreview();
            started = true;
            // Face detection is used only when the camera can find at least one face; otherwise
            // the tap listener is the trigger.
            if (camera.getParameters().getMaxNumDetectedFaces() > 0) {
                camera.setFaceDetectionListener(new Camera.FaceDetectionListener() {
                    @Override
                    public void onFaceDetection(Camera.Face[] faces, Camera c) {
                        if (faces != null && faces.length > 0) {
                            capture();
                        }
                    }
                });
                camera.startFaceDetection();
            }
        } catch (IOException | RuntimeException e) {
            // Any setup failure releases the camera, leaving the view idle until startCamera is
            // called again.
            releaseCamera();
        }
    }

    private void capture() {
        if (camera == null || captured) {
            return;
        }
        // Set before the call, so a face event arriving before the picture callback is ignored.
        captured = true;
        try {
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera c) {
                    Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bitmap != null) {
                        Matrix matrix = new Matrix();
                        Camera.CameraInfo info = new Camera.CameraInfo();
                        Camera.getCameraInfo(cameraId, info);
                        // Rotates by the sensor's mounting angle; e.g. an orientation of 270 turns
                        // a 640x480 frame into 480x640.
                        matrix.postRotate(info.orientation);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    }
                    if (bitmap != null && callBack != null) {
                        callBack.onFaceCaptured(bitmap);
                    } else {
                        // With no bitmap or no callback, the flags are reset and the preview
                        // restarted, because the camera stops its preview after takePicture;
                        // another face or tap can then try again.
                        captured = false;
                        started = false;
                        startPreviewIfReady();
                    }
                }
            });
        } catch (RuntimeException e) {
            // takePicture can throw; clearing the flag allows another attempt.
            captured = false;
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            try {
                // A failing stopPreview is ignored so release still runs.
                camera.stopPreview();
            } catch (RuntimeException ignored) {
            }
            camera.release();
            camera = null;
        }
        // Reset even when no camera was open, so a later open can start a preview.
        started = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreviewIfReady();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview stops but the camera stays open, so a new surface restarts it through
        // surfaceCreated.
        surfaceReady = false;
        if (camera != null && started) {
            try {
                camera.stopPreview();
            } catch (RuntimeException ignored) {
            }
            started = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window frees the camera; startCamera must be called again to reopen it.
        releaseCamera();
    }
}
