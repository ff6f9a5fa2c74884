/*
 * Shows a pager of local images with a doodle layer on each page, counts down five seconds, then
 * records whatever the pager draws as a video and, when saving, opens the publish screen with the
 * result. Startup runs through onActivityCreated, then after 200 ms either the permission dialog
 * or checkAndStart, then the optional tip dialog, startRecording and the countdown on handler,
 * whose last step calls prepareRecorder. prepareRecorder starts this object as a worker thread
 * that copies main-thread snapshots of the pager into the recorder surface while the volatile
 * recording flag stays true, plus a RecordTimer that drives the clock and ends recording after ten
 * minutes. The stop button, timer end, exit confirmation and recorder errors all lead into
 * stopRecording, which acts only once and leaves in saveVideo whether onRecordFinished should
 * publish.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.ConditionChecker;
import cn.soldalix.groups.utils.FileUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader2;
import cn.soldalix.groups.utils.LoadingDialog;
import cn.soldalix.groups.utils.LogUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.VideoRecorder;
import cn.soldalix.ui.comm_view.DoodleView;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

@FragmentName("ClassRecorderFragment")
public class ClassRecorderFragment extends BaseResponseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener, ConditionChecker, Runnable, MediaRecorder.OnErrorListener, VideoRecorder.RecordFinishedListener {

    /**
     * Read from the arguments; getScreenSize uses it to make the long screen side the width,
     * onViewCreated uses it to force landscape, and it is forwarded to the publish screen.
     */
    private boolean landscape;
    /**
     * One pager page per path; with fewer than two paths the prev/next controls are hidden and
     * prevButton and nextButton stay null.
     */
    private ArrayList<String> imagePaths;

    private ViewPager imagesPager;
    private ImageView moreButton;
    private View morePanel;
    private ImageView pauseButton;
    private TextView timeText;

    private View maskView;

    private LinearLayout colorsLayout;
    private LinearLayout penLayout;

    private ImageView prevButton;
    private ImageView nextButton;

    private DoodlePagerAdapter pagerAdapter;

    private View touchView;
    private View countDownBg;
    private ImageView countDownText;

    private int countDownValue;
    private Animation countDownAnim;

    private File recordDir;
    private MediaRecorder recorder;

    /**
     * Written on the main thread and polled by the frame-copy worker thread, hence volatile. It
     * becomes true in startRecording, before the countdown, so the worker loop started later in
     * prepareRecorder runs until stopRecording clears it.
     */
    private volatile boolean recording;
    /**
     * Set when startRecording is called with fromResume true; onResume then clears it and starts
     * the countdown.
     */
    private boolean pendingStart;

    private Surface surface;
    /**
     * Spans the whole output frame, width by height from getScreenSize; every copied pager bitmap
     * is scaled into it.
     */
    private Rect surfaceRect;

    private RecordTimer recordTimer;
    /**
     * Uptime at the moment recording starts; stopRecording subtracts it to get videoDuration.
     */
    private long startTime;

    private LoadingDialog tipDialog;
    private LoadingDialog stopDialog;
    private LoadingDialog exitDialog;
    private LoadingDialog permissionDialog;
    private LoadingDialog saveDialog;

    /**
     * Ids of the chosen color and pen views; both start at 0, so the first selectColor and
     * selectPen calls always apply.
     */
    private int selectedColor;
    private int selectedPen;

    /**
     * Offset in pixels by which unselected pens are shifted down, loaded on first use.
     */
    private float penTranslationY;

    private VideoRecorder videoRecorder;

    private String videoPath;

    /**
     * Created in startCountDown with a CountdownCallback; RecordTimer warnings and the delayed
     * publish step also go through it, and both run only after the countdown has created it.
     */
    private Handler handler;

    private long videoDuration;

    /**
     * Guards stopRecording so only the first call stops the recorder; nothing resets it, so one
     * fragment instance records once.
     */
    private boolean stopping;

    /**
     * Read by onRecordFinished to decide whether the finished file is handed to the publish
     * screen.
     */
    private boolean saveVideo;

    private String groupType;
    private String messageType;
    private String chapterInfoText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            landscape = b.getBoolean("landscape", false);
            imagePaths = b.getStringArrayList("image_paths");
            groupType = b.getString("group_type");
            messageType = b.getString("message_type");
            // chapterInfoText stays null when the key is absent and is forwarded as is.
            if (b.containsKey("chapter_info_text")) {
                chapterInfoText = b.getString("chapter_info_text");
            }
        }
    }

    @Override
    protected boolean isNotNormalActivity() {
        return false;
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.class_recorder, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If Utility.isSdcardAvailable reports false, the screen closes before any setup.
        if (!Utility.isSdcardAvailable((Context) getActivity())) {
            closeSelf();
            return;
        }
        String userId = getCurrentUserId();
        // Without a user id the per-user record directory cannot be built, so setup stops here and
        // no recording ever starts.
        if (StringUtils.isEmpty(userId)) {
            return;
        }
        File appDir = MGApp.getAppDir();
        // Per-user directory under the app directory; prepareRecorder writes tmp.mp4 into it.
        recordDir = new File(appDir, String.format("%s/videorecord", userId));
        recordDir.mkdirs();
        FileUtils.prepareDir(recordDir);
        // The adapter must exist before selectColor and selectPen run so their values reach it; it
        // stores them for pages created later.
        pagerAdapter = new DoodlePagerAdapter(getActivity());
        selectColor(R.id.red);
        selectPen(R.id.pen_1, false);
        pagerAdapter.setImagePaths(imagePaths);
        imagesPager.setAdapter(pagerAdapter);
        timeText.setText("00'00\"");
        selectColor(R.id.red);
        if (prevButton != null) {
            prevButton.setImageResource(R.drawable.ic_class_recorder_prev_disabled);
        }

        // Runs 200 ms later; the fragment may be detached by then, hence the isAdded checks. If
        // VideoRecorder is unavailable, the permission dialog is shown instead, and its button
        // leads into checkAndStart.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                if (!VideoRecorder.isAvailable()) {
                    showPermissionDialog();
                    return;
                }
                if (!isAdded()) {
                    return;
                }
                checkAndStart();
            }
        }, 200L);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The more button toggles the option panel together with the mask view that catches taps
        // outside it.
        if (id == R.id.more) {
            if (morePanel.getVisibility() == View.VISIBLE) {
                morePanel.setVisibility(View.GONE);
                maskView.setVisibility(View.GONE);
                moreButton.setImageResource(R.drawable.ic_class_recorder_more_down);
            } else {
                morePanel.setVisibility(View.VISIBLE);
                maskView.setVisibility(View.VISIBLE);
                moreButton.setImageResource(R.drawable.ic_class_recorder_more_up);
            }
        } else if (id == R.id.red || id == R.id.yellow
                || id == R.id.blue || id == R.id.green) {
            selectColor(id);
        } else if (id == R.id.pause_or_resume) {
            pauseRecording();
        } else if (id == R.id.stop) {
            // Built once and reused; -1 and -2 are the positive and negative dialog buttons. OK
            // cancels the timer so it stops ticking and cannot reach onFinish, then stops with
            // saving.
            if (stopDialog == null) {
                stopDialog = UIAction.createDialog((Context) getActivity());
                stopDialog.setMessageRes(R.string.class_recorder_confirm_title);
                stopDialog.setButton(-2, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
                stopDialog.setButton(-1, getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (recordTimer != null) {
                            recordTimer.cancel();
                        }
                        stopRecording(true);
                    }
                });
            }
            stopDialog.show();

        } else if (id == R.id.pen_1 || id == R.id.pen_2
                || id == R.id.pen_3 || id == R.id.pen_4) {
            selectPen(id, true);
        } else if (id == R.id.prev) {
            // Pages switch without animation and are bounded at both ends: with three pages, prev
            // does nothing at index 0 and next does nothing at index 2.
            int index = imagesPager.getCurrentItem();
            if (index <= 0) {
                return;
            }
            imagesPager.setCurrentItem(index - 1, false);

            hideMorePanel();
        } else if (id == R.id.next) {
            int index = imagesPager.getCurrentItem();
            if (index >= pagerAdapter.getCount() - 1) {
                return;
            }
            imagesPager.setCurrentItem(index + 1, false);
            hideMorePanel();
        } else if (id == R.id.mask) {
            hideMorePanel();
        } else if (id == R.id.clear_canvas) {
            // Clears only the current page's doodle; getPageView needs that page to have been
            // created by instantiateItem.
            View pageView = pagerAdapter.getPageView(imagesPager.getCurrentItem());
            DoodleView doodleView = (DoodleView) pageView.findViewById(R.id.doodle);
            doodleView.clear();
        }
    }

    /**
     * Closes the option panel only when it is open, resetting the mask and arrow icon the same way
     * the toggle in onClick does.
     */
    private void hideMorePanel() {
        if (morePanel.getVisibility() == View.VISIBLE) {
            morePanel.setVisibility(View.GONE);
            maskView.setVisibility(View.GONE);
            moreButton.setImageResource(R.drawable.ic_class_recorder_more_down);
        }
    }

    private void pauseRecording() {

    }

    /**
     * Called by the countdown's final step. The worker thread starts before the surface exists and
     * polls until it is set. Any old tmp.mp4 is deleted so each run writes a fresh file. If
     * starting fails, recording is cleared to end the worker loop and the screen closes without a
     * timer.
     */
    private void prepareRecorder() {
        int[] size = getScreenSize();
        surfaceRect = new Rect(0, 0, size[0], size[1]);
        new Thread(this).start();
        videoRecorder = new VideoRecorder();
        videoRecorder.setWidth(size[0]);
        videoRecorder.setHeight(size[1]);
        videoRecorder.setRecordFinishedListener(this);
        File file = new File(recordDir, "tmp.mp4");
        if (file.exists()) {
            file.delete();
        }
        videoPath = file.getPath();
        videoRecorder.setOutputPath(videoPath);

        try {
            videoRecorder.start();
            surface = videoRecorder.getSurface();
        } catch (Exception e) {
            showShortToastRes(R.string.class_recorder_err_failed);
            recording = false;
            closeSelf();
            return;
        }
        // recording stops automatically after ten minutes
        recordTimer = new RecordTimer(10 * 60 * 1000L, 1000L);
        recordTimer.start();
        // Taken after the recorder has started, so videoDuration excludes the countdown.
        startTime = SystemClock.uptimeMillis();
    }

    /**
     * The dialog's button leads into checkAndStart, the same next step taken when the recorder is
     * available.
     */
    private void showPermissionDialog() {
        permissionDialog = UIAction.createPermissionDialog(getActivity(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkAndStart();
            }
        });
        permissionDialog.show();
    }

    /**
     * Both buttons start recording; the negative one first stores the per-user preference that
     * makes checkAndStart skip this dialog from then on.
     */
    private void showStartDialog() {
        tipDialog = UIAction.createDialog((Context) getActivity());
        UIAction.prepareDialog(tipDialog);
        tipDialog.setMessageRes(R.string.class_recorder_tip);
        tipDialog.setButton(-1, getString(R.string.class_recorder_act_start), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startRecording(false);
            }
        });
        tipDialog.setButton(-2, getString(R.string.class_recorder_act_hide_from_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UserPreferences.setHideClassRecorderTip(getActivity(), getCurrentUserId(), true);
                startRecording(false);
            }
        });
        tipDialog.setMessageMode(1);
        tipDialog.setDefaultButton(-1);
        tipDialog.show();
    }

    /**
     * Repeating the current id returns early. Otherwise only the matching child of colorsLayout is
     * marked selected, and the id is mapped to an ARGB color, where any id other than red, yellow
     * or blue yields green. Before the adapter exists only the selection state changes.
     */
    private void selectColor(int id) {
        if (selectedColor == id) {
            return;
        }

        selectedColor = id;
        int count = colorsLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = colorsLayout.getChildAt(i);
            if (v.getId() == id) {
                v.setSelected(true);
            } else {
                v.setSelected(false);
            }
        }

        if (pagerAdapter == null) {
            return;
        }
        int color = 0;
        if (id == R.id.red) {
            color = 0xffff3939;
        } else if (id == R.id.yellow) {
            color = 0xffffd200;
        } else if (id == R.id.blue) {
            color = 0xff005eff;
        } else {
            color = 0xff0feb5c;
        }
        pagerAdapter.setColor(color);
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Moves the chosen pen to translation 0 and every other child of penLayout down by
     * penTranslationY, writing only to views whose translation differs. The stroke width comes
     * from one dimension per pen, and any id other than pens 1 to 3 gets pen 4's width.
     */
    private void selectPen(int id, boolean animate) {
        if (selectedPen == id) {
            return;
        }
        selectedPen = id;

        // Values under one pixel count as not yet loaded.
        if (penTranslationY < 1) {
            penTranslationY = getResources().getDimension(R.dimen.class_recorder_pen_translation_y);
        }

        // the selected pen is raised, the others are shifted down
        int count = penLayout.getChildCount();
        float y;
        for (int i = 0; i < count; i++) {
            View v = penLayout.getChildAt(i);
            float ty = ViewCompat.getTranslationY(v);
            if (v.getId() == id) {
                y = 0;
                if (ty != 0) {
                    ViewCompat.setTranslationY(v, y);
                }
            } else {
                y = penTranslationY;
                if (ty != penTranslationY) {
                    ViewCompat.setTranslationY(v, y);
                }
            }
        }

        if (pagerAdapter == null) {
            return;
        }

        float strokeWidth = 0;
        if (id == R.id.pen_1) {
            strokeWidth = getResources().getDimension(R.dimen.class_recorder_pen_1);
        } else if (id == R.id.pen_2) {
            strokeWidth = getResources().getDimension(R.dimen.class_recorder_pen_2);
        } else if (id == R.id.pen_3) {
            strokeWidth = getResources().getDimension(R.dimen.class_recorder_pen_3);
        } else {
            strokeWidth = getResources().getDimension(R.dimen.class_recorder_pen_4);
        }
        pagerAdapter.setStrokeWidth(strokeWidth);
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * The preference is true when the user chose to hide the tip, so the dialog appears only when
     * it is false.
     */
    private void checkAndStart() {
        boolean show = UserPreferences.isHideClassRecorderTip(getActivity(), getCurrentUserId());
        if (!show) {
            showStartDialog();
        } else {
            startRecording(false);
        }
    }

    /**
     * Shows the 5 image over a clickable overlay that takes touches during the countdown. Each
     * message 1 handled by CountdownCallback a second later steps to 4, 3, 2, 1 and then starts
     * recording, about five seconds in total. The first animation is posted so it starts on a
     * later pass of the main loop.
     */
    private void startCountDown() {
        countDownValue = 5;
        touchView.setVisibility(View.VISIBLE);
        touchView.setClickable(true);
        countDownBg.setVisibility(View.VISIBLE);
        countDownAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.class_recorder_count_down_text);
        countDownText.setImageResource(R.drawable.ic_class_recorder_count_down_5);
        handler = new Handler(new CountdownCallback());
        handler.post(new Runnable() {
            @Override
            public void run() {
                countDownText.startAnimation(countDownAnim);
                handler.sendEmptyMessageDelayed(1, 1000L);
            }
        });
    }

    /**
     * Synchronized with stopRecording. Returns at once when already recording, so repeated dialog
     * clicks start only one countdown. The flag is set now, before the recorder exists, so the
     * worker loop is live as soon as prepareRecorder starts it.
     */
    private synchronized void startRecording(boolean fromResume) {
        if (recording) {
            return;
        }
        recording = true;
        if (fromResume) {
            pendingStart = true;
        } else {
            startCountDown();
        }
    }

    /**
     * Clearing recording ends the worker's frame loop and turns drawFrame into a no-op. When
     * onError is called from here it re-enters stopRecording, which returns at once because
     * stopping is already set, then shows the failure dialog. On a successful save the duration is
     * fixed and a loading indicator stays up until onRecordFinished leaves the screen.
     */
    private synchronized void stopRecording(boolean save) {
        if (stopping) {
            return;
        }
        stopping = true;
        recording = false;
        saveVideo = save;
        if (videoRecorder != null) {
            boolean finished = videoRecorder.stop();
            if (save && !finished) {
                // Nothing was recorded: the error dialog closes the screen.
                onError(null, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
            } else if (save) {
                videoDuration = SystemClock.uptimeMillis() - startTime;
                showLoadingById(R.string.class_recorder_saving_video, false);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Tears down what could outlive the view: the timer, every dialog, the recorder and the
        // handler queue. An active recording is stopped without saving, so onRecordFinished will
        // not publish. Removing all handler messages drops pending countdown steps, warnings and
        // the delayed publish step.
        super.onDestroyView();
        if (recordTimer != null) {
            recordTimer.cancel();
        }
        if (tipDialog != null) {
            if (tipDialog.isShowing()) {
                tipDialog.dismiss();
            }
            tipDialog = null;
        }
        if (exitDialog != null) {
            if (exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
            exitDialog = null;
        }
        if (saveDialog != null) {
            if (saveDialog.isShowing()) {
                saveDialog.dismiss();
            }
            saveDialog = null;
        }

        if (permissionDialog != null) {
            if (permissionDialog.isShowing()) {
                permissionDialog.dismiss();
            }
            permissionDialog = null;
        }

        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        if (recording) {
            stopRecording(false);
        }
        recording = false;
        if (imagesPager != null) {
            imagesPager.destroyDrawingCache();
        }
        surface = null;

        if (stopDialog != null) {
            if (stopDialog.isShowing()) {
                stopDialog.dismiss();
            }
            stopDialog = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Prefers the real display size over DisplayMetrics, using each real value only when it is
     * nonzero, then orders the sides by orientation. For example, metrics of 1080x1920 with a real
     * size of 1080x2160 give {2160, 1080} in landscape and {1080, 2160} otherwise.
     */
    private int[] getScreenSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenW = dm.widthPixels;
        int screenH = dm.heightPixels;
        int realH = getRealHeight();
        int realW = getRealWidth();
        if (realH != 0) {
            screenH = realH;
        }
        if (realW != 0) {
            screenW = realW;
        }

        LogUtils.debug("realSize ", realH + "  " + realW);
        LogUtils.debug("screenSize ", screenH + "  " + screenW);
        int width;
        int height;
        if (landscape) {
            width = Math.max(screenW, screenH);
            height = Math.min(screenW, screenH);
        } else {
            width = Math.min(screenW, screenH);
            height = Math.max(screenW, screenH);
        }
        return new int[]{width, height};
    }

    @Override
    public boolean check() {
        exitDialog = UIAction.createDialog((Context) getActivity());
        exitDialog.setMessageRes(R.string.class_recorder_exit_confirm_msg);
        exitDialog.setButton(-1, getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                stopRecording(false);
                closeSelf();
            }
        });
        exitDialog.setButton(-2, getString(R.string.no), (DialogInterface.OnClickListener) null);
        exitDialog.show();
        return true;
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        LogUtils.debug("ClassRecorderFragment", String.format("onError(%d,%d)", what, extra));
        stopRecording(false);
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        saveDialog = UIAction.createDialog((Context) getActivity());
        UIAction.prepareDialog(saveDialog);
        saveDialog.setMessageRes(R.string.class_recorder_err_failed);
        saveDialog.setButton(-1, getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                closeSelf();
            }
        });
        saveDialog.show();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Sets the arrow icons from the position: with three pages, position 0 disables prev, 1
        // enables both and 2 disables next. Skipped when the arrows were never bound because there
        // were fewer than two images.
        if (prevButton != null && nextButton != null) {
            prevButton.setImageResource(position > 0
                    ? R.drawable.ic_class_recorder_prev : R.drawable.ic_class_recorder_prev_disabled);
            nextButton.setImageResource(position < pagerAdapter.getCount() - 1
                    ? R.drawable.ic_class_recorder_next : R.drawable.ic_class_recorder_next_disabled);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs a countdown that startRecording(true) deferred, once.
        if (pendingStart) {
            pendingStart = false;
            startCountDown();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Keeps the screen on while the fragment is started; onStop clears the flag again.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Binds views and listeners. float_panel is made clickable so taps on it are consumed
        // there. The prev/next buttons are bound only with at least two images; otherwise their
        // container is hidden and the fields stay null.
        super.onViewCreated(view, savedInstanceState);
        imagesPager = (ViewPager) view.findViewById(R.id.images);
        imagesPager.addOnPageChangeListener(this);
        if (landscape) {
            UIAction.setLandscape(getActivity());
        }
        timeText = (TextView) view.findViewById(R.id.time);
        view.findViewById(R.id.more).setOnClickListener(this);
        moreButton = (ImageView) view.findViewById(R.id.more);
        morePanel = view.findViewById(R.id.more_panel);
        pauseButton = (ImageView) view.findViewById(R.id.pause_or_resume);
        pauseButton.setOnClickListener(this);
        view.findViewById(R.id.clear_canvas).setOnClickListener(this);
        view.findViewById(R.id.stop).setOnClickListener(this);

        colorsLayout = (LinearLayout) view.findViewById(R.id.colors);
        view.findViewById(R.id.red).setOnClickListener(this);
        view.findViewById(R.id.yellow).setOnClickListener(this);
        view.findViewById(R.id.green).setOnClickListener(this);
        view.findViewById(R.id.blue).setOnClickListener(this);

        penLayout = (LinearLayout) view.findViewById(R.id.pen_layout);
        view.findViewById(R.id.pen_1).setOnClickListener(this);
        view.findViewById(R.id.pen_2).setOnClickListener(this);
        view.findViewById(R.id.pen_3).setOnClickListener(this);
        view.findViewById(R.id.pen_4).setOnClickListener(this);

        countDownBg = view.findViewById(R.id.count_down_bg);
        countDownText = (ImageView) view.findViewById(R.id.count_down_text);
        touchView = view.findViewById(R.id.touch);
        view.findViewById(R.id.float_panel).setClickable(true);

        if (imagePaths == null || imagePaths.size() < 2) {
            view.findViewById(R.id.prev_or_next).setVisibility(View.GONE);
        } else {
            prevButton = (ImageView) view.findViewById(R.id.prev);
            prevButton.setOnClickListener(this);
            nextButton = (ImageView) view.findViewById(R.id.next);
            nextButton.setOnClickListener(this);
        }
        maskView = view.findViewById(R.id.mask);
        maskView.setOnClickListener(this);
    }

    /**
     * Reads the full display height through a reflective call to Display.getRealMetrics; returns 0
     * when there is no window manager or the call throws, which getScreenSize treats as unknown.
     */
    public int getRealHeight() {
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = null;
        if (windowManager == null) {
            return 0;
        }
        display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        int mRealScreenHeight = 0;
        try {
            Class.forName("android.view.Display").getMethod("getRealMetrics", new Class[]{DisplayMetrics.class}).invoke(display, displayMetrics);
            mRealScreenHeight = displayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mRealScreenHeight;
    }

    /**
     * Same as getRealHeight but for the width, with the same 0 fallback.
     */
    public int getRealWidth() {
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = null;
        if (windowManager == null) {
            return 0;
        }
        display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        int mRealScreenWidth = 0;
        try {
            Class.forName("android.view.Display").getMethod("getRealMetrics", new Class[]{DisplayMetrics.class}).invoke(display, displayMetrics);
            mRealScreenWidth = displayMetrics.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mRealScreenWidth;
    }

    // copies the pager's drawing into the recorder surface while recording
    @Override
    public void run() {
        // Runs on the worker thread started by prepareRecorder. Each pass waits for one capture
        // and one draw, so the frame rate follows how fast the main thread can render the pager.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        while (recording) {
            if (surface != null) {
                final Bitmap[] frame = new Bitmap[1];
                final CountDownLatch latch = new CountDownLatch(1);
                // Views are read only on the main thread; this thread blocks on the latch until
                // the posted capture finishes, and the finally block releases the latch even if
                // capture throws, so the wait cannot hang.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Checked again because stopRecording may run between posting and
                            // execution.
                            if (recording) {
                                imagesPager.setDrawingCacheEnabled(true);
                                Bitmap cache = imagesPager.getDrawingCache(false);
                                if (cache != null) {
                                    // Copied before destroyDrawingCache so the worker holds its
                                    // own bitmap, which it recycles after drawing.
                                    frame[0] = cache.copy(Bitmap.Config.ARGB_8888, false);
                                }
                                imagesPager.destroyDrawingCache();
                            }
                        } finally {
                            latch.countDown();
                        }
                    }
                });
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    // An interrupt ends the worker without drawing the pending frame.
                    return;
                }
                if (frame[0] != null) {
                    drawFrame(frame[0]);
                    frame[0].recycle();
                }
            } else {
                // Until prepareRecorder assigns the surface, the loop polls every 5 ms.
                SystemClock.sleep(5L);
            }
        }
    }

    /**
     * Locks the whole surface, scales the bitmap into surfaceRect and posts it as the next video
     * frame. Errors are printed instead of thrown so one bad frame does not end the worker loop,
     * and unlocking happens only when a canvas was obtained.
     */
    private void drawFrame(Bitmap bitmap) {
        if (!recording) {
            return;
        }
        Canvas canvas = null;
        try {
            canvas = surface.lockCanvas(null);
            canvas.drawBitmap(bitmap, null, surfaceRect, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (canvas != null) {
                try {
                    surface.unlockCanvasAndPost(canvas);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onRecordFinished() {
        // Called by VideoRecorder through RecordFinishedListener. Acts only when the stop asked to
        // save and the fragment is attached; after a one-second delay on handler it opens the
        // publish screen with the group arguments, file path, duration and chapter data, and
        // closes this screen.
        if (saveVideo && isAdded()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    Bundle arguments = getArguments();
                    String groupId = arguments.getString("group_id");
                    String groupNumber = arguments.getString("group_number");
                    String groupName = arguments.getString("group_name");
                    String groupType = arguments.getString("group_type");
                    Intent i = PublishMessage.createIntent(getActivity(), groupId, groupNumber, groupName, groupType, "1074");
                    i.putExtra("video_path", videoPath);
                    i.putExtra("time", videoDuration);
                    i.putExtra("landscape", landscape);
                    i.putExtra("landscape", landscape);
                    // Uses the field read in onCreate, which the local groupType above shadows.
                    i.putExtra("group_type", ClassRecorderFragment.this.groupType);
                    i.putExtra("message_type", messageType);
                    i.putExtra("chapter_info_text", chapterInfoText);
                    startActivityAndClose(i);
                }
            }, 1000L);
        }
    }

    /**
     * Counts the ten-minute limit passed by prepareRecorder; duration keeps the total so elapsed
     * time can be derived from the remaining time.
     */
    private class RecordTimer extends CountDownTimer {

        private long duration;

        public RecordTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            duration = millisInFuture;
        }

        @Override
        public void onFinish() {
            // The last tick can leave the label short of the limit, so the final value is set
            // explicitly before stopping with saving.
            timeText.setText("10'00\"");
            stopRecording(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Elapsed seconds rounded to the nearest whole second: with a duration of 600000 and
            // 29000 ms left, (600000 - 29000) / 1000 = 571, shown as 09'31".
            int seconds = Math.round((duration - millisUntilFinished) / 1000F);

            int minutes = seconds / 60;
            int sec = seconds % 60;
            timeText.setText(String.format("%02d'%02d\"", minutes, sec));
            // warnings during the last minute
            if (minutes == 9) {
                // At 09'00" message 2 announces one minute left; from 09'50" on, each tick sends
                // message 3 with the seconds remaining, so 09'53" gives arg1 = 7.
                // CountdownCallback shows both as toasts.
                if (sec == 0) {
                    handler.sendEmptyMessage(2);
                } else if (sec >= 50) {
                    Message msg = handler.obtainMessage(3, 60 - sec, 0);
                    msg.sendToTarget();
                }
            }
        }
    }

    /**
     * Keeps one page view per index in pageViews, created on demand and reused for the adapter's
     * lifetime, so each page's doodle survives paging away and back. Color and stroke width are
     * stored so later pages start with the current settings, and existing pages are updated at
     * once.
     */
    private class DoodlePagerAdapter extends PagerAdapter {

        private ArrayList<String> imagePaths;
        private ArrayList<View> pageViews;

        private int color;
        private float strokeWidth;

        private LayoutInflater inflater;

        public DoodlePagerAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        private View createPage(ViewGroup container, int position) {
            if (pageViews == null) {
                pageViews = new ArrayList<View>();
            }
            // Fills every missing index up to position: with two cached pages, position 4 inflates
            // pages 2, 3 and 4.
            if (pageViews.size() <= position) {
                for (int i = pageViews.size(); i <= position; i++) {
                    View v = inflater.inflate(R.layout.class_recorder_pager_item, container, false);
                    PageHolder h = new PageHolder();
                    h.image = (ImageView) v.findViewById(R.id.image);
                    h.doodle = (DoodleView) v.findViewById(R.id.doodle);
                    h.doodle.setColor(color);
                    h.doodle.setStrokeWidth(strokeWidth);
                    v.setTag(h);
                    pageViews.add(v);
                }
            }
            return pageViews.get(position);
        }

        public View getPageView(int index) {
            // Throws for an index that has not been created yet.
            return pageViews.get(index);
        }

        public void setStrokeWidth(float width) {
            strokeWidth = width;
            if (pageViews == null || pageViews.isEmpty()) {
                return;
            }

            for (View v : pageViews) {
                PageHolder h = (PageHolder) v.getTag();
                h.doodle.setStrokeWidth(width);
            }
        }

        public void setImagePaths(ArrayList<String> imagePaths) {
            this.imagePaths = imagePaths;
        }

        public void setColor(int c) {
            color = c;
            if (pageViews == null || pageViews.isEmpty()) {
                return;
            }

            for (View v : pageViews) {
                PageHolder h = (PageHolder) v.getTag();
                h.doodle.setColor(c);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is left in the container so its doodle stays; only the image load is
            // cancelled and the bitmap cleared, and instantiateItem loads it again.
            View v = (View) object;
            PageHolder h = (PageHolder) v.getTag();
            ImageLoader2.cancel(h.image);
            h.image.setImageBitmap(null);
        }

        @Override
        public int getCount() {
            // A null path list gives an empty pager.
            return imagePaths != null ? imagePaths.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = createPage(container, position);
            // Reused views may still be attached from earlier, so they are added only when
            // detached.
            if (view.getParent() == null) {
                container.addView(view);
            }
            PageHolder h = (PageHolder) view.getTag();
            ImageLoader2.displayLocal(h.image, imagePaths.get(position));
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public class PageHolder {
            public ImageView image;
            public DoodleView doodle;
        }
    }

    private class CountdownCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // Handles three codes sent through handler: 1 is a countdown step, 2 the one-minute
            // warning, 3 the seconds warning with the count in arg1; other codes go unhandled.
            // Messages arriving after detachment are ignored.
            if (!isAdded()) {
                return false;
            }
            int what = msg.what;
            if (what != 1) {
                if (what == 2) {
                    showShortToastResAlt(R.string.class_recorder_1_minutes_left);
                } else if (what == 3) {
                    showShortToast(getString(R.string.class_recorder_several_seconds_left, msg.arg1));
                } else {
                    return false;
                }
                return true;
            }

            // Starting from 5, steps show 4, 3 and 2 with the text animation; at 1 the text
            // animation stops and the background animates instead; at 0 the overlay is hidden and
            // prepareRecorder starts recording.
            countDownValue--;
            if (countDownValue > 0) {
                int res;
                switch (countDownValue) {
                    case 4:
                        res = R.drawable.ic_class_recorder_count_down_4;
                        break;
                    case 3:
                        res = R.drawable.ic_class_recorder_count_down_3;
                        break;
                    case 2:
                        res = R.drawable.ic_class_recorder_count_down_2;
                        break;
                    default:
                        res = R.drawable.ic_class_recorder_count_down_1;
                        break;
                }
                countDownAnim.reset();
                countDownText.setImageResource(res);
                if (countDownValue == 1) {
                    countDownText.clearAnimation();
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.class_recorder_count_down_bg);
                    countDownBg.startAnimation(anim);
                } else {
                    countDownText.startAnimation(countDownAnim);
                }
                // Queued step messages are removed first so only one step is ever pending and the
                // countdown cannot speed up.
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 1000);
            } else {
                countDownBg.setVisibility(View.GONE);
                touchView.setVisibility(View.GONE);
                prepareRecorder();
            }
            return true;
        }
    }
}
