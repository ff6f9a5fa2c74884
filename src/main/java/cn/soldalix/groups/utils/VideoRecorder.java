package cn.soldalix.groups.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.view.Surface;

import java.io.IOException;

/**
 * Records what the caller draws on a surface, with the microphone, into an MP4 file (H.264 and
 * AAC). The caller sets the size and the output path, calls start(), then draws its frames on
 * getSurface(); stop() finishes the file and tells the listener. A listener that is also a
 * MediaRecorder.OnErrorListener hears the recorder's errors too.
 */
public class VideoRecorder {

    /** Told once the file is finished (after stop()). */
    public interface RecordFinishedListener {
        void onRecordFinished();
    }

    private static final int FRAME_RATE = 15;
    private static final int BIT_RATE = 2 * 1024 * 1024;

    private int width;
    private int height;
    private String outputPath;
    private RecordFinishedListener listener;
    private MediaRecorder recorder;
    private Surface surface;

    /** Whether a recording can be made: surface input (Android 5) and a microphone the app may use. */
    public static boolean isAvailable() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        int rate = 44100;
        int size = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord probe = null;
        try {
            probe = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 2048));
            return probe.getState() == AudioRecord.STATE_INITIALIZED;
        } catch (Exception e) {
            return false;
        } finally {
            if (probe != null) {
                probe.release();
            }
        }
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setRecordFinishedListener(RecordFinishedListener listener) {
        this.listener = listener;
    }

    /** Starts recording; the frames go to getSurface() from now on. */
    public void start() throws IOException {
        MediaRecorder mr = new MediaRecorder();
        try {
            mr.setAudioSource(MediaRecorder.AudioSource.MIC);
            mr.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mr.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mr.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mr.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // the encoder takes even sizes only
            mr.setVideoSize(width & ~1, height & ~1);
            mr.setVideoFrameRate(FRAME_RATE);
            mr.setVideoEncodingBitRate(BIT_RATE);
            mr.setOutputFile(outputPath);
            if (listener instanceof MediaRecorder.OnErrorListener) {
                mr.setOnErrorListener((MediaRecorder.OnErrorListener) listener);
            }
            mr.prepare();
            surface = mr.getSurface();
            mr.start();
        } catch (IOException | RuntimeException e) {
            mr.release();
            surface = null;
            throw e;
        }
        recorder = mr;
    }

    public Surface getSurface() {
        return surface;
    }

    /**
     * Finishes the file and tells the listener; a second call does nothing. Returns whether the
     * file was finished: when nothing was recorded the listener is not told.
     */
    public boolean stop() {
        MediaRecorder mr = recorder;
        recorder = null;
        surface = null;
        if (mr == null) {
            return false;
        }
        try {
            mr.stop();
        } catch (RuntimeException e) {
            // nothing was recorded
            LogUtils.e("VideoRecorder", "stop failed", e);
            return false;
        } finally {
            mr.release();
        }
        if (listener != null) {
            listener.onRecordFinished();
        }
        return true;
    }
}
