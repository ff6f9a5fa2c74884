/*
 * Wraps the platform VideoView, centred in a frame, behind listener setters typed with
 * IMediaPlayer. Each setter wraps the caller's listener in the matching MediaPlayer listener and
 * passes the caller the one shared player object, never the platform MediaPlayer. Playback,
 * seeking and position calls go straight to the VideoView.
 */
package cn.soldalix.groups.ui.view.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频播放（居中）。播放由系统的 VideoView 完成，准备好和出错时以 IMediaPlayer 的监听回调。
 */
public class IjkVideoView extends FrameLayout {

    private final VideoView videoView;
    /**
     * This is the same object handed to every callback, built here with an empty body; it holds
     * none of the platform player's state, so callers should read position and duration from this
     * view.
     */
    private final IMediaPlayer player = new IMediaPlayer() {
    };

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        videoView = new VideoView(context);
        // WRAP_CONTENT with CENTER gravity keeps the video at its own measured size in the middle
        // of the frame instead of stretching it.
        addView(videoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setOnPreparedListener(final IMediaPlayer.OnPreparedListener listener) {
        // A null listener is passed on as null, so the VideoView drops its earlier listener rather
        // than calling a wrapper around null.
        videoView.setOnPreparedListener(listener == null ? null : new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onPrepared(player);
            }
        });
    }

    public void setOnErrorListener(final IMediaPlayer.OnErrorListener listener) {
        videoView.setOnErrorListener(listener == null ? null : new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The caller's boolean goes back to VideoView unchanged, so the caller decides
                // whether the error counts as handled.
                return listener.onError(player, what, extra);
            }
        });
    }

    public void setVideoPath(String path) {
        videoView.setVideoPath(path);
    }

    public void start() {
        videoView.start();
    }

    public void pause() {
        videoView.pause();
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public void seekTo(int msec) {
        videoView.seekTo(msec);
    }

    /** The position played so far, in milliseconds. */
    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    /** The length of the video in milliseconds (-1 before it is prepared). */
    public int getDuration() {
        return videoView.getDuration();
    }

    public void setOnCompletionListener(final IMediaPlayer.OnCompletionListener listener) {
        videoView.setOnCompletionListener(listener == null ? null : new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion(player);
            }
        });
    }

    /** Stops playing; with clearTarget the view also lets go of the video it was given. */
    public void release(boolean clearTarget) {
        // Playback is stopped first; the video path is cleared afterwards, and only when asked.
        release();
        if (clearTarget) {
            // With the URI cleared, the view keeps no path to reopen, so setVideoPath must be
            // called again before the next start.
            videoView.setVideoURI(null);
        }
    }

    /** 停止播放并放掉播放器 */
    public void release() {
        videoView.stopPlayback();
    }
}
