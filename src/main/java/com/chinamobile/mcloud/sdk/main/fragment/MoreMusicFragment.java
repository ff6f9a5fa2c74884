/*
 * Lists recently changed music for the host activity's current date, paged by a recordId cursor
 * and fetched through CloudSdkMoreNewsActivity.requestOneDayChange with type "2". request() flags
 * a call in flight and passes an OkHttp callback to the activity. The callback posts a success or
 * failure message, and handleMessage clears the flag, merges the page into the adapter, advances
 * the cursor and sets the status view. Tapping a row opens the audio player, and a bottom bar
 * switches a manage mode where selected tracks are queued for download or handed to the activity
 * for deletion. Pull-down and refreshData restart from the first page; pull-up fetches the next
 * one.
 */
package com.chinamobile.mcloud.sdk.main.fragment;

import android.content.Context;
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

import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseFragment;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.data.McsContentItem;
import com.chinamobile.mcloud.sdk.base.data.qryOneDayChange.McsQryOneDayChangeResObject;
import com.chinamobile.mcloud.sdk.base.data.qryOneDayChange.McsQryOneDayChangeRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.XmlUtil;
import com.chinamobile.mcloud.sdk.common.activity.audio.CloudSdkAudioPlayActivity;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkCommonMultiStatusLayout;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkPullRefreshLayout;
import com.chinamobile.mcloud.sdk.main.R;
import com.chinamobile.mcloud.sdk.main.activity.CloudSdkMoreNewsActivity;
import com.chinamobile.mcloud.sdk.main.adapter.MoreMusicAdapter;
import com.chinamobile.mcloud.sdk.trans.download.DownLoadUtil;
import com.chinamobile.mcloud.sdk.trans.download.DownloadEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

public class MoreMusicFragment extends CloudSdkBaseFragment {
    /**
     * Codes posted by the callback; handleMessage clears mDoing only for these two, so any other
     * code leaves pull gestures blocked.
     */
    private final int CODE_REQUEST_SUCCESS = 1;
    private final int CODE_REQUEST_FAIL = 2;
    private View mLayoutBottom;
    private View mLayoutDown;
    private View mLayoutManager;
    private View mLayoutDelete;

    private RecyclerView mRecyclerView;
    private MoreMusicAdapter mAdapter;
    private CloudSdkPullRefreshLayout mPullRefreshLayout;
    private CloudSdkCommonMultiStatusLayout mStatusLayout;

    /**
     * 0 requests the first page and replaces the list; otherwise it holds the recordId of the last
     * loaded track and is sent as the start of the next page.
     */
    private long mStartId = 0;
    /**
     * True while a request is out; pull gestures are ignored until handleMessage clears it.
     */
    private boolean mDoing = false;


    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more_music, container, false);
        // All three init calls must finish before request(), which may use mStatusLayout at once
        // when offline.
        initPullRefreshLayout(view);
        initBottom(view);
        initView(view);
        request();

        return view;
    }

    private void initView(View view) {
        mStatusLayout = (CloudSdkCommonMultiStatusLayout) view.findViewById(R.id.statusLayout);
        mStatusLayout.setRefreshBtnClickListener(v -> request());
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mAdapter = new MoreMusicAdapter();
        mAdapter.setOnItemClickListener((view1, position) -> {
            McsContentItem item = mAdapter.getItem(position);
            // A missing item or missing content info makes the tap do nothing.
            if (item == null || item.contentInfo == null) {
                return;
            }
            // The context comes from the fragment's root view captured in initView.
            didSelectMusicWithFileNode(view.getContext(), item.contentInfo);
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    private void didSelectMusicWithFileNode(Context context, McsContentInfo contentInfo) {
        // Logs the track's presentURL, then builds the player intent from the full content info.
        Logger.i("File", "音乐播放地址:" + contentInfo.presentURL);
        Intent intent = CloudSdkAudioPlayActivity.getIntent(context, contentInfo);
        context.startActivity(intent);
    }

    private void initPullRefreshLayout(View view) {
        mPullRefreshLayout = (CloudSdkPullRefreshLayout) view.findViewById(R.id.pullRefreshLayout);
        mPullRefreshLayout.setOnRefresh(new CloudSdkPullRefreshLayout.onRefreshListener() {
            @Override
            public void onUpRefresh() {
                // stopRefresh runs ahead of the mDoing check so the spinner is dismissed even when
                // the gesture is ignored.
                mPullRefreshLayout.stopRefresh(300);
                if (mDoing) {
                    return;
                }
                // Next page: mStartId is left as is, so the request continues after the last track
                // shown.
                request();
            }

            @Override
            public void onDownRefresh() {
                mPullRefreshLayout.stopRefresh(300);
                if (mDoing) {
                    return;
                }
                // Back to page one: a zero cursor makes handleMessage replace the list, and
                // pull-up is turned back on because a one-item page may have disabled it.
                mStartId = 0;
                request();
                mPullRefreshLayout.setPullUpEnable(true);
            }
        });
    }

    private void initBottom(View view) {
        mLayoutBottom = view.findViewById(R.id.layoutBottom);
        mLayoutDown = view.findViewById(R.id.layoutDown);
        mLayoutManager = view.findViewById(R.id.layoutManager);
        mLayoutDelete = view.findViewById(R.id.layoutDelete);

        // Download and delete stay hidden until the manage button is tapped.
        mLayoutDown.setVisibility(View.GONE);
        mLayoutDelete.setVisibility(View.GONE);

        setOnNoDoubleClickListener(view, new int[]{R.id.layoutDown, R.id.layoutManager, R.id.layoutDelete});
    }

    private void request() {
        // With no network nothing is sent, mDoing is untouched, and the status layout offers a
        // retry that calls request().
        if (!NetworkUtil.isActiveNetworkConnected(CloudSdkApplication.getInstance().getGlobalContext())) {
            showToast(" 网络异常，请检查网络后重试");
            mStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.REFRESH);
            return;
        }
        // Raised before the call; handleMessage lowers it when the callback's message arrives.
        mDoing = true;
        FragmentActivity activity = getActivity();
        if (activity instanceof CloudSdkMoreNewsActivity) {
            CloudSdkMoreNewsActivity moreNewsActivity = (CloudSdkMoreNewsActivity) activity;
            // "2" is the content type requested for this tab; the cursor is sent as a decimal
            // string with the date the activity currently holds.
            moreNewsActivity.requestOneDayChange("2", String.valueOf(mStartId), moreNewsActivity.getCurrentDate(), callback);
        }
    }

    private okhttp3.Callback callback = new okhttp3.Callback() {
        @Override
        public void onFailure(@NotNull Call call, @NotNull IOException e) {
            e.printStackTrace();
            mHandler.obtainMessage(CODE_REQUEST_FAIL).sendToTarget();
        }

        @Override
        public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
            // mDoing is cleared on the main thread in handleMessage.
            boolean handled = false;
            try {
                ResponseBody body = response.body();
                // Returning here still reaches the finally block, which posts a failure.
                if (body == null) {
                    return;
                }
                // Success needs a parsed reply with resultCode 0; a null parse, another code or an
                // exception while reading or parsing leaves handled false, and the finally block
                // posts CODE_REQUEST_FAIL.
                McsQryOneDayChangeRsp rsp = XmlUtil.xml2Object(body.string(), McsQryOneDayChangeRsp.class);
                if (rsp != null && rsp.resultCode == 0) {
                    mHandler.obtainMessage(CODE_REQUEST_SUCCESS, rsp).sendToTarget();
                    handled = true;
                }
            } finally {
                if (!handled) {
                    mHandler.obtainMessage(CODE_REQUEST_FAIL).sendToTarget();
                }
            }
        }
    };

    @Override
    protected void handleMessage(Message msg) {
        // On failure the status view changes only when nothing is loaded; with tracks already
        // shown, a retry toast appears and the list stays as it is.
        if (msg.what == CODE_REQUEST_FAIL) {
            mDoing = false;
            if (mAdapter.getItemCount() == 0) {
                mStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.REFRESH);
            } else {
                showToast("加载失败，请重试");
            }
            return;
        }
        if (msg.what == CODE_REQUEST_SUCCESS) {
            mDoing = false;
            if (msg.obj instanceof McsQryOneDayChangeRsp) {
                McsQryOneDayChangeRsp getQueryFamilyDirectoryRsp = (McsQryOneDayChangeRsp) msg.obj;
                McsQryOneDayChangeResObject changeResObject = getQueryFamilyDirectoryRsp.qryResentChangeRspObject;
                if (changeResObject != null && changeResObject.items != null) {
                    List<McsContentItem> items = changeResObject.items;
                    // Exactly one returned item disables pull-up; every other size, zero included,
                    // keeps it on.
                    mPullRefreshLayout.setPullUpEnable(items.size() != 1);
                    if (mStartId == 0) {
                        mAdapter.setData(items);
                    } else {
                        // When appending, a first item whose recordId equals the cursor is dropped
                        // so the anchor track is not listed twice. Example: with cursor 20 and a
                        // page of 20, 19, 18, only 19 and 18 are appended and the cursor becomes
                        // 18.
                        if (!items.isEmpty() && mStartId == items.get(0).recordId) {
                            items.remove(0);
                        }
                        mAdapter.addData(items);
                    }
                    // The new cursor is the last adapter item's recordId, falling back to 0 when
                    // getItem returns null, which makes the next load start over.
                    McsContentItem lastItem = mAdapter.getItem(mAdapter.getItemCount() - 1);
                    mStartId = lastItem != null ? lastItem.recordId : 0;
                    mAdapter.notifyDataSetChanged();
                } else if (mStartId == 0) {
                    mAdapter.setData(null);
                    mAdapter.notifyDataSetChanged();
                }
            }
            // With no tracks, the empty state shows and both the list and the bottom bar are
            // hidden.
            mStatusLayout.setStatus(mAdapter.getItemCount() == 0 ? CloudSdkCommonMultiStatusLayout.Status.EMPTY : CloudSdkCommonMultiStatusLayout.Status.NONE);
            mRecyclerView.setVisibility(mAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
            mLayoutBottom.setVisibility(mAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onClickNoDouble(View view) {
        super.onClickNoDouble(view);
        int id = view.getId();
        if (id == R.id.layoutDown) {
            doDown();
        } else if (id == R.id.layoutManager) {
            // Switches to manage mode by swapping the manage button for download and delete and
            // redrawing the adapter in selection mode.
            mLayoutDown.setVisibility(View.VISIBLE);
            mLayoutDelete.setVisibility(View.VISIBLE);
            mLayoutManager.setVisibility(View.GONE);
            mAdapter.setManagerMode(true);
            mAdapter.notifyDataSetChanged();
        } else if (id == R.id.layoutDelete) {
            doDelete();
        }
    }

    private void doDown() {
        if (!mAdapter.hasSelected()) {
            showToast("请先选择音乐");
            return;
        }
        // Collects the content info of selected tracks, skipping null ones; if none remain, the
        // method returns silently.
        List<McsContentItem> list = mAdapter.getData();
        List<McsContentInfo> contentInfoList = new ArrayList<>();
        for (McsContentItem item : list) {
            if (item.isSelected) {
                McsContentInfo contentInfo = item.contentInfo;
                if (contentInfo != null) {
                    contentInfoList.add(contentInfo);
                }
            }
        }
        if (contentInfoList.isEmpty()) {
            return;
        }
        // Enqueuing, leaving manage mode and the toast happen only inside the callback passed to
        // checkNetBeforeDown; if that callback does not run, the selection stays.
        DownLoadUtil.checkNetBeforeDown(getContext(), "请检查网络", () -> {
            DownloadEvent.getInstance().startMcsListDownload(contentInfoList);
            exitManaging();
            showToast("已添加至下载列表");
        });
    }

    private void doDelete() {
        if (!mAdapter.hasSelected()) {
            showToast("请先选择音乐");
            return;
        }

        List<McsContentItem> list = mAdapter.getData();
        List<String> idList = new ArrayList<>();
        for (McsContentItem item : list) {
            if (item.isSelected) {
                McsContentInfo contentInfo = item.contentInfo;
                // Tracks without a contentID are skipped; if none remain, manage mode stays on and
                // no delete is sent.
                if (contentInfo != null && !TextUtils.isEmpty(contentInfo.contentID)) {
                    idList.add(item.contentInfo.contentID);
                }
            }
        }
        if (!idList.isEmpty()) {
            // Manage mode ends before the ids go to the activity, which carries out the delete;
            // the list here is not reloaded.
            exitManaging();
            FragmentActivity activity = getActivity();
            if (activity instanceof CloudSdkMoreNewsActivity) {
                ((CloudSdkMoreNewsActivity) activity).deleteFile(idList);
            }
        }
    }

    public void exitManaging() {
        mLayoutDown.setVisibility(View.GONE);
        mLayoutDelete.setVisibility(View.GONE);
        mLayoutManager.setVisibility(View.VISIBLE);
        mAdapter.setManagerMode(false);
        mAdapter.notifyDataSetChanged();
    }

    public boolean isManging() {
        // Manage mode is inferred from the views: the bottom bar is shown and the manage button
        // hidden, the state the manage click sets and exitManaging undoes.
        return mLayoutBottom.getVisibility() == View.VISIBLE && mLayoutManager.getVisibility() != View.VISIBLE;
    }

    /**
     * 页面显示时调用的方法
     */
    public void onPageSelected() {
        // mAdapter is set in onCreateView, so before the view exists this call does nothing.
        if (mAdapter == null) {
            return;
        }
        // Loads only when no tracks are shown and a network is connected.
        if (mAdapter.getItemCount() == 0 && NetworkUtil.isActiveNetworkConnected(CloudSdkApplication.getInstance().getGlobalContext())) {
            refreshData();
        }
    }

    public void refreshData() {
        // There is no mDoing check here, unlike the pull gestures; pull-up is re-enabled because
        // an earlier one-item page may have turned it off.
        mStartId = 0;
        request();
        mPullRefreshLayout.setPullUpEnable(true);
    }
}
