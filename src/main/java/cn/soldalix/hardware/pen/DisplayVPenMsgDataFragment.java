/*
 * Shows the pen strokes of one message page. On activity creation it builds a drawing helper from
 * screen geometry, then reads the message's `.pen` file from the external cache directory or, if
 * that file is absent, downloads it to the same path. Download completion arrives in
 * `dispatchResponse` as request id 769 and triggers the same load. The load decodes the file into
 * dots on an IO thread, feeds them to the helper and refreshes the draw view on the main thread.
 * The helper must exist before `loadPenData` runs, which holds because both load paths start after
 * it is created in `onActivityCreated`.
 */
package cn.soldalix.hardware.pen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.web.WebUrls;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.logic.DownloadListenerHolder;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.LoadingDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.ResourceUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.hardware.pen.device.DotDecoder;

import com.soldalix.SimpleAutowire;
import com.midera.tqlpencomm.Dot;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

import okio.BufferedSource;
import okio.Okio;
import okio.Source;

@FragmentName("DisplayVPenMsgDataFragment")
public class DisplayVPenMsgDataFragment extends DisplaySinglePageFragment {

    public static final String FILE_SEPARATOR = File.separator;

    public static void start(Context context, String id, String userName, String userId, String fileId, Integer pageId, int totalPage) {
        Intent intent = BaseFragment.newIntent(context, DisplayVPenMsgDataFragment.class);
        intent.putExtra("status_bar_not_transparent", false);

        intent.putExtra("id", id);
        intent.putExtra("userName", userName);
        intent.putExtra("userId", userId);
        intent.putExtra("file_id", fileId);
        intent.putExtra("number1", pageId);
        intent.putExtra("number2", totalPage);
        context.startActivity(intent);
    }

    @SimpleAutowire("userId")
    private String mUserId;
    @SimpleAutowire("userName")
    private String mUserName;
    @SimpleAutowire("id")
    private String mId;

    /**
     * Page number and page count are handed to the superclass fields in `onViewCreated`.
     */
    @SimpleAutowire("number1")
    private Integer mPageId;

    @SimpleAutowire("number2")
    private Integer mTotalPage;
    @SimpleAutowire("file_id")
    private String mFileId;

    /**
     * Created only in `onActivityCreated`, and only when a file id is present. Until then it is
     * null, and so is `getRecyclerView`.
     */
    private LoadingDialog mDrawHelper;

    /**
     * Full path of the cached `.pen` file, set before either load path runs. Download and decoding
     * both use this one path.
     */
    private String mFilePath;
    /*绘制区域的left/top及屏幕宽高*/
    private int mLeft, mTop, mScreenWidth, mScreenHeight;

    /**
     * Does nothing when the file is missing. The whole file is read into memory, and the buffer is
     * closed in `finally` even when the read throws. An `IOException` is only printed, so the view
     * is never refreshed in that case.
     */
    private void loadPenData() {
        addDisposable(io.reactivex.schedulers.Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(mFilePath);
                    if (file.exists()) {
                        Source source = Okio.source(file);
                        BufferedSource buffer = Okio.buffer(source);
                        byte[] bytes;
                        try {
                            bytes = buffer.readByteArray();
                        } finally {
                            buffer.close();
                        }
                        List<Dot> penData = DotDecoder.decode(bytes);
                        // The page id comes from the first dot only. With an empty list no dots
                        // are added, but the view is still refreshed.
                        if (Utility.isNotEmpty((Collection) penData)) {
                            Dot first = penData.get(0);
                            mDrawHelper.setPageId(first.PageID);
                        }
                        for (Dot p : penData) {
                            mDrawHelper.addDot(p);
                        }
                        // The refresh is posted to the main thread because this task runs on an IO
                        // thread and the refresh works on the draw view.
                        addDisposable(io.reactivex.android.schedulers.AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                            @Override
                            public void run() {
                                refreshDrawView();
                            }
                        }));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }));
    }

    @Override
    protected void dispatchResponse(Response response) {
        Request r = response.getRequestInfo();
        int rId = r.getRequestId();
        if ((rId != 769)) {
            super.dispatchResponse(response);
        } else {
            // The code's own comment marks status 2 as "download finished". For any other status
            // nothing is loaded, but the loading dialog is still dismissed.
            int nFlag = ((DownloadListenerHolder.DownloadResponse) response).getStatus();
            /*2：下载完成*/
            if (2 == nFlag) {
                loadPenData();
            }
            dismissLoadingDialog();
        }
    }

    public static String getMsgDirectory() {
        // Builds the external cache path plus `/TQL/msg/`, with a trailing separator so a file
        // name can be appended directly.
        return MGApp.getInstance().getExternalCacheDir().getAbsolutePath() + "/TQL/msg" + FILE_SEPARATOR;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without a file id the method returns before the helper is created, so nothing is
        // downloaded or drawn.
        if (StringUtils.isEmpty(mFileId)) {
            return;
        }

        mLeft = getActivity().getWindow()
                .findViewById(android.R.id.content).getLeft();
        /*最左侧padding的2dp*/
        mLeft += (2 * getActivity().getResources().getDisplayMetrics().density);
        mTop = getActivity().getWindow()
                .findViewById(android.R.id.content).getTop();
        // The top offset used for drawing is the title bar height plus the status bar height.
        mTop = (int) (ResourceUtils.getResources().getDimension(R.dimen.title_bar_height)
                + KeyboardUtils.getStatusBarHeight(getActivity()));
        mScreenWidth = KeyboardUtils.getScreenWidth(getActivity());
        mScreenHeight = KeyboardUtils.getScreenHeight(getActivity());
        mDrawHelper = new LoadingDialog(mDrawView, mScreenWidth,
                mScreenHeight, mLeft, mTop);

        // The cache name combines user id and message id, for example `u1_42.pen`, so each user
        // and message pair has its own file. The file id is not part of the name.
        String debugFileName = mUserId + "_" + mId + ".pen";
        DownloadListenerHolder.DownloadRequest request = new DownloadListenerHolder.DownloadRequest();
        request.setUrl(WebUrls.getFileUrl(mFileId));
        File file = new File(getMsgDirectory() + debugFileName);
        mFilePath = file.getPath();
        // A cached file is loaded directly and no download or loading dialog is started.
        if (file.exists()) {
            loadPenData();
            return;
        }
        request.setFilePath(mFilePath);
        ensureHandler();
        // The listener wraps this fragment, so the download result comes back through
        // `dispatchResponse`.
        DownloadListenerHolder.getHolder(getActivity()).start(request, null, null, new WeakRefResponseListener(DisplayVPenMsgDataFragment.this));
        showLoadingById(R.string.loading_data, true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The injected values are copied into the superclass before its `onViewCreated` runs, so
        // they are already set during its setup.
        super.mPageId = mPageId;
        super.mTotalPage = mTotalPage;
        super.onViewCreated(view, savedInstanceState);

        ViewUtil.show(UIAction.setTitleText(this, StringUtils.emptyIfNull(mUserName)));
    }

    @Override
    protected boolean hasSubTitle() {
        return false;
    }

    /**
     * Hands the drawing helper to the superclass. It is null when there was no file id.
     */
    @Override
    protected LoadingDialog getRecyclerView() {
        return mDrawHelper;
    }
}
