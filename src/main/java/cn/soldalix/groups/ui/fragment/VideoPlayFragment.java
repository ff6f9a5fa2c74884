/*
 * Options are read from the arguments in onCreate, the player view and controls are wired in
 * onViewCreated, and playing starts in onActivityCreated when isAutoPlay allows. Two flags are
 * shared by every callback: playing (set by startPlay, cleared on pause, completion and error) and
 * prepared (set by onPrepared, cleared in onDestroyView). The position is read, and user seeks are
 * passed on, only while prepared holds. A one-second runnable on the main handler refreshes the
 * seek bar and time while playing is true. With "resume" the position is stored per path when
 * pausing, cleared on completion and sought to on prepare.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.video.IjkVideoView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Plays a video (VideoPlayer's screen): "video_path" (a file or a url) under "title". With "resume"
 * the position reached is kept per video and playing starts there next time (saveProgress);
 * "can_seek" false keeps the seek bar still, "landscape" turns the screen, "full_screen" hides the
 * title bar and the status bar. Subclasses hook onVideoStart / onVideoPause and the controller, and
 * choose whether playing starts by itself (isAutoPlay).
 */
@FragmentName("VideoPlayFragment")
public class VideoPlayFragment extends BaseResponseFragment implements View.OnClickListener,
        IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener {

    /**
     * Private preferences file: each key is a video path, and each value is the player's position
     * at the last pause, which formatTime reads as milliseconds.
     */
    private static final String PROGRESS_PREFS = "video_progress";

    /**
     * While true, the progress runnable reposts itself and the play button shows the pause icon;
     * onClick uses it to choose between pausing and startPlay.
     */
    protected boolean playing;

    private String videoPath;
    private String title;
    private boolean resume;
    private boolean canSeek = true;
    private boolean landscape;
    private boolean fullScreen;

    private IjkVideoView videoView;
    private View controller;
    private ImageView playButton;
    private TextView currentView;
    private TextView totalView;
    private SeekBar seekBar;
    /**
     * startPlay sets the path only while this is false, so a paused, prepared video resumes
     * without being loaded again.
     */
    private boolean prepared;
    private final Handler handler = new Handler();
    /**
     * Refreshes the seek bar and time, then reposts itself a second later only while playing, so
     * clearing playing ends the loop at its next run.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (playing) {
                handler.postDelayed(this, 1000L);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            videoPath = args.getString("video_path");
            title = args.getString("title");
            resume = args.getBoolean("resume", false);
            // Defaults to true as the field does, so a missing "can_seek" leaves seeking on.
            canSeek = args.getBoolean("can_seek", true);
            landscape = args.getBoolean("landscape", false);
            fullScreen = args.getBoolean("full_screen", false);
        }
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_play, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        UIAction.setTitle(this, StringUtils.emptyIfNull(title));
        if (landscape) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (fullScreen) {
            setFullScreen(view, true);
        }
        // setStatusBarColor exists only from API 21, hence the version check; the colour is opaque
        // black.
        if (isStatusBarTintEnabled() && Build.VERSION.SDK_INT >= 21) {
            getActivity().getWindow().setStatusBarColor(0xff000000);
        }

        videoView = (IjkVideoView) view.findViewById(R.id.video_view);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnClickListener(this);
        controller = view.findViewById(R.id.controller);
        playButton = (ImageView) view.findViewById(R.id.play_or_pause);
        playButton.setOnClickListener(this);
        currentView = (TextView) view.findViewById(R.id.current);
        totalView = (TextView) view.findViewById(R.id.total);
        seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        seekBar.setEnabled(canSeek);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // setProgress from updateProgress also fires this callback with fromUser false;
                // checking it keeps the player from being sought back to its own position every
                // second.
                if (fromUser && prepared) {
                    videoView.seekTo(progress);
                    currentView.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        view.findViewById(R.id.fullscreen).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so startPlay finds videoView set.
        if (isAutoPlay()) {
            startPlay();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses only a video that is actually playing, but saveProgress runs every time, so the
        // position is kept whenever the screen leaves the foreground.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            playing = false;
            onVideoPause();
        }
        saveProgress(true);
    }

    @Override
    public void onDestroyView() {
        // The runnable is removed before the player is released so it is not run against a
        // released player.
        handler.removeCallbacks(progressUpdater);
        if (videoView != null) {
            videoView.release();
        }
        // Cleared so that a recreated view sets the path again in startPlay.
        prepared = false;
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.play_or_pause) {
            if (playing) {
                videoView.pause();
                playing = false;
                // A manual pause stores the position at once, the same as leaving the screen does.
                saveProgress(true);
                onVideoPause();
            } else {
                startPlay();
            }
        } else if (id == R.id.fullscreen) {
            // The flag stays toggled, so the next tap reverses it; setFullScreen tolerates a null
            // root.
            fullScreen = !fullScreen;
            setFullScreen(getView(), fullScreen);
        } else if (id == R.id.video_view) {
            // Tapping the picture shows or hides the controller.
            if (controller.getVisibility() == View.VISIBLE) {
                hideController();
            } else {
                showController();
            }
        }
    }

    /** Whether playing starts as soon as the page is up. */
    protected boolean isAutoPlay() {
        return true;
    }

    /** Whether the status bar takes the player's black. */
    protected boolean isStatusBarTintEnabled() {
        return true;
    }

    protected IjkVideoView getVideoView() {
        return videoView;
    }

    /** Plays the video from where it was left (with "resume") or from where it stands. */
    protected void startPlay() {
        // Without a view or a path nothing happens and playing stays false.
        if (videoView == null || StringUtils.isEmpty(videoPath)) {
            return;
        }
        // Before the first prepare the path is set and start follows straight away; any resume
        // seek comes later, in onPrepared.
        if (!prepared) {
            videoView.setVideoPath(videoPath);
        }
        videoView.start();
        playing = true;
        // Removed before posting so that repeated starts keep a single one-second loop, not
        // several.
        handler.removeCallbacks(progressUpdater);
        handler.post(progressUpdater);
        onVideoStart();
    }

    /** Keeps (keep) or forgets the position reached in this video; only with "resume". */
    protected void saveProgress(boolean keep) {
        if (!resume || videoView == null || StringUtils.isEmpty(videoPath) || getActivity() == null) {
            return;
        }
        SharedPreferences.Editor editor = getActivity().getSharedPreferences(PROGRESS_PREFS, Context.MODE_PRIVATE).edit();
        // Keeping needs a prepared player; before that the editor is applied with no change. For
        // example, pausing at 65000 stores 65000 under the path.
        if (keep && prepared) {
            editor.putInt(videoPath, videoView.getCurrentPosition());
        } else if (!keep) {
            editor.remove(videoPath);
        }
        editor.apply();
    }

    protected void onVideoStart() {
        playButton.setImageResource(R.drawable.ic_video_player_pause);
    }

    protected void onVideoPause() {
        playButton.setImageResource(R.drawable.ic_video_player_play);
    }

    protected void hideController() {
        controller.setVisibility(View.GONE);
    }

    protected void showController() {
        controller.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        prepared = true;
        int duration = videoView.getDuration();
        // An unknown, negative duration gives the seek bar a max of 0 instead of a negative one.
        seekBar.setMax(Math.max(duration, 0));
        totalView.setText(formatTime(duration));
        if (resume && getActivity() != null) {
            int position = getActivity().getSharedPreferences(PROGRESS_PREFS, Context.MODE_PRIVATE).getInt(videoPath, 0);
            // A saved 65000 with a 120000 duration seeks to 65000; a saved 0, or one at or past
            // the end, plays from the start; an unknown duration (≤ 0) trusts the saved value.
            if (position > 0 && (duration <= 0 || position < duration)) {
                videoView.seekTo(position);
            }
        }
        updateProgress();
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        playing = false;
        handler.removeCallbacks(progressUpdater);
        // The position is forgotten so that the next time playing starts from the beginning, and
        // the bar is shown full.
        saveProgress(false);
        seekBar.setProgress(seekBar.getMax());
        onVideoPause();
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        playing = false;
        handler.removeCallbacks(progressUpdater);
        onVideoPause();
        // Reports the error as not handled.
        return false;
    }

    private void updateProgress() {
        // Before prepare, or after the view is destroyed, the bar and time stay as they are.
        if (videoView == null || !prepared) {
            return;
        }
        int position = videoView.getCurrentPosition();
        seekBar.setProgress(position);
        currentView.setText(formatTime(position));
    }

    /**
     * A null root only skips the title bar; the window flag still changes.
     */
    private void setFullScreen(View root, boolean on) {
        if (root != null) {
            View titleBar = root.findViewById(R.id.title_bar);
            if (titleBar != null) {
                titleBar.setVisibility(on ? View.GONE : View.VISIBLE);
            }
        }
        if (on) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private static String formatTime(int msec) {
        // Negative input shows 00:00; minutes are not capped, so 125400 gives "02:05" and 3723000
        // gives "62:03".
        int seconds = Math.max(msec, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
