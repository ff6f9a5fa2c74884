/*
 * Drives a landscape, full-screen screen that connects to a smart pen, draws its strokes page by
 * page in a list, and records that list as a video that can then be published. Pen callbacks
 * arrive through penListener: dots in a control strip pick a pen color, clear the page, or start
 * and stop collecting; other dots are drawn onto a per-page view. startRecording launches a
 * capture thread that repeatedly posts frameTask, which copies the list's drawing cache onto the
 * VideoRecorder surface. stopRecording ends capture, and onRecordFinished then opens the publish
 * screen. A 30-second message on connectHandler turns a stalled connect into the connect-failed
 * dialog, and onDestroyView tears all of this down.
 */
package cn.soldalix.hardware.pen;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.BandApi;
import cn.soldalix.groups.logic.transport.data.AppSession;
import cn.soldalix.groups.logic.transport.data.BandRequest;
import cn.soldalix.groups.logic.transport.data.PenBindInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.BaseRecyclerViewFragment;
import cn.soldalix.groups.ui.view.DrawView;
import cn.soldalix.groups.ui.view.LoadingDialog;
import cn.soldalix.groups.ui.view.OptionPicker;
import cn.soldalix.groups.utils.BleScanner;
import cn.soldalix.groups.utils.ConditionChecker;
import cn.soldalix.groups.utils.Dialog;
import cn.soldalix.groups.utils.FileUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.LogUtils;
import cn.soldalix.groups.utils.ResourceUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.VideoRecorder;
import cn.soldalix.hardware.pen.device.PenDataCache;
import cn.soldalix.hardware.pen.device.PenDataRecorder;
import cn.soldalix.hardware.pen.device.PenManager;
import cn.soldalix.hardware.pen.device.PenSession;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldalix.SimpleAutowire;
import com.midera.tqlpencomm.Dot;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@FragmentName("VcVPenDataRecordFragment")
public class VcVPenDataRecordFragment extends BaseRecyclerViewFragment implements
        BaseQuickAdapter.RequestLoadMoreListener,
        BaseQuickAdapter.OnItemClickListener,
        OptionPicker.OnOptionSelectedListener,
        PenSession.PenSessionListener,
        PenDataRecorder.PenDataListener,
        MediaRecorder.OnErrorListener,
        VideoRecorder.RecordFinishedListener,
        Runnable, Handler.Callback, ConditionChecker {

    /**
     * Bluetooth address of the pen, used both to connect and as a key into PenDataCache.
     */
    @SimpleAutowire("address")
    private String mMac;
    @SimpleAutowire("userId")
    private String mUserId;
    @SimpleAutowire("text")
    private String mCardId;
    /**
     * Carries the connect-timeout message (what == 1), which handleMessage turns into the
     * connect-failed dialog; every path that learns the connection result removes it.
     */
    private Handler connectHandler;
    /**
     * When true, the pen is treated as already connected, so onActivityCreated skips the connect
     * attempt and the PenDataRecorder setup.
     */
    @SimpleAutowire("flag")
    private Boolean mIsConnect;

    private OptionPicker optionsMenu;

    /**
     * Maps a pen page id to its drawing page so dots for a known page find their view in constant
     * time.
     */
    private SparseArray<LoadingDialog> pageViews = new SparseArray<LoadingDialog>();
    /**
     * Holds the same pages as pageViews, kept sorted, and serves as the adapter's data list, so
     * list positions follow that sort order.
     */
    private List<LoadingDialog> pageViewList = new ArrayList<LoadingDialog>();


    private PenDotAdapter adapter;
    private PenSession penSession;
    private ImageView penImageView;
    private TextView timeView;
    private ImageView dotView;

    /**
     * The page the pen last wrote on outside the control strip; it is reported with state "0" when
     * the view is destroyed.
     */
    private int currentPageId = 0;
    /**
     * Page id for which the adapter was last refreshed from the posted runnable in onDrawDot;
     * starting at -1 makes the first page refresh once.
     */
    private int lastPageId = -1;


    private PenDataRecorder penDataRecorder;
    /**
     * Mode reported by the pen session; PenDataRecorder receives dots only while it equals 1.
     */
    private int mode;
    /**
     * True between the start and stop actions in the pen's control strip; strokes are drawn only
     * while it is set.
     */
    private boolean collecting;
    private int marginLeft;
    private int marginTop;
    private int screenWidth;
    private int screenHeight;
    /**
     * Number of cached dots on currentPageId at the last adapter refresh; it resets to 0 on a page
     * change and triggers a refresh whenever the cache grows past it.
     */
    private int pageCount;

    /**
     * 录屏
     */
    private MediaRecorder mediaRecorder;
    /**
     * Ten-minute countdown that updates the elapsed-time label every second and stops recording
     * with publishing when it expires.
     */
    private RecordCountDownTimer recordTimer;
    private String videoPath;
    private VideoRecorder videoRecorder;
    /**
     * Encoder input surface; it stays null until videoRecorder.start() succeeds, and the capture
     * thread waits for it.
     */
    private Surface recordSurface;
    /**
     * Destination rectangle for each captured frame, sized to the long and short screen sides from
     * getScreenSize.
     */
    private Rect screenRect;
    /**
     * Milliseconds from startRecording to a successful stopRecording, passed to the publish screen
     * as "time".
     */
    private long videoDuration;
    private File videoDir;

    // 录屏
    private boolean recordingActive;
    private long recordStartTime;
    /**
     * Shared between the capture thread and the UI thread so at most one frameTask is queued at a
     * time; volatile makes the UI thread's reset visible to the polling loop.
     */
    private volatile boolean framePending;

    private Dialog confirmDialog;
    private Dialog errorDialog;
    /**
     * Remembers the stopRecording argument so onRecordFinished knows whether to open the publish
     * screen.
     */
    private boolean shouldPublish;
    private Handler publishHandler;
    /**
     * Set by the first stopRecording call and never cleared in this class, so later calls return
     * at once.
     */
    private boolean stopping;
    private Dialog exitDialog;
    private Dialog connectFailedDialog;

    /**
     * Creates the recorder for raw pen dots, tags it with the current user, registers this
     * fragment for its callbacks and starts it; onDestroyView stops and releases it.
     */
    private void initPenDataRecorder() {
        penDataRecorder = new PenDataRecorder();
        penDataRecorder.setUserId(getCurrentUserId());
        penDataRecorder.setListener(this);
        penDataRecorder.start();
    }


    /**
     * Builds the yes/no dialog once and reuses it; returning while it is showing stops repeated
     * stop-area taps or disconnects from stacking dialogs.
     */
    private void showStopConfirm() {
        if (confirmDialog == null) {
            confirmDialog = UIAction.createDialog(getActivity());
            confirmDialog.setMessageRes(R.string.class_recorder_confirm_title);
            confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // With collecting set, "yes" clears it first so further strokes are ignored,
                    // then stops and publishes; without it, there is nothing to save and the
                    // screen just closes.
                    if(collecting){
                        collecting = false;
                        stopRecording(true);
                    }else{
                        closeSelf();
                    }
                }
            });
            confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), (DialogInterface.OnClickListener) null);
        }

        if (confirmDialog.isShowing()) {
            return;
        }

        confirmDialog.show();
    }


    /**
     * Returns {long side, short side} in pixels, preferring the real display size that includes
     * system bars; for example a 1080 by 2340 display gives {2340, 1080}. A real size of 0 means
     * the reflective lookup failed, and the DisplayMetrics value is kept instead.
     */
    private int[] getScreenSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int realH = getRealHeight();
        int realW = getRealWidth();
        if (realH != 0) {
            height = realH;
        }
        if (realW != 0) {
            width = realW;
        }
        LogUtils.debug("realSize ", realH + "  " + realW);
        LogUtils.debug("screenSize ", height + "  " + width);
        int[] result = new int[2];
        result[0] = Math.max(width, height);
        result[1] = Math.min(width, height);
        return result;
    }


    /**
     * Starts a connection when the pen is not connected, then installs the adapter on the shared
     * page list. The old client is disconnected before a fresh connect, and the timeout is
     * re-armed so only one 30-second message is pending.
     */
    private void refreshPenList() {
        if (!mIsConnect) {
            PenManager.getInstance().getClient().disconnect();
            PenBindInfo m = new PenBindInfo();
            m.mac = mMac;
            m.userId = mUserId;
            showLoadingMessage(R.string.vpen_blue_start_connect);
            if (connectHandler.hasMessages(1)) {
                connectHandler.removeMessages(1);
            }
            connectHandler.sendEmptyMessageDelayed(1, 30000L);
            // A connect call that fails at once shows the dialog right away instead of waiting for
            // the timeout.
            if (!PenManager.getInstance().connect(m)) {
                showConnectFailed();
            }
        }
        adapter.setNewData(pageViewList);
        recyclerView.setAdapter(adapter);
    }


    /**
     * Runs once per capture: the recordingActive guard ignores repeated start taps.
     */
    private void startRecording() {
        if (recordingActive) {
            return;
        }
        recordingActive = true;
        int[] screenSize = getScreenSize();
        this.screenRect = new Rect(0, 0, screenSize[0], screenSize[1]);
        // The capture thread is started before the encoder exists; its loop polls until
        // recordSurface is assigned below.
        new Thread(this).start();
        this.videoRecorder = new VideoRecorder();
        videoRecorder.setWidth(screenSize[0]);
        videoRecorder.setHeight(screenSize[1]);
        videoRecorder.setRecordFinishedListener(this);
        // Every capture writes to the same tmp.mp4 in videoDir, deleting any earlier file first.
        File video = new File(videoDir, "tmp.mp4");
        if (video.exists()) {
            video.delete();
        }
        videoPath = video.getPath();
        this.videoRecorder.setOutputPath(videoPath);
        try {
            this.videoRecorder.start();
            this.recordSurface = videoRecorder.getSurface();
        } catch (Exception e) {
            showShortToastRes(R.string.class_recorder_err_failed);
            recordingActive = false;
            closeSelf();
            return;
        }
        // 600000 ms is ten minutes with one-second ticks; the start time taken next is what
        // videoDuration is measured from.
        recordTimer = new RecordCountDownTimer(600000L, 1000L);
        recordTimer.start();
        recordStartTime = SystemClock.uptimeMillis();
        dotView.setVisibility(View.VISIBLE);

    }


    /**
     * Returns false for this screen.
     */
    @Override
    protected boolean isNotNormalActivity() {
        return false;
    }

    /**
     * Supplies the layout resource used for this screen.
     */
    @Override
    protected int popBackStackSelf() {
        return R.layout.vc_vpen_record_recycle_view;
    }

    /**
     * Each call builds a new dialog asking whether to leave; "yes" stops any capture without
     * publishing and closes the screen. It always returns true after showing the dialog.
     */
    @Override
    public boolean check() {

        exitDialog = UIAction.createDialog(getActivity());
        exitDialog.setMessageRes(R.string.class_recorder_exit_confirm_msg);
        exitDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                stopRecording(false);
                closeSelf();
            }
        });
        exitDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), (DialogInterface.OnClickListener) null);
        exitDialog.show();

        return true;
    }

    /**
     * The picker holds only the unbind option, so any selection unbinds, and the item is not
     * inspected.
     */
    @Override
    public void onOptionSelected(OptionPicker picker, OptionPicker.OptionItem item) {
        unbindDevice();
    }

    /**
     * Asks the server to change the bound card's status and shows a non-cancelable loading dialog;
     * the answer arrives in dispatchResponse. With no card id, nothing is sent.
     */
    private void unbindDevice() {
        String cardId = mCardId;
        if (StringUtils.isEmpty(cardId)) {
            return;
        }
        ensureHandler();
        BandRequest request = new BandRequest();
        BandRequest.CardInfo cardInfo = new BandRequest.CardInfo();
        cardInfo.id = cardId;
        cardInfo.status = "d";//解绑
        request.card = cardInfo;
        showLoadingById(R.string.submitting_data, false);
        new BandApi(getActivity().getApplicationContext())
                .updateCardStatus(request, new WeakRefResponseListener(this));
    }


    /**
     * Ignores responses once the fragment is detached, since the handling below needs the
     * activity.
     */
    @Override
    protected void dispatchResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int id = response.getRequestInfo().getRequestId();
        switch (id) {
            // For this request id, the loading dialog closes, the unbind toast shows, the BLE
            // scanner resets, and a "base_info_chang" local broadcast goes out; the same intent is
            // then returned as the screen's result.
            case 12033: {
                dismissLoadingDialog();
                showShortToastResAlt(R.string.unbind_toast);
                BleScanner.getInstance().reset();
                Intent intent = new Intent("base_info_chang");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                returnResult(intent);

                break;
            }
            default:
                super.dispatchResponse(response);
                break;
        }
    }

    @Override
    protected boolean isResponseCheckEnabled() {
        return true;
    }

    /**
     * Lazily builds the overflow picker on the first tap of the title-bar image and shows it on
     * every tap.
     */
    @Override
    protected void onRightImageClick(View view, int id) {

        super.onRightImageClick(view, id);

        if (optionsMenu == null) {
            optionsMenu = new OptionPicker(getContext());
            optionsMenu.setOnOptionSelectedListener(VcVPenDataRecordFragment.this);
            optionsMenu.addOption(1, R.string.unbind_name);
        }
        optionsMenu.showMenu();
    }

    /**
     * Receives messages for both connectHandler and publishHandler; only what == 1, the connect
     * timeout, is acted on. Returning false leaves the message otherwise unhandled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            dismissLoadingDialog();
            showConnectFailed();
        }
        return false;
    }

    @Override
    public void onModeChanged(int mode) {
        this.mode = mode;
    }

    /**
     * Reads layout offsets and screen size that page views need to map pen coordinates, then, when
     * a pen address is given, registers the pen listener and prepares the video directory.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        connectHandler = new Handler(this);
        if (MGApp.getInstance().bleService != null) {
            penSession = MGApp.getInstance().bleService.getPenSession();
        }
        marginLeft = getActivity().getWindow().findViewById(android.R.id.content).getLeft();
        // Adds 2 dp, converted to pixels through the display density, to the content view's left
        // edge.
        marginLeft += 2 * getActivity().getResources().getDisplayMetrics().density;
        marginTop = getActivity().getWindow().findViewById(android.R.id.content).getTop();
        // The top offset used for drawing is the title bar height plus the status bar height.
        marginTop = (int) (ResourceUtils.getResources().getDimension(R.dimen.title_bar_height) + KeyboardUtils.getStatusBarHeight(getActivity()));
        screenWidth = KeyboardUtils.getScreenWidth(getActivity());
        screenHeight = KeyboardUtils.getScreenHeight(getActivity());
        // Without a pen address there is nothing to connect to, so the listener, the video
        // directory and the recorder are skipped.
        if (StringUtils.isEmpty(mMac)) {
            return;
        }
         /*设置监听*/
        PenManager.getInstance().addListener(penListener);
        publishHandler = new Handler(this);
        File appDir = MGApp.getAppDir();
        // Videos go under the app directory in "<userId>/videorecord".
        videoDir = new File(appDir, String.format("%s/videorecord", getCurrentUserId()));
        videoDir.mkdirs();
        FileUtils.prepareDirectory(videoDir);
        // For an already connected pen the method ends here, so penDataRecorder stays unset.
        if (mIsConnect) {
            return;
        }

        refreshPenList();

        initPenDataRecorder();

    }

    /**
     * Only the stop button is handled here; every click is still passed on to the base class.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.stop: {

                showStopConfirm();

                break;
            }

            default:
                break;
        }
        super.onClick(v);

    }

    /**
     * Posted to the list view so the loading dialog and list refresh run on the UI thread.
     */
    @Override
    public void onComplete() {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {

                dismissLoadingDialog();
                refreshPenList();
            }
        });

    }

    /**
     * Orientation and full-screen flags are requested before super.onCreate so the screen opens
     * landscape.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets up the title bar, pen indicator, elapsed-time label and list. The recording dot stays
     * hidden until startRecording makes it visible, and load-more is enabled with this fragment as
     * its listener.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.vpen_item_text);
        UIAction.setTitleRightImage(view, R.drawable.ic_more, this);
        timeView = (TextView) view.findViewById(R.id.time);
        dotView = (ImageView) view.findViewById(R.id.vpen_dot);
        penImageView = (ImageView) view.findViewById(R.id.vpen);
        penImageView.setImageResource(R.drawable.vpen_blank);
        adapter = new PenDotAdapter();
        initRecyclerView();
        adapter.setHasStableIds(true);
        adapter.setEnableLoadMore(true);
        adapter.setOnLoadMoreListener(this, recyclerView);
        adapter.setOnItemClickListener(this);
        dotView.setVisibility(View.INVISIBLE);
        timeView.setText(R.string.vpen_wait_start);
        view.findViewById(R.id.stop).setOnClickListener(this);
    }

    /**
     * Keeps the display awake only while the screen is visible; onStop clears the flag.
     */
    @Override
    public void onStart() {
        super.onStart();
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {

    }

    @Override
    public void onLoadMoreRequested() {

    }

    /**
     * Only closes the loading dialog, on the UI thread, after a sync error.
     */
    @Override
    public void onSyncError() {

        recyclerView.post(new Runnable() {
            @Override
            public void run() {

                dismissLoadingDialog();
            }
        });
    }

    /**
     * Tears down in this order: report the current page as state "0" and detach from the session,
     * drop listeners and page views, clear the dot cache and release the pen manager, stop the dot
     * recorder, then stop timers, recorders and dialogs. Clearing recordingActive is also what
     * ends the capture thread's loop.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (penSession != null) {
            penSession.reportPageState(mUserId, mMac, String.valueOf(currentPageId), "0");
            penSession.setListener((PenSession.PenSessionListener) null);
        }
        if (optionsMenu != null) {
            optionsMenu.destroy();
        }
        PenManager.getInstance().removeListener(penListener);
        // pageViews and pageViewList share their entries, so each page is released once through
        // the list.
        pageViews.clear();
        for (LoadingDialog dialog : pageViewList) {
            dialog.release();
        }
        pageViewList.clear();
        MGApp.getInstance().loadingDialog = null;
        PenDataCache.getInstance().clear();
        PenManager.getInstance().release();
        if (penDataRecorder != null) {
            penDataRecorder.stop();
            penDataRecorder.release();
            penDataRecorder = null;
        }

        if (recordTimer != null) {
            recordTimer.cancel();
        }
        if (errorDialog != null) {
            if (errorDialog.isShowing()) {
                errorDialog.dismiss();
            }
            errorDialog = null;
        }
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        // Drops a pending connect timeout so it cannot open a dialog after the view is gone.
        connectHandler.removeCallbacksAndMessages(null);
        // Stops a running capture without publishing.
        if (recordingActive) {
            stopRecording(false);
        }
        recordingActive = false;
        recordSurface = null;
        if (publishHandler != null) {
            publishHandler.removeCallbacksAndMessages(null);
        }
        if (exitDialog != null) {
            if (exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
            exitDialog = null;
        }
        if (confirmDialog != null) {
            if (confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
            confirmDialog = null;
        }
        if (connectFailedDialog != null) {
            if (connectFailedDialog.isShowing()) {
                connectFailedDialog.dismiss();
            }
            connectFailedDialog = null;
        }
    }


    /**
     * Pen manager callbacks: feeds raw dots to the recorder, draws strokes, and follows connection
     * state.
     */
    private PenManagerListener penListener = new PenManagerListener() {

        @Override
        public void onReceiveDot(Dot dot) {
            super.onReceiveDot(dot);
            // Raw dots reach the recorder only in mode 1, and only after initPenDataRecorder has
            // run.
            if (mode == 1) {
                if (penDataRecorder != null) {
                    penDataRecorder.addDot(dot);
                }
            }
        }

        // Finds or creates the page for the dot's PageID, then treats dots with y from 9 to 17 as
        // taps on a control strip and all other dots as ink.
        @Override
        protected void onDrawDot(final Dot dot) {
            super.onDrawDot(dot);

            final int pageId = dot.PageID;

            LoadingDialog loadingDialog = pageViews.get(pageId);
            if (loadingDialog == null) {
                // A new page gets its own DrawView, and its paper size follows the screen
                // orientation: 2000 by 3000 when taller than wide, 3000 by 2000 otherwise. The
                // list is re-sorted so pages stay in order, and loadMoreEnd(true) marks the list
                // as complete.
                DrawView drawView = new DrawView(getActivity());
                loadingDialog = new LoadingDialog(drawView, screenWidth, screenHeight, marginLeft, marginTop);
                loadingDialog.setPageId(pageId);
                if (screenWidth < screenHeight) {
                    loadingDialog.setPaperSize(2000, 3000);
                } else {
                    loadingDialog.setPaperSize(3000, 2000);
                }
                pageViews.put(pageId, loadingDialog);
                pageViewList.add(loadingDialog);
                Collections.sort(pageViewList);
                adapter.notifyDataSetChanged();
                adapter.loadMoreEnd(true);
            }
            // Control strip by x: 6 to 15 selects color 6 with the vpen_blank image, 21 to 29
            // color 1, 36 to 45 color 5, 50 to 59 clears the page, 90 to 98 starts collecting and
            // recording, and 104 to 111 asks to stop. For example, a dot at x 40, y 12 selects
            // color 5 and shows vpen_blue. Dots in gaps between ranges do nothing.
            if (dot.y >= 9 && dot.y < 18) {
                if (dot.x >= 6 && dot.x <= 15) {
                    loadingDialog.setPenColor(6);
                    penImageView.setImageResource(R.drawable.vpen_blank);
                } else if (dot.x >= 21 && dot.x < 30) {
                    loadingDialog.setPenColor(1);
                    penImageView.setImageResource(R.drawable.vpen_read);
                } else if (dot.x >= 36 && dot.x <= 45) {
                    loadingDialog.setPenColor(5);
                    penImageView.setImageResource(R.drawable.vpen_blue);
                } else if (dot.x >= 50 && dot.x <= 59) {
                    loadingDialog.clear();
                } else if (dot.x >= 90 && dot.x <= 98) {
                    if (!collecting) {
                        collecting = true;
                        startRecording();
                    }
                } else if (dot.x >= 104 && dot.x < 112) {
                    if (collecting) {
                        showStopConfirm();
                    }
                }
            } else {
                // Ink is drawn only while collecting, but the list still scrolls to the page being
                // written on either way.
                if (collecting) {
                    loadingDialog.addDot(dot);
                }

                final int index = pageViewList.indexOf(loadingDialog);

                if (index != -1) {
                    recyclerView.scrollToPosition(index);
                    // The full refresh is posted after the scroll and runs only when the page
                    // differs from the last refreshed one, so writing on one page does not refresh
                    // the whole list for every dot.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (lastPageId != pageId) {
                                adapter.notifyDataSetChanged();
                                lastPageId = pageId;
                            }
                        }
                    });
                }
                // Switching pages resets pageCount so the cached dot count of the new page
                // triggers a refresh.
                if (currentPageId != pageId) {
                    currentPageId = pageId;
                    pageCount = 0;
                }
                int size = PenDataCache.getInstance().getDots(mUserId, mMac, currentPageId).size();
                if (size > pageCount) {
                    pageCount = size;
                    adapter.notifyDataSetChanged();
                }
            }
        }

        // Receiving the offline data list is taken as proof of connection: the flag is set and the
        // timeout is cancelled.
        @Override
        public void onOfflineDataList(int packageCount) {
            LogUtils.info("xinzhouc", "onOfflineDataList");
            mIsConnect = true;
            connectHandler.removeMessages(1);
            dismissLoadingDialog();
            super.onOfflineDataList(packageCount);
            if (packageCount == 0) {
                dismissLoadingDialog();
            }
        }

        // A drop after a confirmed connection clears the flag and offers a reconnect. Without a
        // confirmed connection, an active capture instead brings up the stop-confirm dialog.
        @Override
        public void onDisconnected() {
            super.onDisconnected();
            LogUtils.info("xinzhouc", "onDisconnected");
            if (connectHandler.hasMessages(1)) {
                connectHandler.removeMessages(1);
            }
            dismissLoadingDialog();
            if (mIsConnect) {
                mIsConnect = false;
                showConnectFailed();
            } else {
                if (collecting) {
                    showStopConfirm();
                }
            }
        }

        // Clears the loading state and timeout, then offers a retry through the connect-failed
        // dialog.
        @Override
        public void onConnectFailed() {
            super.onConnectFailed();
            LogUtils.info("xinzhouc", "onConnectFailed");
            dismissLoadingDialog();
            if (connectHandler.hasMessages(1)) {
                connectHandler.removeMessages(1);
            }
            showConnectFailed();
        }
    };

    /**
     * Counts up from zero while counting down the recording limit; durationMs keeps the total so
     * elapsed time can be derived from the remaining time.
     */
    private class RecordCountDownTimer extends CountDownTimer {

        private long durationMs;

        public RecordCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.durationMs = millisInFuture;
        }

        /**
         * At the limit the label is set to the full ten minutes, and the capture stops with
         * publishing.
         */
        @Override
        public void onFinish() {
            timeView.setText("10'00\"");
            stopRecording(true);
        }

        /**
         * Elapsed seconds are rounded from the remaining time. For example, 534600 ms left of
         * 600000 gives 65.4 s, which rounds to 65 and shows 01'05".
         */
        @Override
        public void onTick(long millisUntilFinished) {
            int seconds = Math.round((durationMs - millisUntilFinished) / 1000f);
            int min = seconds / 60;
            int sec = seconds % 60;
            timeView.setText(String.format("%02d'%02d\"", min, sec));
        }
    }

    /**
     * Sets up a handler bound to the looper of the constructing thread that takes batches of dots
     * (what == 3, list in obj, page key in arg2). Each batch is drawn onto a page created on
     * demand with a 1701 by 3500 or 3500 by 1701 paper size, following the screen orientation.
     */
    public VcVPenDataRecordFragment() {
        new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                // Messages arriving after the fragment is detached are consumed without touching
                // views.
                if (!isAdded()) {
                    return true;
                }

                if (msg.what == 3) {
                    List<Dot> dots = (List<Dot>) msg.obj;
                    if (dots == null) {
                        return true;
                    }
                    int pageId = msg.arg1;

                    int index = msg.arg2;
                    LoadingDialog loadingDialog = pageViews.get(index);
                    if (loadingDialog == null) {
                        DrawView drawView = new DrawView(getActivity());
                        loadingDialog = new LoadingDialog(drawView, screenWidth, screenHeight, marginLeft, marginTop);
                        loadingDialog.setPageId(index);
                        if (screenWidth < screenHeight) {
                            loadingDialog.setPaperSize(1701, 3500);
                        } else {
                            loadingDialog.setPaperSize(3500, 1701);
                        }

                        pageViews.put(index, loadingDialog);
                        pageViewList.add(loadingDialog);
                        Collections.sort(pageViewList);
                        adapter.notifyDataSetChanged();
                        adapter.setEnableLoadMore(true);
                    }

                    // In a batch, dots with y of 8 or more are ink, drawn only while collecting.
                    // Lower dots are controls: x 1 to 17 selects color 6, 21 to 29 color 1, 34 to
                    // 42 color 5, 113 to 121 sets collecting, and 125 to 133 clears it. Any other
                    // x is ignored.
                    for (Dot dot : dots) {
                        int dy = dot.y;
                        if (dy >= 8) {
                            if (collecting) {
                                loadingDialog.addDot(dot);
                            }
                        } else {
                            int drawType = 0;
                            if (dot.x > 0 && dot.x < 18) {
                                drawType = 6;
                            } else if (dot.x > 20 && dot.x < 30) {
                                drawType = 1;
                            } else if (dot.x > 33 && dot.x < 43) {
                                drawType = 5;
                            } else if (dot.x > 112 && dot.x < 122) {
                                if (!collecting) {
                                    collecting = true;
                                }
                                continue;
                            } else if (dot.x > 124 && dot.x < 134) {
                                if (collecting) {
                                    collecting = false;
                                }
                                continue;
                            } else {
                                continue;
                            }
                            loadingDialog.setPenColor(drawType);
                        }
                    }
                    // Finishes the load-more state and closes the loading dialog once the whole
                    // batch is processed.
                    adapter.loadMoreComplete();
                    dismissLoadingDialog();
                }
                return false;
            }
        });
    }

    /**
     * Reads the full display height, system bars included, by calling Display.getRealMetrics
     * through reflection. It returns 0 when there is no window manager or the call throws, and
     * getScreenSize treats 0 as unknown.
     */
    public int getRealHeight() {
        WindowManager manager = (WindowManager) getActivity().getSystemService(
                Context.WINDOW_SERVICE);
        Display display = null;
        if (manager != null) {
            display = manager.getDefaultDisplay();
        } else {
            return 0;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Class c;
        try {
            c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, displayMetrics);
            return displayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Width counterpart of getRealHeight, with the same reflective lookup and the same 0 result on
     * failure.
     */
    public int getRealWidth() {
        WindowManager manager = (WindowManager) getActivity().getSystemService(
                Context.WINDOW_SERVICE);
        Display display = null;
        if (manager != null) {
            display = manager.getDefaultDisplay();
        } else {
            return 0;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Class c;
        try {
            c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, displayMetrics);
            return displayMetrics.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Also called directly by stopRecording with a null recorder when encoding produced nothing.
     * It stops capture without publishing, releases any MediaRecorder, and shows an error dialog
     * whose OK closes the screen.
     */
    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        LogUtils.debug("DisplayVPenDataFragment", String.format("onError(%d,%d)", what, extra));
        stopRecording(false);
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        errorDialog = UIAction.createDialog(getActivity());
        UIAction.prepareDialog(errorDialog);
        errorDialog.setMessageRes(R.string.class_recorder_err_failed);
        errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                closeSelf();
            }
        });
        errorDialog.show();

    }

    /**
     * Runs when the video recorder reports completion; only a stop that asked to publish
     * continues.
     */
    @Override
    public void onRecordFinished() {
        if (shouldPublish) {
            if (!isAdded()) {
                return;
            }
            // After a one-second delay, and only if still attached, opens the publish screen for
            // the current group with the video path, duration and landscape flag, then closes this
            // screen.
            publishHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    Intent localIntent = PublishMessage.newIntent(getActivity(),
                            AppSession.getGroupId(), AppSession.getGroupNumber(),
                            AppSession.getGroupName(), AppSession.getGroupType(), "1074");
                    localIntent.putExtra("video_path", videoPath);
                    localIntent.putExtra("time", videoDuration);
                    localIntent.putExtra("landscape", true);
                    localIntent.putExtra("landscape", true);
                    localIntent.putExtra("group_type", AppSession.getGroupType());


                    startActivityAndClose(localIntent);
                }
            }, 1000L);
        }
    }

    /**
     * This is the capture thread started by startRecording. While recordingActive is set it asks
     * the UI thread to copy the list's drawing cache onto the encoder surface, one frame at a time.
     * Until the surface exists, or while a frame is pending, it polls every 5 ms, because the
     * thread starts before videoRecorder.start() hands the surface over.
     */
    @Override
    public void run() {
        while (recordingActive) {
            if (recordSurface != null && !framePending) {
                framePending = true;
                recyclerView.post(frameTask);
            } else {
                SystemClock.sleep(5);
            }
        }
    }

    /**
     * Builds the list's drawing cache on the UI thread and draws it onto the encoder surface.
     */
    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (recordSurface != null) {
                    recyclerView.setDrawingCacheEnabled(true);
                    drawBitmapToSurface(recyclerView.getDrawingCache(false));
                }
            } finally {
                framePending = false;
            }
        }
    };

    /**
     * Scales the whole captured bitmap into screenRect on the encoder surface. The canvas is
     * posted back only when lockCanvas succeeded, and a failure on either step is logged so the
     * next frame can try again.
     */
    private void drawBitmapToSurface(Bitmap source) {
        // A frame posted just before stopping is dropped once recordingActive is cleared, so the
        // surface is not drawn after the encoder stops.
        if (!recordingActive) {
            return;
        }
        Canvas canvas = null;
        try {
            canvas = recordSurface.lockCanvas(null);
            canvas.drawBitmap(source, null, screenRect, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (canvas != null) {
                try {
                    recordSurface.unlockCanvasAndPost(canvas);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Synchronized together with the stopping flag, so that stop requests from the timer, dialogs,
     * errors and teardown stop the encoder exactly once. Clearing recordingActive ends the capture
     * thread's loop.
     */
    private synchronized void stopRecording(boolean shouldPublish) {
        if (stopping) {
            return;
        }
        stopping = true;
        recordingActive = false;
        this.shouldPublish = shouldPublish;
        if (videoRecorder != null) {
            boolean finished = videoRecorder.stop();
            if (shouldPublish && !finished) {
                // Nothing was recorded: the error dialog leaves the screen.
                onError(null, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
            } else if (shouldPublish) {
                // Only a successful, published stop records the duration and shows the saving
                // dialog; onRecordFinished then takes over.
                videoDuration = SystemClock.uptimeMillis() - recordStartTime;
                showLoadingById(R.string.class_recorder_saving_video, false);
            }
        }
    }

    /**
     * Reconnects with the stored address and user id after disconnecting the current client; an
     * immediate failure reopens the connect-failed dialog.
     */
    private void bindPen() {
        PenManager.getInstance().getClient().disconnect();
        PenBindInfo m = new PenBindInfo();
        m.mac = mMac;
        m.userId = mUserId;
        if (!PenManager.getInstance().connect(m)) {
            showConnectFailed();
        }
    }

    /**
     * Clears any pending timeout along with its loading dialog, then shows a reusable retry
     * dialog. "Yes" reconnects and re-arms the 30-second timeout, and a dialog that is already
     * showing is left as is.
     */
    private void showConnectFailed() {
        if (connectHandler.hasMessages(1)) {
            dismissLoadingDialog();
            connectHandler.removeMessages(1);
        }
        if (connectFailedDialog == null) {
            connectFailedDialog = UIAction.createDialog(getActivity());
            connectFailedDialog.setMessageRes(R.string.text_bind_vpen_fail);

            connectFailedDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    bindPen();
                    showLoadingMessage(R.string.vpen_blue_start_connect);
                    connectHandler.removeMessages(1);
                    connectHandler.sendEmptyMessageDelayed(1, 30000L);
                }
            });
            connectFailedDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), (DialogInterface.OnClickListener) null);
        }

        if (connectFailedDialog.isShowing()) {
            return;
        }

        connectFailedDialog.show();
    }

    /**
     * Binds each page to a list row: the background image is sized to the page's display size, and
     * the page's DrawView is placed in the row container.
     */
    private class PenDotAdapter extends BaseQuickAdapter<LoadingDialog, BaseViewHolder> {

        PenDotAdapter() {
            super(R.layout.display_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, LoadingDialog item) {

            // The list's tag marks that its background is already set, so the background is
            // applied only on the first bind.
            if (recyclerView.getTag() == null) {
                recyclerView.setTag(true);
                recyclerView.setBackgroundResource(R.color.bg_content);
            }
            ImageView bookBgImageView = helper.getView(R.id.bookBgImageView);
            bookBgImageView.setImageResource(R.drawable.bg_content);
            ViewGroup.LayoutParams layoutParams = bookBgImageView.getLayoutParams();
            layoutParams.width = (int) item.getDisplayWidth();
            layoutParams.height = (int) item.getDisplayHeight();
            RelativeLayout displayContainer = helper.getView(R.id.displayContainer);
            // Child views without an id are removed from the container before the page's DrawView
            // is added.
            for (int i = 0; i < displayContainer.getChildCount(); i++) {
                View child = displayContainer.getChildAt(i);
                if (child.getId() == View.NO_ID) {
                    displayContainer.removeView(child);
                }
            }
            // A DrawView can have only one parent, so it is added only when detached; otherwise it
            // is just redrawn.
            if (item.drawView.getParent() == null) {

                RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
                displayContainer.addView(item.drawView, layoutParams1);
            } else {
                item.drawView.invalidate();
            }
        }
    }

    /**
     * Builds the intent that opens this fragment in a NormalActivity, attaching the pen address,
     * user id, card id and connected flag as extras for this class.
     */
    public static Intent newIntent(Context context, String cardId, String mac, String userId, Boolean isConnect) {
        Intent intent = BaseFragment.newIntent(context, VcVPenDataRecordFragment.class);
        NormalActivity.prepareIntent(intent);
        IntentExtras.putExtras(intent, VcVPenDataRecordFragment.class, mac, userId, cardId, isConnect);
        return intent;
    }

}
