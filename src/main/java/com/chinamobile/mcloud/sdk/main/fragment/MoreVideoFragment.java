/*
 * Shows a paged list of videos fetched through the hosting activity's one-day-change query, opens
 * a player on tap, and offers a manage mode for downloading or deleting selected videos. request()
 * asks the host activity for the page that starts at mStartId and hands it the shared callback.
 * The callback runs off the main thread and either posts the parsed response to handleMessage or
 * posts a failure update to the UI. handleMessage replaces or appends items, moves mStartId to the
 * last shown record, and updates the status views. mDoing stops pull gestures from starting a
 * second request while one is pending.
 */
package com.chinamobile.mcloud.sdk.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseFragment;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.data.McsContentItem;
import com.chinamobile.mcloud.sdk.base.data.qryOneDayChange.McsQryOneDayChangeResObject;
import com.chinamobile.mcloud.sdk.base.data.qryOneDayChange.McsQryOneDayChangeRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.base.util.XmlUtil;
import com.chinamobile.mcloud.sdk.common.activity.video.CloudSdkVideoPlayActivity;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkCommonMultiStatusLayout;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkPullRefreshLayout;
import com.chinamobile.mcloud.sdk.main.R;
import com.chinamobile.mcloud.sdk.main.activity.CloudSdkMoreNewsActivity;
import com.chinamobile.mcloud.sdk.main.adapter.MoreVideoAdapter;
import com.chinamobile.mcloud.sdk.trans.download.DownLoadUtil;
import com.chinamobile.mcloud.sdk.trans.download.DownloadEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

public class MoreVideoFragment extends CloudSdkBaseFragment {
    /**
     * The callback sends this message code so that handleMessage can tell a successful response
     * apart from other messages.
     */
    private final int CODE_REQUEST_SUCCESS = 1;

    private CloudSdkPullRefreshLayout mPullRefreshLayout;
    private View mLayoutBottom;
    private View mLayoutDown;
    private View mLayoutManager;
    private View mLayoutDelete;
    private CloudSdkCommonMultiStatusLayout mStatusLayout;
    private RecyclerView mRecyclerView;
    private MoreVideoAdapter mAdapter;
    /**
     * Paging cursor: 0 means the next result replaces the list; otherwise it holds the recordId of
     * the last shown item and is sent as the start of the next query.
     */
    private long mStartId = 0;
    /**
     * request() sets this once the network check passes, and failed() or a successful
     * handleMessage clears it. Pull gestures are ignored while it is true.
     */
    private boolean mDoing = false;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The views are set up before request() runs because request() and failed() touch
        // mStatusLayout.
        View view = inflater.inflate(R.layout.frament_more_video, container, false);
        initPullRefreshLayout(view);
        initBottom(view);
        initView(view);
        request();
        return view;
    }

    /**
     * Logs the node's three play addresses, then starts the player activity with an intent built
     * from the whole node.
     */
    private void didSelectVideoWithFileNode(Context context, McsContentInfo fileNode) {
        Logger.i("File", "视频高清播放地址:" + fileNode.presentHURL);
        Logger.i("File", "视频标清播放地址:" + fileNode.presentURL);
        Logger.i("File", "视频流畅播放地址:" + fileNode.presentLURL);

        Intent intent = CloudSdkVideoPlayActivity.getIntent(context, fileNode);
        context.startActivity(intent);
    }

    /**
     * Gathers the contentIDs of selected items, skipping items with no content or an empty ID. If
     * no item is selected at all, it shows a toast and stops.
     */
    private void doDelete() {
        if (!mAdapter.hasSelected()) {
            showToast("请先选择视频");
            return;
        }

        List<McsContentItem> itemList = mAdapter.getData();
        List<String> fileIds = new ArrayList<>();
        for (McsContentItem item : itemList) {
            if (item.isSelected && item.contentInfo != null && !TextUtils.isEmpty(item.contentInfo.contentID)) {
                fileIds.add(item.contentInfo.contentID);
            }
        }

        // If every selected item lacks an ID, nothing happens and manage mode stays on. Deletion
        // only proceeds when the host is CloudSdkMoreNewsActivity.
        if (!fileIds.isEmpty()) {
            exitManaging();
            FragmentActivity activity = getActivity();
            if (activity instanceof CloudSdkMoreNewsActivity) {
                ((CloudSdkMoreNewsActivity) activity).deleteFile(fileIds);
            }
        }
    }

    /**
     * Collects the content of every selected item for download. Items without content are skipped.
     */
    private void doDown() {
        if (!mAdapter.hasSelected()) {
            showToast("请先选择视频");
            return;
        }

        List<McsContentItem> itemList = mAdapter.getData();
        List<McsContentInfo> downList = new ArrayList<>();
        for (McsContentItem item : itemList) {
            if (item.isSelected && item.contentInfo != null) {
                downList.add(item.contentInfo);
            }
        }

        if (!downList.isEmpty()) {
            // The download, leaving manage mode and the confirmation toast all happen only inside
            // the network-check callback, so a failed check leaves the selection as it was.
            DownLoadUtil.checkNetBeforeDown(getContext(), "请检查网络", () -> {
                DownloadEvent.getInstance().startMcsListDownload(downList);
                exitManaging();
                showToast("已添加至下载列表");
            });
        }
    }

    private void initBottom(View view) {
        mLayoutBottom = view.findViewById(R.id.layoutBottom);
        mLayoutDown = view.findViewById(R.id.layoutDown);
        mLayoutManager = view.findViewById(R.id.layoutManager);
        mLayoutDelete = view.findViewById(R.id.layoutDelete);

        // Only the manager button starts visible. isManging relies on this, because manage mode
        // means the manager button is hidden.
        mLayoutDown.setVisibility(View.GONE);
        mLayoutDelete.setVisibility(View.GONE);

        setOnNoDoubleClickListener(view, R.id.layoutDown, R.id.layoutManager, R.id.layoutDelete);
    }

    private void initPullRefreshLayout(View view) {
        mPullRefreshLayout = view.findViewById(R.id.pullRefreshLayout);
        mPullRefreshLayout.setOnRefresh(new CloudSdkPullRefreshLayout.onRefreshListener() {
            @Override
            public void onDownRefresh() {
                // The spinner is stopped before the mDoing check, so it still goes away when the
                // gesture is ignored.
                mPullRefreshLayout.stopRefresh(300);
                if (mDoing) return;
                // Resetting the cursor makes handleMessage replace the list rather than append to
                // it. Pull-up is re-enabled because a one-item page may have turned it off.
                mStartId = 0;
                request();
                mPullRefreshLayout.setPullUpEnable(true);
            }

            @Override
            public void onUpRefresh() {
                mPullRefreshLayout.stopRefresh(300);
                if (mDoing) return;
                // Pull-up keeps mStartId, so the query continues after the last shown record.
                request();
            }
        });
    }

    private void initView(View view) {
        mStatusLayout = view.findViewById(R.id.statusLayout);
        // The retry button reuses the current cursor instead of resetting it.
        mStatusLayout.setRefreshBtnClickListener(v -> request());
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mAdapter = new MoreVideoAdapter();
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Adding 1dp on every side gives a 2dp gap between neighbouring items and a 1dp
                // margin at the edges.
                int space = SystemUtil.dip2px(view.getContext(), 1);
                outRect.top = space;
                outRect.bottom = space;
                outRect.left = space;
                outRect.right = space;
            }
        });

        mAdapter.setOnItemClickListener((v, position) -> {
            McsContentItem item = mAdapter.getItem(position);
            // getItem may return null for the position, and such taps are ignored.
            if (item == null || item.contentInfo == null) {
                return;
            }
            didSelectVideoWithFileNode(view.getContext(), item.contentInfo);
        });
    }

    private void request() {
        // When offline, it shows the retry status without setting mDoing, so pull gestures stay
        // usable.
        boolean isNetWorkOk = NetworkUtil.isActiveNetworkConnected(CloudSdkApplication.getInstance().getGlobalContext());
        if (!isNetWorkOk) {
            showToast(" 网络异常，请检查网络后重试");
            mStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.REFRESH);
            return;
        }
        mDoing = true;
        FragmentActivity activity = getActivity();
        if (activity instanceof CloudSdkMoreNewsActivity) {
            CloudSdkMoreNewsActivity act = (CloudSdkMoreNewsActivity) activity;
            // The cursor is sent as a decimal string, along with the host activity's current date.
            // If the host is another activity, no request is sent.
            act.requestOneDayChange("3", String.valueOf(mStartId), act.getCurrentDate(), callback);
        }
    }

    /**
     * One callback serves every request. Its methods run on OkHttp's thread, so all UI work goes
     * through mHandler.
     */
    private Callback callback = new Callback() {
        @Override
        public void onFailure(@NotNull Call call, @NotNull IOException e) {
            e.printStackTrace();
            failed();
        }

        @Override
        public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
            // The busy flag stays set until handleMessage has applied the page. An empty,
            // unparsable or non-zero-result response fails as onFailure does.
            boolean posted = false;
            // posted becomes true only after the message is queued. The finally block therefore
            // calls failed() for each early return and also when body.string() or parsing throws;
            // the exception still propagates afterwards.
            try {
                ResponseBody body = response.body();
                if (body == null) return;

                McsQryOneDayChangeRsp rsp = XmlUtil.xml2Object(body.string(), McsQryOneDayChangeRsp.class);
                if (rsp == null || rsp.resultCode != 0) return;

                mHandler.obtainMessage(CODE_REQUEST_SUCCESS, rsp).sendToTarget();
                posted = true;
            } finally {
                if (!posted) failed();
            }
        }

        // mDoing is cleared at once on the calling thread, while the toast and the status change
        // run later on the main thread.
        private void failed() {
            mDoing = false;
            mHandler.post(() -> {
                showToast(" 网络异常，请检查网络后重试");
                mStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.REFRESH);
            });
        }
    };

    /**
     * Works like a pull-down refresh but skips the mDoing check and the spinner, so a new request
     * can start while one is pending.
     */
    public void refreshData() {
        mStartId = 0;
        request();
        mPullRefreshLayout.setPullUpEnable(true);
    }

    /**
     * Manage mode means the bottom bar is shown and the manager button is hidden.
     */
    public boolean isManging() {
        return mLayoutBottom.getVisibility() == View.VISIBLE && (mLayoutManager.getVisibility() != View.VISIBLE);
    }

    /**
     * Restores the default buttons and switches the adapter out of manager mode. The full redraw
     * updates every row.
     */
    public void exitManaging() {
        mLayoutDown.setVisibility(View.GONE);
        mLayoutDelete.setVisibility(View.GONE);
        mLayoutManager.setVisibility(View.VISIBLE);
        mAdapter.setManagerMode(false);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void handleMessage(Message msg) {
        // Runs on the main thread with the response that the callback posted.
        switch (msg.what) {
            case CODE_REQUEST_SUCCESS:
                mDoing = false;
                Object result = msg.obj;
                if (result instanceof McsQryOneDayChangeRsp) {
                    McsQryOneDayChangeRsp rsp = (McsQryOneDayChangeRsp) result;
                    McsQryOneDayChangeResObject resObject = rsp.qryResentChangeRspObject;
                    List<McsContentItem> items;
                    // Without items, the list is cleared only on the first page. On later pages
                    // the list and cursor stay as they are.
                    if (resObject == null || (items = resObject.items) == null) {
                        if (mStartId == 0) {
                            mAdapter.setData(null);
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        //若数量为1 则关闭上拉刷新
                        mPullRefreshLayout.setPullUpEnable(items.size() == 1 ? false : true);

                        if (mStartId == 0) {
                            mAdapter.setData(items);
                        } else {
                            // The first item is dropped when it repeats the cursor record, which
                            // is already shown. For example, with mStartId 42 and recordIds 42,
                            // 41, 40 returned, only 41 and 40 are appended.
                            if (!items.isEmpty() && mStartId == items.get(0).recordId) {
                                items.remove(0);
                            }
                            mAdapter.addData(items);
                        }

                        //记录上次查询的ID
                        McsContentItem item = mAdapter.getItem(mAdapter.getItemCount() - 1);
                        // The cursor moves to the recordId of the adapter's last row, which is 40
                        // in that example. It falls back to 0 if that row is null.
                        mStartId = item != null ? item.recordId : 0;
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // These updates run for every success message, even when the payload is not the
                // expected type, and they hide the list and bottom bar when nothing is shown.
                mStatusLayout.setStatus(mAdapter.getItemCount() == 0 ? CloudSdkCommonMultiStatusLayout.Status.EMPTY : CloudSdkCommonMultiStatusLayout.Status.NONE);
                mRecyclerView.setVisibility(mAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
                mLayoutBottom.setVisibility(mAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClickNoDouble(View v) {
        super.onClickNoDouble(v);
        int id = v.getId();
        // The manager button shows the download and delete buttons, hides itself, and redraws the
        // list in manager mode.
        if (id == R.id.layoutDown) {
            doDown();
        } else if (id == R.id.layoutManager) {
            mLayoutDown.setVisibility(View.VISIBLE);
            mLayoutDelete.setVisibility(View.VISIBLE);
            mLayoutManager.setVisibility(View.GONE);
            mAdapter.setManagerMode(true);
            mAdapter.notifyDataSetChanged();
        } else if (id == R.id.layoutDelete) {
            doDelete();
        }
    }

    public void onPageSelected() {
        // mAdapter stays null until onCreateView has run, so calls made before that do nothing.
        if (mAdapter == null) {
            return;
        }
        // The list is loaded only when it is still empty and the device is online. This avoids
        // reloading a filled page and showing an offline toast each time the page is selected.
        if (mAdapter.getItemCount() == 0 && NetworkUtil.isActiveNetworkConnected(CloudSdkApplication.getInstance().getGlobalContext())) {
            refreshData();
        }
    }
}
