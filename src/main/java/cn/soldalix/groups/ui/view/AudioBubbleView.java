/*
 * A TextView voice bubble whose left compound drawable animates while audio plays, with a nested
 * controller that plays or downloads the audio. The view methods only switch display state:
 * showPlaying starts the animation and shows the duration, showDownloading freezes it and shows a
 * loading text, and resetState returns to the first frame. AudioPlayController plays a local file
 * with MediaPlayer, or downloads a URL on a background thread into the app cache. After a download
 * it reports the local path on the main thread, and the caller must call play again with that
 * path. A generation counter lets a newer play, stop or release cancel delivery of an older
 * download's result.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.soldalix.groups.R;

/**
 * 语音气泡：左边一个播放动画（setAnimationDrawable），右边时长。播放中动画转动，下载中显示“加载中”，
 * reset/stop 回到静止。真正的播放由 AudioPlayController 完成。
 */
public class AudioBubbleView extends TextView {

    private AnimationDrawable animationDrawable;
    private boolean showDuration = true;
    /**
     * The duration is kept apart from the shown text so it can be restored after showDownloading
     * replaces the text.
     */
    private CharSequence durationText;
    private AudioPlayController audioPlayCtrl;

    public AudioBubbleView(Context context) {
        super(context);
    }

    public AudioBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioBubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAnimationDrawable(AnimationDrawable drawable) {
        this.animationDrawable = drawable;
        if (drawable != null) {
            // Bounds come from the intrinsic size because setCompoundDrawables draws each drawable
            // at its own bounds and would draw nothing with empty bounds.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        setCompoundDrawables(drawable, null, null, null);
    }

    /** false：不显示时长文字 */
    public void setShowDuration(boolean showDuration) {
        this.showDuration = showDuration;
        setText(showDuration ? durationText : null);
    }

    /** 时长文字（如 “12''”） */
    public void setDuration(CharSequence text) {
        this.durationText = text;
        if (showDuration) {
            setText(text);
        }
    }

    public void setAudioPlayCtrl(AudioPlayController controller) {
        this.audioPlayCtrl = controller;
    }

    public void startPlayAnimation() {
        if (animationDrawable != null) {
            animationDrawable.start();
        }
    }

    public void stopPlayAnimation() {
        if (animationDrawable != null) {
            animationDrawable.stop();
            // Selecting frame 0 after stopping leaves the bubble on its resting frame instead of
            // wherever the animation was halted.
            animationDrawable.selectDrawable(0);
        }
    }

    /** 回到静止：动画停在第一帧，显示时长 */
    public void resetState() {
        stopPlayAnimation();
        // Re-applying the current flag puts the duration text back, replacing the loading text
        // from showDownloading.
        setShowDuration(showDuration);
        setSelected(false);
    }

    public void reset() {
        resetState();
    }

    public void showDownloading() {
        stopPlayAnimation();
        // Downloading and playing both mark the view selected; resetState clears it.
        setSelected(true);
        setText(R.string.audio_downloading);
    }

    public void showPlaying() {
        setSelected(true);
        setShowDuration(showDuration);
        startPlayAnimation();
    }

    public void play() {
        showPlaying();
    }

    public void stop() {
        resetState();
    }

    /**
     * 播放一段语音。play(path, url, whom, tag)：有本地文件 path 时直接播放；否则先把 url 下载到缓存
     * （按 whom 命名，getCachedPath(whom) 可再取到），再回调 onAudioDownloaded/onAudioReady，由调用方
     * 用本地路径再 play。同时只播放一段；新的 play 先停下旧的。回调都在主线程。
     */
    public static class AudioPlayController {

        /** 播放状态的回调，各方法默认什么都不做 */
        public interface AudioPlayCallback {
            default void onPlayStarted(AudioPlayController controller, String itemIdentify, String filePath) {
            }

            default void onPlayProgress(AudioPlayController controller, String itemIdentify, String filePath, String elapsed) {
            }

            default void onPlayCompleted(AudioPlayController controller, String key, String whom) {
            }

            default void onPlayCompleted(AudioPlayController controller, String mediaId) {
            }

            default void onPlayFinished(AudioPlayController controller, String filePath) {
            }

            default void onPlayStopped(AudioPlayController controller, String key) {
            }

            default void onPlayFailed(AudioPlayController controller, String key) {
            }

            default void onPlayError(AudioPlayController controller, String filePath) {
            }

            default void onPlayError(AudioPlayController controller, String mediaId, String message) {
            }

            /** url 已下载到本地 path */
            default void onAudioDownloaded(AudioPlayController controller, String key, String whom, String path) {
            }

            /** 同上，参数为 语音文件 id、语音消息 id、本地路径 */
            default void onAudioReady(AudioPlayController controller, String fileId, String messageId, String filePath) {
            }
        }

        private final Context context;
        private final AudioPlayCallback callback;
        /**
         * Uses the main looper to bring download results back from the download thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private MediaPlayer player;
        /**
         * Holds the tag of the last play call. stop reports it to onPlayStopped, and releasing the
         * player does not clear it.
         */
        private String playingKey;
        private String playingPath;
        /**
         * Each play, stop and release increments this, and a download result is delivered only if
         * no such call came after its play. For example, play A captures 1 and play B makes it 2,
         * so A's finished download is dropped, though its file stays in the cache.
         */
        private int generation;

        public AudioPlayController(Context context, AudioPlayCallback callback) {
            // Holding the application context keeps the controller from referencing an activity.
            this.context = context.getApplicationContext();
            this.callback = callback;
        }

        private File cacheDir() {
            File dir = new File(context.getCacheDir(), "audio");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return dir;
        }

        private File cacheFile(String whom) {
            // A cache file is named by the key's hash code plus ".audio". A null key maps to
            // "0.audio", and two keys with equal hash codes share one file.
            return new File(cacheDir(), String.valueOf(whom == null ? 0 : whom.hashCode()) + ".audio");
        }

        /** 之前为 whom 下载的文件，没有时为 null */
        public String getCachedPath(String whom) {
            File file = cacheFile(whom);
            // A missing or empty file counts as not cached.
            return file.exists() && file.length() > 0 ? file.getAbsolutePath() : null;
        }

        public void play(String path, final String url, final String whom, final String tag) {
            // Any running player is released here without an onPlayStopped callback; only stop()
            // reports that.
            stopPlayer();
            final int current = ++generation;
            playingKey = tag;
            // A local path takes precedence over the URL and plays at once on the calling thread.
            if (path != null && path.length() > 0) {
                startPlayer(path, whom, tag);
                return;
            }
            if (url == null || url.length() == 0) {
                notifyError(tag, null, whom, "no audio");
                return;
            }
            // Downloads are keyed by whom, or by the URL when whom is null.
            final File target = cacheFile(whom != null ? whom : url);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final boolean ok = download(url, target);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A newer play, stop or release happened after this download started,
                            // so its result is discarded.
                            if (current != generation) {
                                return;
                            }
                            if (!ok) {
                                notifyError(tag, null, whom, "download failed");
                                return;
                            }
                            String local = target.getAbsolutePath();
                            // Both download callbacks fire in this order with the same tag, whom
                            // and local path; playback does not start here.
                            callback.onAudioDownloaded(AudioPlayController.this, tag, whom, local);
                            callback.onAudioReady(AudioPlayController.this, tag, whom, local);
                        }
                    });
                }
            }, "audio-download").start();
        }

        private static boolean download(String url, File target) {
            HttpURLConnection connection = null;
            // The download goes to a temp file named with the thread id and is renamed at the end,
            // so the target path appears only when complete and getCachedPath never sees a
            // half-written file.
            File temp = new File(target.getPath() + "." + Thread.currentThread().getId() + ".tmp");
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                // Allows 15 s to connect and 30 s between reads.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                // Any status outside 200 to 299 counts as failure.
                if (connection.getResponseCode() / 100 != 2) {
                    return false;
                }
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(temp);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                    in.close();
                }
                return temp.renameTo(target);
            } catch (IOException e) {
                // An I/O error deletes the partial temp file, and the caller only sees false.
                temp.delete();
                return false;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        private void startPlayer(final String path, final String whom, final String tag) {
            playingPath = path;
            // player is set before preparing so the listeners below can tell whether this
            // MediaPlayer is still the current one; events from a replaced player are ignored.
            final MediaPlayer mp = new MediaPlayer();
            player = mp;
            try {
                mp.setDataSource(path);
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer m) {
                        if (player != mp) {
                            return;
                        }
                        releasePlayer();
                        callback.onPlayCompleted(AudioPlayController.this, tag, whom);
                        callback.onPlayCompleted(AudioPlayController.this, tag);
                        callback.onPlayFinished(AudioPlayController.this, path);
                    }
                });
                mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer m, int what, int extra) {
                        if (player == mp) {
                            releasePlayer();
                            notifyError(tag, path, whom, "error " + what);
                        }
                        // Returning true marks the error handled, so MediaPlayer does not also
                        // call the completion listener.
                        return true;
                    }
                });
                // prepare runs synchronously, blocking the calling thread until the file is ready.
                mp.prepare();
                mp.start();
                callback.onPlayStarted(this, tag, path);
            } catch (IOException | RuntimeException e) {
                releasePlayer();
                notifyError(tag, path, whom, e.getMessage());
            }
        }

        /**
         * Every failure fires all three error callbacks, each with a different subset of the
         * details. path is null when the failure came before playback, such as a missing URL or a
         * failed download.
         */
        private void notifyError(String tag, String path, String whom, String message) {
            callback.onPlayFailed(this, tag);
            callback.onPlayError(this, path);
            callback.onPlayError(this, tag, message);
        }

        private void releasePlayer() {
            if (player != null) {
                // Exceptions from release are swallowed so the field is still cleared.
                try {
                    player.release();
                } catch (RuntimeException ignored) {
                }
                player = null;
            }
            playingPath = null;
        }

        private boolean stopPlayer() {
            boolean wasPlaying = player != null;
            releasePlayer();
            return wasPlaying;
        }

        /** 停下正在播放的语音（回调 onPlayStopped），取消未完成的下载 */
        public void stop() {
            // Incrementing generation also cancels delivery of any pending download.
            generation++;
            if (stopPlayer()) {
                callback.onPlayStopped(this, playingKey);
            }
        }

        /** 停下并放掉播放器；之后仍可再 play */
        public void release() {
            // Does the same as stop, but without the onPlayStopped callback.
            generation++;
            stopPlayer();
        }
    }
}
