/*
 * Shows one page-by-page grid of changed pictures, with selection for download or delete and a
 * zoom viewer on tap. Paging is shared with the host CloudSdkMoreNewsActivity. request sends
 * mStartId with a callback, and the callback forwards a parsed reply through mHandler to
 * handleMessage. handleMessage then replaces or extends the adapter data and sets mStartId to the
 * last row's recordId. mDoing stays set from the start of a query until its outcome is known, and
 * pull gestures are ignored during that time. The bottom bar's manage button swaps for download
 * and delete buttons while the adapter is in selection mode.
 */
package com.chinamobile.mcloud.sdk.main.fragment;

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
import com.chinamobile.mcloud.sdk.base.data.ZoomActivityData;
import com.chinamobile.mcloud.sdk.base.data.qryOneDayChange.McsQryOneDayChangeResObject;
import com.chinamobile.mcloud.sdk.base.data.qryOneDayChange.McsQryOneDayChangeRsp;
import com.chinamobile.mcloud.sdk.base.data.qryResentChange.McsTypeChangeInfo;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.base.util.XmlUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkCommonMultiStatusLayout;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkPullRefreshLayout;
import com.chinamobile.mcloud.sdk.main.R;
import com.chinamobile.mcloud.sdk.main.activity.CloudSdkMoreNewsActivity;
import com.chinamobile.mcloud.sdk.main.adapter.MorePictureAdapter;
import com.chinamobile.mcloud.sdk.trans.download.DownLoadUtil;
import com.chinamobile.mcloud.sdk.trans.download.DownloadEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

public class MorePictureFragment extends CloudSdkBaseFragment {
    private CloudSdkPullRefreshLayout mPullRefreshLayout;
    private CloudSdkCommonMultiStatusLayout mStatusLayout;
    private RecyclerView mRecyclerView;
    private MorePictureAdapter mAdapter;

    private View mLayoutBottom;
    private View mLayoutDown;
    private View mLayoutManager;
    private View mLayoutDelete;

    /**
     * what value of the message that carries a parsed reply from onResponse to handleMessage.
     */
    private final int CODE_REQUEST_SUCCESS = 1;

    /**
     * 0 requests the first page, and its reply replaces the grid. Otherwise it holds the recordId
     * of the last picture shown, which is where the next page starts.
     */
    private long mStartId = 0;
    /**
     * True while a query is in flight, from a passed network check until a failure, a rejected
     * reply, or the handling of a successful reply. Pull gestures are ignored meanwhile.
     */
    private boolean mDoing = false;

    /**
     * The manage button swaps itself for download and delete and switches the adapter to selection
     * mode. The full redraw shows the selection marks on every cell.
     */
    @Override
    public void onClickNoDouble(View v) {
        super.onClickNoDouble(v);
        int viewId = v.getId();
        if (viewId == R.id.layoutDown) {
            doDown();
        } else if (viewId == R.id.layoutManager) {
            mLayoutDown.setVisibility(View.VISIBLE);
            mLayoutDelete.setVisibility(View.VISIBLE);
            mLayoutManager.setVisibility(View.GONE);
            mAdapter.setManagerMode(true);
            mAdapter.notifyDataSetChanged();
        } else if (viewId == R.id.layoutDelete){
            doDelete();
        }
    }

    /**
     * Sends the contentIDs of selected pictures to the host activity's deleteFile. Items with no
     * contentInfo or an empty contentID are left out.
     */
    private void doDelete() {
        if (!mAdapter.hasSelected()) {
            showToast("请先选择图片");
            return;
        }
        List<McsContentItem> list = mAdapter.getData();
        List<String> ids = new ArrayList<>();
        for (McsContentItem item : list) {
            if (item.isSelected) {
                if (item.contentInfo != null && !TextUtils.isEmpty(item.contentInfo.contentID)) {
                    ids.add(item.contentInfo.contentID);
                }
            }
        }
        // When every selected item lacks an ID, the method returns with no toast and manage mode
        // stays on.
        if (ids.isEmpty()) {
            return;
        }
        // Selection mode is left before deleteFile is called. The grid itself is not updated by
        // this method.
        exitManaging();
        FragmentActivity activity = getActivity();
        if (activity instanceof CloudSdkMoreNewsActivity) {
            ((CloudSdkMoreNewsActivity) activity).deleteFile(ids);
        }
    }

    /**
     * Gathers contentInfo from selected pictures for the download queue. The list is captured by
     * the callback below and used only if the network check passes.
     */
    private void doDown() {
        if (!mAdapter.hasSelected()) {
            showToast("请先选择图片");
            return;
        }

        List<McsContentItem> list = mAdapter.getData();
        List<McsContentInfo> contentInfoList = new ArrayList<>();
        for (McsContentItem item : list) {
            if (item.isSelected) {
                if (item.contentInfo != null) {
                    contentInfoList.add(item.contentInfo);
                }
            }
        }

        if (contentInfoList.isEmpty()) {
            return;
        }

        // Download start, leaving manage mode and the toast run only inside this callback. When
        // the check fails, the selection stays as it was.
        DownLoadUtil.checkNetBeforeDown(getContext(), "请检查网络", () -> {
            DownloadEvent.getInstance().startMcsListDownload(contentInfoList);
            exitManaging();
            showToast("已添加至下载列表");
        });
    }

    /**
     * Manage mode means the bottom bar is shown while the manage button is hidden. The manage
     * click sets this state and exitManaging clears it.
     */
    public boolean isManging() {
        return mLayoutBottom.getVisibility() == View.VISIBLE
                && mLayoutManager.getVisibility() != View.VISIBLE;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.fragment_more_picture, container, false);
        // initView runs first because request, called last, may set mStatusLayout when offline.
        // handleMessage also needs the pull layout and the bottom bar, which are set up here.
        initView(viewRoot);
        initPullRefreshLayout(viewRoot);
        initBottom(viewRoot);
        request();
        return viewRoot;
    }

    private void initBottom(View rootView) {
        mLayoutBottom = rootView.findViewById(R.id.layoutBottom);
        mLayoutDown = rootView.findViewById(R.id.layoutDown);
        mLayoutManager = rootView.findViewById(R.id.layoutManager);
        mLayoutDelete = rootView.findViewById(R.id.layoutDelete);
        mLayoutDown.setVisibility(View.GONE);
        mLayoutDelete.setVisibility(View.GONE);
        setOnNoDoubleClickListener(rootView, new int[]{
                R.id.layoutDown,
                R.id.layoutManager,
                R.id.layoutDelete
        });
    }

    public void exitManaging() {
        mLayoutDown.setVisibility(View.GONE);
        mLayoutDelete.setVisibility(View.GONE);
        mLayoutManager.setVisibility(View.VISIBLE);
        mAdapter.setManagerMode(false);
        mAdapter.notifyDataSetChanged();
    }

    private void initPullRefreshLayout(View rootView) {
        mPullRefreshLayout = (CloudSdkPullRefreshLayout) rootView.findViewById(R.id.pullRefreshLayout);
        mPullRefreshLayout.setOnRefresh(new CloudSdkPullRefreshLayout.onRefreshListener() {
            @Override
            public void onDownRefresh() {
                // The indicator is stopped even when the gesture is then ignored because a query
                // is already running.
                mPullRefreshLayout.stopRefresh(300);
                if (mDoing) {
                    return;
                }
                // A pull-down restarts from the first page. Pull-up is enabled now and may be
                // turned off when the reply is handled.
                mStartId = 0;
                request();
                mPullRefreshLayout.setPullUpEnable(true);
            }

            @Override
            public void onUpRefresh() {
                mPullRefreshLayout.stopRefresh(300);
                if (mDoing) {
                    return;
                }
                // Loads the page after the last shown picture, since mStartId is kept.
                request();
            }
        });
    }

    private void initView(View rootView) {
        mStatusLayout = (CloudSdkCommonMultiStatusLayout) rootView.findViewById(R.id.statusLayout);
        mStatusLayout.setRefreshBtnClickListener(v -> {
            request();
        });

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        mAdapter = new MorePictureAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // Each cell gets a 1dp margin on all four sides, so neighbouring pictures sit 2dp apart.
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int offset = SystemUtil.dip2px(view.getContext(), 1);
                outRect.top = offset;
                outRect.bottom = offset;
                outRect.left = offset;
                outRect.right = offset;
            }
        });
        // The viewer gets no intent extras. The tapped position and the whole adapter list go
        // through static ZoomActivityData fields, set just before the route is started.
        mAdapter.setOnItemClickListener((view, position) -> {
            McsTypeChangeInfo info = new McsTypeChangeInfo();
            info.contentItems = mAdapter.getData();
            ZoomActivityData.position = position;
            ZoomActivityData.info = info;
            ZoomActivityData.showBottom = true;
            ZoomActivityData.bean = null;
            ZoomActivityData.zoomType = 1;
            ActivityUtil.startActivity("/community/cloudSdk/CloudSdkZoomActivity");
        });
    }

    /**
     * Triggers a first-page reload only if the grid is still empty and a network is connected.
     * mAdapter is null before onCreateView, which makes this a no-op then.
     */
    public void onPageSelected() {
        if (mAdapter == null) {
            return;
        }
        if (mAdapter.getItemCount() == 0
                && NetworkUtil.isActiveNetworkConnected(CloudSdkApplication.getInstance().getGlobalContext())) {
            refreshData();
        }
    }

    /**
     * Restarts paging from the first page. Pull-up is re-enabled until the reply shows the end.
     */
    public void refreshData() {
        mStartId = 0;
        request();
        mPullRefreshLayout.setPullUpEnable(true);
    }

    /**
     * Offline, it only shows a toast and the refresh status, and mDoing is untouched. Online, it
     * sets mDoing and asks the host activity for the page after mStartId.
     */
    private void request() {
        if (!NetworkUtil.isActiveNetworkConnected(CloudSdkApplication.getInstance().getGlobalContext())) {
            showToast(" 网络异常，请检查网络后重试");
            mStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.REFRESH);
            return;
        }
        mDoing = true;

        FragmentActivity activity = getActivity();
        if (activity instanceof CloudSdkMoreNewsActivity) {
            CloudSdkMoreNewsActivity cloudSdkMoreNewsActivity = (CloudSdkMoreNewsActivity) activity;
            // The first argument "1" is what sets this query apart from the file tab's "0". The
            // date is supplied by the host activity.
            cloudSdkMoreNewsActivity.requestOneDayChange("1", String.valueOf(mStartId), cloudSdkMoreNewsActivity.getCurrentDate(), callback);
        }
    }

    private okhttp3.Callback callback = new okhttp3.Callback() {
        @Override
        public void onFailure(@NotNull Call call, @NotNull IOException e) {
            e.printStackTrace();
            mDoing = false;
            // Failing to load more leaves the grid as it is. A failed first page shows the refresh
            // status, posted through mHandler.
            if (mStartId == 0) {
                mHandler.post(() -> mStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.REFRESH));
            }
        }

        @Override
        public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
            // Views and adapter are left untouched here. Only a parsed reply with resultCode 0
            // reaches handleMessage via mHandler. A missing body, unparsable XML or a non-zero
            // code fails as onFailure does.
            boolean posted = false;
            try {
                ResponseBody body = response.body();
                if (body == null) {
                    return;
                }
                String result = body.string();
                McsQryOneDayChangeRsp qryRsp = XmlUtil.xml2Object(result, McsQryOneDayChangeRsp.class);
                if (qryRsp == null || qryRsp.resultCode != 0) {
                    return;
                }

                mHandler.obtainMessage(CODE_REQUEST_SUCCESS, qryRsp).sendToTarget();
                posted = true;
            } finally {
                // The message is followed by posted = true, so a queued reply is left for
                // handleMessage to clear mDoing. Returns for a missing body, bad XML or non-zero
                // code, and any exception from body.string(), clear it here instead.
                if (!posted) {
                    mDoing = false;
                    if (mStartId == 0) {
                        mHandler.post(() -> mStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.REFRESH));
                    }
                }
            }
        }
    };

    @Override
    protected void handleMessage(Message msg) {
        // Receives each successful reply through mHandler. It updates the data, moves the paging
        // cursor and refreshes the status, grid and bottom bar.
        if (msg.what == CODE_REQUEST_SUCCESS) {
            mDoing = false;
            Object object = msg.obj;
            if (object instanceof McsQryOneDayChangeRsp) {

                //判断空指针容错
                McsQryOneDayChangeRsp qryRsp = (McsQryOneDayChangeRsp) object;
                McsQryOneDayChangeResObject obj = qryRsp.qryResentChangeRspObject;
                if (obj != null && obj.items != null) {
                    List<McsContentItem> list = obj.items;
                    // A single-item reply turns pull-up off. With mStartId 120 and a reply of
                    // [120], that item is the already shown overlap, so no further pages are
                    // expected.
                    mPullRefreshLayout.setPullUpEnable(list.size() != 1);

                    if (mStartId == 0) {
                        mAdapter.setData(list);
                    } else {
                        // Each page begins at mStartId, so its first item may repeat the last
                        // shown one. Example: the grid ends at 118 and the reply is [118, 119,
                        // 120], so 118 is removed and 119 and 120 are added.
                        if (!list.isEmpty() && mStartId == list.get(0).recordId) {
                            list.remove(0);
                        }
                        mAdapter.addData(list);
                    }
                    // The new cursor is the recordId of the adapter's final item (120 above). With
                    // no such item, mStartId goes back to 0.
                    McsContentItem lastItem = mAdapter.getItem(mAdapter.getItemCount() - 1);
                    mStartId = lastItem != null ? lastItem.recordId : 0;
                    mAdapter.notifyDataSetChanged();
                }else {
                    // An empty or missing item list clears the grid only on a first-page load. A
                    // load-more with no items keeps what is shown.
                    if(mStartId == 0){
                        mAdapter.setData(null);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
            // Runs for every success message. When no items remain, the empty status replaces the
            // grid and the bottom bar is hidden, so manage mode can't start.
            mStatusLayout.setStatus(mAdapter.getItemCount() == 0 ? CloudSdkCommonMultiStatusLayout.Status.EMPTY : CloudSdkCommonMultiStatusLayout.Status.NONE);
            mRecyclerView.setVisibility(mAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
            mLayoutBottom.setVisibility(mAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
        }
    }
}
