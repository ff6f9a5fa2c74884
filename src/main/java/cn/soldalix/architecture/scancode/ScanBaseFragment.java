/*
 * Reads a QR or bar code from the camera preview and gives the first code found to the subclass.
 * Adding the surface callback ties the camera to the preview surface: it opens when the surface
 * exists and is released when the surface goes away or the view is destroyed. Each preview frame,
 * when no decode is running and no code has been handled, is copied and decoded with ZXing on a
 * single background thread. A decoded text is posted back to the main thread and passed to
 * handleScanResult once, guarded by the handled flag. The group fields are read from the arguments
 * for subclasses to use.
 */
package cn.soldalix.architecture.scancode;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.LogUtils;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A screen that reads a code (QR or bar code) with the camera: the preview runs in the layout's
 * preview_view, each frame is decoded with ZXing off the main thread, and the first code read goes
 * to handleScanResult on the main thread. scan_hint shows getDefaultText. The group the scan is
 * for comes in the arguments ("group_id", "group_number", "group_name", "message_type").
 */
public abstract class ScanBaseFragment extends BaseFragment implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "ScanBaseFragment";

    protected String groupId;
    protected String groupNumber;
    protected String groupName;
    protected String messageType;

    /**
     * One reader serves every frame; it is reset after each attempt, so no state carries from one
     * frame to the next.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Carries decoded text from the background thread back to the main thread, where
     * handleScanResult runs.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created with the view and shut down with it, so there is at most one decode thread at a
     * time.
     */
    private ExecutorService decoder;
    private Camera camera;
    /**
     * decoding keeps only one frame in the decoder at a time, and handled stops all work once a
     * code has been given out; both are touched from more than one thread, hence volatile.
     */
    private volatile boolean decoding;
    private volatile boolean handled;

    protected abstract int getLayoutId();

    /**
     * The hint under the preview.
     */
    protected String getDefaultText() {
        return getString(R.string.scan_code_hint);
    }

    /**
     * The text of the code read.
     */
    protected abstract void handleScanResult(String result);

    @Override
    protected int popBackStackSelf() {
        // The subclass's layout is used, and it must contain preview_view.
        return getLayoutId();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the group fields stay null.
        Bundle args = getArguments();
        if (args != null) {
            groupId = args.getString("group_id");
            groupNumber = args.getString("group_number");
            groupName = args.getString("group_name");
            messageType = args.getString("message_type");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView hint = (TextView) view.findViewById(R.id.scan_hint);
        if (hint != null) {
            hint.setText(getDefaultText());
        }
        SurfaceView preview = (SurfaceView) view.findViewById(R.id.preview_view);
        // The camera is opened and released from the surface callbacks, not from the fragment
        // lifecycle.
        preview.getHolder().addCallback(this);
        // A fresh executor for each view, because onDestroyView shuts the previous one down.
        decoder = Executors.newSingleThreadExecutor();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open returns null when the device has no back-facing camera.
            camera = Camera.open();
            if (camera == null) {
                showShortToastResAlt(R.string.scan_camera_error);
                return;
            }
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            LogUtils.d(TAG, "camera: " + e.getMessage());
            releaseCamera();
            showShortToastResAlt(R.string.scan_camera_error);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void releaseCamera() {
        if (camera != null) {
            // The frame callback is removed before stopping, so no frame reaches onPreviewFrame
            // after release.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // Frames that arrive while a decode is running, after a code was handled, or after the
        // view was destroyed are dropped.
        if (handled || decoding || decoder == null || data == null) {
            return;
        }
        Camera.Size size = cam.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        decoding = true;
        // The decode runs later on another thread, so it works on its own copy of the frame.
        final byte[] frame = data.clone();
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The whole frame is scanned; PlanarYUVLuminanceSource reads the first width
                    // times height bytes as brightness.
                    PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame, width, height, 0, 0,
                            width, height, false);
                    Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                    final String text = result.getText();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A second decode can finish before the first posted result runs, so
                            // handled is checked here and only the first text reaches
                            // handleScanResult.
                            if (handled || !isAdded()) {
                                return;
                            }
                            handled = true;
                            handleScanResult(text);
                        }
                    });
                } catch (ReaderException | IllegalArgumentException e) {
                    // No code in this frame.
                } finally {
                    // In finally, so the reader is reset and the next frame is accepted even after
                    // a frame with no code.
                    reader.reset();
                    decoding = false;
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Camera first, then the decode thread, then any result still waiting on the handler, so
        // nothing reaches handleScanResult after the view is gone.
        releaseCamera();
        if (decoder != null) {
            decoder.shutdownNow();
            decoder = null;
        }
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
