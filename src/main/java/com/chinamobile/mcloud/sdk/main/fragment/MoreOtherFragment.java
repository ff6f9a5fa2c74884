/*
 * Shows one page-by-page list of changed files in a RecyclerView, lets the user select items to
 * download or delete, and opens a preview on tap. The host CloudSdkMoreNewsActivity runs the
 * query, and its okhttp reply reaches handleMessage through mHandler. mStartId holds the paging
 * position and mDoing marks a query in flight. Each page request reads mStartId; each handled
 * reply appends or replaces rows and moves mStartId to the last row's recordId. The bottom bar
 * switches between a manage button and the download and delete buttons, and isManging reports
 * which of these is shown.
 */
package com.chinamobile.mcloud.sdk.main.fragment;

import android.content.Intent;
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

import com.chinamobile.mcloud.community.activity.CloudSdkDocumentPreviewActivity;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseFragment;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.data.McsContentItem;
import com.chinamobile.mcloud.sdk.base.data.qryOneDayChange.McsQryOneDayChangeResObject;
import com.chinamobile.mcloud.sdk.base.data.qryOneDayChange.McsQryOneDayChangeRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.XmlUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkCommonMultiStatusLayout;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkPullRefreshLayout;
import com.chinamobile.mcloud.sdk.main.R;
import com.chinamobile.mcloud.sdk.main.activity.CloudSdkMoreNewsActivity;
import com.chinamobile.mcloud.sdk.main.adapter.MoreOtherAdapter;
import com.chinamobile.mcloud.sdk.trans.download.DownLoadUtil;
import com.chinamobile.mcloud.sdk.trans.download.DownloadEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

public class MoreOtherFragment extends CloudSdkBaseFragment {
    private CloudSdkPullRefreshLayout mPullRefreshLayout;
    private CloudSdkCommonMultiStatusLayout mStatusLayout;
    private RecyclerView mRecyclerView;
    private MoreOtherAdapter mAdapter;

    private View mLayoutBottom;
    private View mLayoutDown;
    private View mLayoutManager;
    private View mLayoutDelete;

    /**
     * Message.what used by onResponse to post a parsed reply to handleMessage.
     */
    private final int CODE_REQUEST_SUCCESS = 1;

    /**
     * 0 means the next request loads the first page and replaces the list. Any other value is the
     * recordId of the last row shown, sent as the start of the next page.
     */
    private long mStartId = 0;
    /**
     * True while a query is in flight. It is set only after the network check passes and is
     * cleared when the query fails or its reply is rejected, or once handleMessage has applied a
     * page. Pull gestures are ignored while it is set.
     */
    private boolean mDoing = false;

    /**
     * Tapping manage hides the manage button and shows download and delete. It also puts the
     * adapter into selection mode and redraws every row so selection marks appear.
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
     * Collects contentIDs of the selected rows and passes them to the host activity. Rows with no
     * contentInfo or an empty contentID are skipped.
     */
    private void doDelete() {
        if (!mAdapter.hasSelected()) {
            showToast("请先选择文件");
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
        // Selected rows exist, but none of them has a usable ID, so the method leaves quietly
        // without a toast and stays in manage mode.
        if (ids.isEmpty()) {
            return;
        }
        // Manage mode ends before the delete request goes out. The list is not changed here.
        exitManaging();
        FragmentActivity activity = getActivity();
        if (activity instanceof CloudSdkMoreNewsActivity) {
            ((CloudSdkMoreNewsActivity) activity).deleteFile(ids);
        }
    }

    /**
     * Queues the contentInfo of every selected row for download. Nothing is queued until
     * DownLoadUtil's network check runs the callback.
     */
    private void doDown() {
        if (!mAdapter.hasSelected()) {
            showToast("请先选择文件");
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

        // Queuing, leaving manage mode and the confirmation toast all happen inside the callback.
        // If the network check fails, the selection and manage mode are kept.
        DownLoadUtil.checkNetBeforeDown(getContext(), "请检查网络", () -> {
            DownloadEvent.getInstance().startMcsListDownload(contentInfoList);
            exitManaging();
            showToast("已添加至下载列表");
        });
    }

    public void exitManaging() {
        mLayoutDown.setVisibility(View.GONE);
        mLayoutDelete.setVisibility(View.GONE);
        mLayoutManager.setVisibility(View.VISIBLE);
        mAdapter.setManagerMode(false);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * True only while the bottom bar is visible and the manage button is hidden, which is the
     * state set by the manage click and undone by exitManaging.
     */
    public boolean isManging() {
        return mLayoutBottom.getVisibility() == View.VISIBLE
                && mLayoutManager.getVisibility() != View.VISIBLE;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.fragment_more_other, container, false);
        initPullRefreshLayout(viewRoot);
        initBottom(viewRoot);
        initView(viewRoot);
        // request must come after initView, because without a network it writes to mStatusLayout,
        // and handleMessage later uses the pull layout and the bottom bar.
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

    private void initPullRefreshLayout(View rootView) {
        mPullRefreshLayout = (CloudSdkPullRefreshLayout) rootView.findViewById(R.id.pullRefreshLayout);
        mPullRefreshLayout.setOnRefresh(new CloudSdkPullRefreshLayout.onRefreshListener() {
            @Override
            public void onDownRefresh() {
                // The refresh indicator is stopped before the busy check, so an ignored pull does
                // not leave it spinning.
                mPullRefreshLayout.stopRefresh(300);
                if (mDoing) {
                    return;
                }
                // Pull-down resets paging, so the reply replaces the list. Pull-up is re-enabled
                // here, and handleMessage may turn it off again once the reply arrives.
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
                // mStartId is left as is, so this asks for the page after the last shown row.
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
        mAdapter = new MoreOtherAdapter();
        // Opens the document preview for the tapped row, with its contentInfo passed as the
        // INTENT_CONTENT_CLASS extra.
        mAdapter.setOnItemClickListener((view, position) -> {
            McsContentItem item = mAdapter.getItem(position);
            Intent intent = new Intent(getActivity(), CloudSdkDocumentPreviewActivity.class);
            intent.putExtra("INTENT_CONTENT_CLASS", item.contentInfo);
            startActivity(intent);
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Reloads from the first page only when the list is empty and a network is up. The null check
     * covers a call made before onCreateView.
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

    public void refreshData() {
        mStartId = 0L;
        request();
        mPullRefreshLayout.setPullUpEnable(true);
    }

    /**
     * Without a network it shows a toast and the refresh status, and mDoing is left unchanged.
     * Otherwise it marks a query in flight and asks the host activity for a page starting at
     * mStartId.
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
            // "0" is the only argument that differs from the picture tab's query. The date comes
            // from the host activity.
            cloudSdkMoreNewsActivity.requestOneDayChange("0", String.valueOf(mStartId), cloudSdkMoreNewsActivity.getCurrentDate(), callback);
        }
    }

    private okhttp3.Callback callback = new okhttp3.Callback() {
        @Override
        public void onFailure(@NotNull Call call, @NotNull IOException e) {
            e.printStackTrace();
            mDoing = false;
            // A failed load-more keeps the rows already shown. Only a failed first-page load
            // switches to the refresh status, and the post moves that change onto mHandler.
            if (mStartId == 0) {
                mHandler.post(() -> mStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.REFRESH));
            }
        }

        @Override
        public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
            // UI work is not done here. A parsed reply with resultCode 0 is handed to
            // handleMessage through mHandler. An empty body, unparsable XML or a non-zero code
            // fails as onFailure does.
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
                // posted is set only after the message is queued, so either handleMessage or this
                // block clears mDoing, never both. An exception inside the try, such as an
                // IOException from body.string(), also lands here.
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
        // Runs through mHandler for each successful reply. It merges the page into the adapter,
        // moves mStartId and updates the visible state.
        if (msg.what == CODE_REQUEST_SUCCESS) {
            mDoing = false;
            Object object = msg.obj;
            if (object instanceof McsQryOneDayChangeRsp) {

                //判断空指针容错
                McsQryOneDayChangeRsp qryRsp = (McsQryOneDayChangeRsp) object;
                McsQryOneDayChangeResObject obj = qryRsp.qryResentChangeRspObject;
                if (obj != null && obj.items != null) {
                    List<McsContentItem> list = obj.items;
                    // A one-item reply ends paging. For example, with mStartId 59, a reply of [59]
                    // holds only the overlap row, so pull-up is turned off and nothing is
                    // appended.
                    mPullRefreshLayout.setPullUpEnable(list.size() != 1);

                    if (mStartId == 0) {
                        mAdapter.setData(list);
                    } else {
                        // A page starts at mStartId, so its first item can repeat the last shown
                        // row. Example: the list ends at 57 and the reply is [57, 58, 59], so 57
                        // is dropped and 58 and 59 are appended.
                        if (!list.isEmpty() && mStartId == list.get(0).recordId) {
                            list.remove(0);
                        }
                        mAdapter.addData(list);
                    }
                    // The next page starts at the last row now in the adapter (59 in the example
                    // above). If the adapter yields no last item, paging falls back to the first
                    // page.
                    McsContentItem lastItem = mAdapter.getItem(mAdapter.getItemCount() - 1);
                    mStartId = lastItem != null ? lastItem.recordId : 0;
                    mAdapter.notifyDataSetChanged();
                }else {
                    // A reply with no items clears the list only on a first-page load. A load-more
                    // with no items keeps the current rows.
                    if(mStartId == 0){
                        mAdapter.setData(null);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
            // Runs for every success message. An empty adapter shows the empty status and hides
            // both the list and the bottom bar, so manage mode cannot be entered then.
            mStatusLayout.setStatus(mAdapter.getItemCount() == 0 ? CloudSdkCommonMultiStatusLayout.Status.EMPTY : CloudSdkCommonMultiStatusLayout.Status.NONE);
            mRecyclerView.setVisibility(mAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
            mLayoutBottom.setVisibility(mAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
        }
    }
}
