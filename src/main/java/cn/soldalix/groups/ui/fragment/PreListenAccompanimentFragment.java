/*
 * Plays one audio attachment that arrives as JSON in the "text" argument, with a play/pause
 * button, elapsed and total time labels, and a seek bar that runs from 0 to 100. onCreate parses
 * the argument and onViewCreated binds the views. onActivityCreated creates the handler and the
 * broadcast receiver, then calls loadAudio, which either plays a non-empty local file or asks
 * MediaFileManager to download it. A download-success broadcast carrying a "path" extra then feeds
 * playFromPath, which builds a fresh MediaPlayer each time. While the player is playing, handler
 * message 0 reschedules itself to refresh the label and the bar.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MediaFileManager;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FileUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.io.File;

/**
 * DESC：伴奏试听界面
 */
@FragmentName("PreListenAccompanimentFragment")
public class PreListenAccompanimentFragment extends BaseResponseFragment implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, Handler.Callback {
    /**
     *音乐播放器
     **/
    private MediaPlayer mediaPlayer;
    /**
     * 播放／暂停控件
     **/
    private ImageView playPauseButton;
    /**
     *当前时间显示控件
     **/
    private TextView currentTimeView;
    /**
     *总时间显示控件
     **/
    private TextView totalTimeView;
    /**
     *进度条
     **/
    private SeekBar seekBar;
    /**
     *文件名称显示控件
     **/
    private TextView nameView;
    /**
     *接收的媒体 JSON 字符串
     **/
    private String jsonText;
    /**
     *音乐的实体类
     **/
    private Media media;

    /**
     * True only between onPrepared and the next failed load or resetPlayer; onClick checks it so
     * that taps never reach a player that is not prepared.
     */
    private boolean playable;

    /**
     * Created in onActivityCreated with this fragment as its callback. Message 0 is the only
     * message it carries: the periodic progress tick.
     */
    private Handler progressHandler;
    /**
     * Set while the user drags the seek bar, so ticks keep rescheduling but stop moving the thumb
     * under the finger.
     */
    private boolean userSeeking;
    /**
     * The last position the user chose, as a percentage from 0 to 100, because the bar's max is
     * set to 100.
     */
    private int seekProgress;

    /**
     * Delay in milliseconds between progress ticks.
     */
    private int progressIntervalMs = 1000;

    /**
     *接收广播
     **/
    private MGReceiver receiver;

    /**
     * Set in onActivityCreated just before loadAudio runs; loadAudio does nothing while it is
     * false.
     */
    private boolean mediaReady;

    @Override
    protected boolean isNotNormalActivity() {
        return false;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.in_class_pager_audio_item, container, false);
    }

    /**
     * Refreshes the label and the bar unless the user is dragging, then queues the next tick only
     * while the player is still playing, so the loop ends by itself on pause or completion. It
     * also ends when the fragment is detached. Other message codes return false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        int what = msg.what;
        if (what == 0) {
            if (!isAdded()) {
                return false;
            }
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                if (!userSeeking) {
                    updateProgress();
                }
                // Removing first keeps at most one tick queued when start, seek and a tick
                // overlap.
                progressHandler.removeMessages(0);
                progressHandler.sendEmptyMessageDelayed(0, progressIntervalMs);
            }
            return true;
        }
        return false;

    }

    /**
     *格式化时间 00:00，超过一小时为 0:00:00
     */
    private String formatTime(long ms, boolean force) {
        // Rounds up to whole seconds, then splits into hours, minutes and seconds. For example,
        // 3725400 ms becomes 3726 s, which is 1 h 2 min 6 s and shows as "1:02:06"; 65000 ms gives
        // "01:05" and 1 ms gives "00:01".
        int seconds = (int) Math.ceil(ms / 1000f);
        int hours = seconds / 60 / 60;
        seconds -= hours * 60 * 60;
        int min = seconds / 60;
        seconds -= min * 60;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, min, seconds);
        } else {
            return String.format("%02d:%02d", min, seconds);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handler must exist before loadAudio runs, because playFromPath calls removeMessages
        // on it.
        progressHandler = new Handler(this);
        nameView.setText(StringUtils.nullToEmpty(media.getFileName()));
        mediaReady = true;
        // Plays the file whose path arrives in the success broadcast that follows loadAudio's
        // download request. The receiver is unregistered in onDestroyView.
        receiver = new MGReceiver(this, new MGReceiver.ReceiverCallback() {
            @Override
            public void onReceive(Intent intent, int resultCode) {
                String result = intent.getStringExtra("path");
                playFromPath(result);
            }
        }, "com.cmcc.smartschool.action.DOWNLOAD_VC_MEDIA_SUCCESSFUL");
        // Passing true requests a download when there is no usable local copy.
        loadAudio(true);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.play_or_pause) {
            // Taps before onPrepared, or after an error reset, show the downloading
            // toast instead of acting on an absent or unprepared player.
            if (mediaPlayer != null && playable) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    progressHandler.removeMessages(0);
                } else {
                    mediaPlayer.start();
                    progressHandler.sendEmptyMessageDelayed(0, progressIntervalMs);
                }
            } else {
                showShortToastResAlt(R.string.version_update_downloading);
            }
            // Refreshes the button icon from the player's actual state after either branch.
            popBackStackSelf();
        }

    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        // The player is kept, so a later tap starts it again from the beginning.
        currentTimeView.setText(formatTime(0, true));
        seekBar.setProgress(0);
        popBackStackSelf();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        // The "text" argument holds the Media as JSON; an empty or missing value leaves media
        // null.
        jsonText = data.getString("text");
        if (!StringUtils.isEmpty(jsonText)) {
            media = JsonUtils.getGson().fromJson(jsonText, Media.class);
        }
        // Without a parsed Media there is nothing to play, so the fragment closes itself.
        if (media == null) {
            closeSelf();
        }
    }

    /**
     * 本地文件存在时直接播放，否则按需下载
     */
    private void loadAudio(boolean forceDownload) {
        // Nothing happens without usable storage, or before onActivityCreated has set mediaReady.
        if (FileUtils.isStorageAvailable()) {
            if (mediaReady) {
                String userId = getCurrentUserId();
                File file = MediaFileManager.getLocalFile(media, userId);
                // A null file from MediaFileManager ends the attempt silently, without a download.
                if (file == null)
                    return;

                // A zero-length file counts as absent, so it is downloaded again rather than
                // played.
                if (file.exists() && file.length() >= 1) {
                    playFromPath(file.getPath());
                } else {
                    if (forceDownload) {
                        MediaFileManager downloadManager = MediaFileManager.getInstance(getActivity().getApplicationContext());
                        // Playback starts later, when the download-success broadcast delivers the
                        // saved path.
                        downloadManager.download(media, userId);
                    }
                }
            }
        }

    }

    @Override
    public void onDestroyView() {
        // Unregistering keeps late download broadcasts from calling playFromPath after the views
        // are gone.
        super.onDestroyView();
        if (receiver != null) {
            receiver.unregister();
        }
        if (mediaPlayer != null) {
            // reset then release frees the player; nulling the field makes later null checks see
            // that there is no player.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes MediaPlayer also call onCompletion, which shows the play icon
        // because the field is now null. Since loadAudio runs only once, only a new download
        // broadcast creates another player after an error.
        resetPlayer();
        return false;
    }

    /**
     *播放音频
     * @param localPath
     */
    private void playFromPath(String localPath) {
        // Drops any queued tick that would read the old player before it is released.
        progressHandler.removeMessages(0);
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
        }
        // A new player for each path avoids reusing one that is in an error or released state.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(localPath);
            // prepare blocks until the file is ready, so start follows directly. A failure in
            // setDataSource, prepare or start lands in the catch and leaves playable false.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            playable = false;
        }

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // getDuration returns -1 when no duration is available. It is clamped to 0, so the label
        // shows 00:00 and the seek bar stays disabled with no ticks.
        long duration = mediaPlayer.getDuration();
        if (duration < 0) {
            duration = 0;
        }
        totalTimeView.setText(formatTime(duration, false));
        currentTimeView.setText(formatTime(0, true));
        playPauseButton.setImageResource(R.drawable.ic_video_player_pause);
        if (duration > 0) {
            progressHandler.sendEmptyMessageDelayed(0, progressIntervalMs);
            seekBar.setEnabled(true);
        }
        // Marks the player usable for onClick even when the duration is zero.
        playable = true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are recorded, because the setProgress calls in updateProgress also
        // trigger this callback.
        if (fromUser) {
            seekProgress = progress;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        userSeeking = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pauses without moving the position, cancels the tick loop and switches the icon to play.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();

            popBackStackSelf();
            progressHandler.removeMessages(0);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        userSeeking = false;
        if (mediaPlayer != null) {
            long duration = mediaPlayer.getDuration();
            // Turns the percentage back into milliseconds: a 200000 ms track at progress 25 seeks
            // to 50000 ms. duration is a long, so the multiplication does not overflow int.
            mediaPlayer.seekTo((int) (duration * seekProgress / 100));
        }
        // Updates the label and bar at once and restarts the tick interval from now.
        updateProgress();
        progressHandler.removeMessages(0);
        progressHandler.sendEmptyMessageDelayed(0, progressIntervalMs);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //标题栏
        View v = view.findViewById(R.id.title_bar);
        v.setVisibility(View.VISIBLE);
        // The title is set only for a non-empty file name, using Utility's display form.
        String name = media.getFileName();
        if (!StringUtils.isEmpty(name)) {
            UIAction.setTitle(this, StringUtils.nullToEmpty(Utility.getDisplayFileName(name)));
        }

        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);

        playPauseButton = (ImageView) view.findViewById(R.id.play_or_pause);
        playPauseButton.setOnClickListener(this);
        view.findViewById(R.id.fullscreen).setVisibility(View.GONE);

        currentTimeView = (TextView) view.findViewById(R.id.current);
        totalTimeView = (TextView) view.findViewById(R.id.total);

        seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(this);
        // The bar counts in percent, to match the arithmetic in updateProgress and
        // onStopTrackingTouch.
        seekBar.setMax(100);
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);

        // Stays disabled until onPrepared sees a positive duration.
        seekBar.setEnabled(false);

        nameView = (TextView) view.findViewById(R.id.name);


    }

    /**
     * 按播放状态刷新播放／暂停图标
     */
    private void popBackStackSelf() {

        // Shows the pause icon only while a player exists and is playing; otherwise it shows the
        // play icon.
        boolean playing = (mediaPlayer != null && mediaPlayer.isPlaying());
        playPauseButton.setImageResource(playing ? R.drawable.ic_video_player_pause : R.drawable.ic_video_player_play);

    }

    /**
     * 刷新当前时间和进度条
     */
    private void updateProgress() {
        long position = mediaPlayer.getCurrentPosition();
        currentTimeView.setText(formatTime(position, true));
        // Progress is the position as a percentage of the duration: 50000 ms of a 200000 ms track
        // gives 25.
        seekBar.setProgress((int) (position * 100L / mediaPlayer.getDuration()));
    }
    /**
     *播放器重置
     */
    private void resetPlayer() {
        // Clears the labels and bar and disables seeking before releasing, so the controls match a
        // player that no longer exists.
        currentTimeView.setText(formatTime(0, true));
        popBackStackSelf();
        seekBar.setProgress(0);
        seekBar.setEnabled(false);

        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // With playable false and the field null, play taps show the downloading toast until a new
        // download broadcast creates a player.
        playable = false;
    }
}
