/*
 * Records voice while the button is held. onStartRecord picks a file under the cache directory and
 * starts the nested AudioRecorder. onStopRecord stops it and then does one of three things: it
 * deletes the file on cancel, keeps the file unreported if the host fragment is no longer added,
 * or passes the recorder, path, duration and fromButton flag to the RecordSaveCallback.
 * AudioRecorder returns a path only when MediaRecorder stopped without error, so the callback
 * never gets a file that failed to finish.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;

import java.io.File;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.ListenerCallback;

/**
 * 发布页录音面板上按住说话的按钮：按住时用 MediaRecorder 录成 AMR 文件（放在缓存目录的 audio 下），
 * 松开后把文件路径和毫秒时长交给 RecordSaveCallback；手指移出后松开则删掉这段录音。所在界面已不在时
 * （setFragment 的 Fragment 已移除）不再回报。录音权限由界面在打开面板前申请。
 */
public class LongPressRecordImageButton extends RecordView {

    private Fragment fragment;
    private ListenerCallback.RecordSaveCallback simpleRecordCallback;
    private final AudioRecorder recorder = new AudioRecorder();

    public LongPressRecordImageButton(Context context) {
        super(context);
    }

    public LongPressRecordImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LongPressRecordImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** 回到待录状态 */
    public void init() {
        stopRecord();
        setImageResource(R.drawable.record_button_bg);
        setContentDescription(getContext().getString(R.string.record_hold_to_talk));
        setEnabled(true);
        setSelected(false);
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setSimpleRecordCallback(ListenerCallback.RecordSaveCallback callback) {
        this.simpleRecordCallback = callback;
    }

    @Override
    protected boolean onStartRecord() {
        // getExternalCacheDir returns null when shared storage is unavailable, which is why the
        // internal cache is the fallback.
        File dir = getContext().getExternalCacheDir();
        if (dir == null) {
            dir = getContext().getCacheDir();
        }
        dir = new File(dir, "audio");
        // If the directory is missing and cannot be created, the hook returns false and no
        // recording starts.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        // The millisecond timestamp in the name keeps successive recordings apart.
        File file = new File(dir, "record_" + System.currentTimeMillis() + ".amr");
        return recorder.start(file.getAbsolutePath());
    }

    @Override
    protected void onStopRecord(long duration, boolean cancel, boolean fromButton) {
        // Stops first in every case, so the MediaRecorder is released even on cancel. Null means
        // nothing was recording or the file was discarded as invalid.
        String path = recorder.stop();
        if (path == null) {
            return;
        }
        if (cancel) {
            new File(path).delete();
            return;
        }
        // A null fragment skips this check. A removed fragment leaves the file on disk but
        // unreported.
        if (fragment != null && !fragment.isAdded()) {
            return;
        }
        if (simpleRecordCallback != null) {
            simpleRecordCallback.onRecordSaved(recorder, path, duration, fromButton);
        }
    }

    /** 一次录音：start 开始写 path，stop 结束并交回 path（没在录时为 null） */
    public static class AudioRecorder extends ListenerCallback {

        private MediaRecorder mediaRecorder;
        private String path;

        boolean start(String path) {
            MediaRecorder mr = new MediaRecorder();
            // MediaRecorder requires this order: source, format, encoder, output file, prepare,
            // start. Any failure releases the recorder and removes the partial file, leaving the
            // fields unchanged.
            try {
                mr.setAudioSource(MediaRecorder.AudioSource.MIC);
                mr.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                mr.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mr.setOutputFile(path);
                mr.prepare();
                mr.start();
            } catch (Exception e) {
                mr.release();
                new File(path).delete();
                return false;
            }
            this.mediaRecorder = mr;
            this.path = path;
            return true;
        }

        String stop() {
            // The fields are cleared before stopping, so a second stop, or a stop after a failed
            // start, returns null.
            MediaRecorder mr = mediaRecorder;
            String result = path;
            mediaRecorder = null;
            path = null;
            if (mr == null) {
                return null;
            }
            try {
                mr.stop();
            } catch (RuntimeException e) {
                // 录得太短时 stop 会失败，文件无效
                new File(result).delete();
                result = null;
            } finally {
                // Released whether stop succeeded or threw.
                mr.release();
            }
            return result;
        }
    }
}
