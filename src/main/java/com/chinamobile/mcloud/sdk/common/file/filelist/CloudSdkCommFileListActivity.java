/*
 * Runs the shared screen for moving through cloud catalogs, and keeps the path bar, title, list
 * and status cover in step with the catalog shown. A tap on a catalog row, a tap on a path-bar
 * item or a back press either shows the list kept in mCacheData for that catalog or asks the
 * subclass to load it. On a successful load, the OnSuccessListener moves the path bar and title.
 * mIndex and the cache are shared with the subclass, which reads mIndex to pick the next page and
 * fills the cache with putCacheData as pages arrive. Content rows are handed to onContentClick,
 * which subclasses may replace.
 */
package com.chinamobile.mcloud.sdk.common.file.filelist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.common.R;
import com.chinamobile.mcloud.sdk.common.activity.audio.CloudSdkAudioPlayActivity;
import com.chinamobile.mcloud.sdk.common.activity.video.CloudSdkVideoPlayActivity;
import com.chinamobile.mcloud.sdk.common.data.CloudSdkFileInfoModel;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkCommonMultiStatusLayout;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkFilePathLayout;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkPullRefreshLayout;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A personal-cloud file list: title bar, path bar, a pull-to-refresh list and its status cover.
 * Opening a catalog loads it and steps the path bar down; back steps up again, showing the list
 * kept for that catalog when there is one. A subclass supplies the adapter and the loading
 * (requestDiskList) and sends MSG_REFRESH_FINISH when a load ends.
 */
public abstract class CloudSdkCommFileListActivity extends CloudSdkBaseActivity {

    /**
     * Passed to requestDiskList. Here it moves the path bar and title only after the new catalog's
     * rows have arrived, so a failed load leaves the user at the old level.
     */
    public interface OnSuccessListener {
        void onSuccess();
    }

    /**
     * A load ended: the refresh stops and the status cover follows the list (empty or not).
     */
    protected static final int MSG_REFRESH_FINISH = 1002;

    /**
     * All five views are looked up in initView from the layout of getLayoutId, so a layout given
     * by a subclass must hold views with the same ids.
     */
    protected CloudSdkTitleBar mTitleBar;
    protected CloudSdkFilePathLayout mFilePathLayout;
    protected CloudSdkPullRefreshLayout mPullRefreshLayout;
    protected CloudSdkCommonMultiStatusLayout mMultiStatusLayout;
    protected RecyclerView mFileListRv;
    /**
     * Pages of 20 loaded so far in the catalog shown.
     */
    protected int mIndex = 1;
    /**
     * The running load was started by a pull, so the loading cover stays hidden.
     */
    protected boolean isUpDownRefresh;

    /**
     * The phone album, phone video and app collection catalogs, listed first at the top level.
     */
    protected CloudSdkFileInfoModel<McsCatalogInfo, McsContentInfo> mSysPhotoInfoModel;
    protected CloudSdkFileInfoModel<McsCatalogInfo, McsContentInfo> mSysVideoInfoModel;
    protected CloudSdkFileInfoModel<McsCatalogInfo, McsContentInfo> mSysAppCollectionInfoModel;

    /**
     * Kept lists by catalog id, so going back to a catalog shows its rows without a request. A
     * pull-down refresh drops the entry of the current catalog.
     */
    private final Map<String, CacheData> mCacheData = new HashMap<>();

    /**
     * index is the last page loaded for the catalog, and list holds the rows of every page kept
     * for it so far.
     */
    private static class CacheData {
        final int index;
        final List<CloudSdkFileInfoModel> list;

        CacheData(int index, List<CloudSdkFileInfoModel> list) {
            this.index = index;
            this.list = list;
        }
    }

    /**
     * Set as content in onCreate; the multiple-choice screen returns its own layout here.
     */
    public int getLayoutId() {
        return R.layout.activity_cloud_sdk_comm_file_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initView, which finds every view in it.
        setContentView(getLayoutId());
        initView();
    }

    protected void initView() {
        initTitleBar();
        mFilePathLayout = findViewById(R.id.top_path_layout);
        // A path-bar tap always reloads page one of that catalog without looking at the cache.
        // Only on success does the bar jump to that level and the title change.
        mFilePathLayout.setOnItemClickListener(catalogInfo ->
                requestDiskList(catalogInfo.catalogID, true, () -> jumpToCatalog(catalogInfo)));
        mPullRefreshLayout = findViewById(R.id.pull_refresh_layout);
        mPullRefreshLayout.setOnRefresh(new CloudSdkPullRefreshLayout.onRefreshListener() {
            @Override
            public void onDownRefresh() {
                isUpDownRefresh = true;
                // The kept list goes first, so a later back press to this catalog shows the fresh
                // rows and not the old pages.
                removeCacheData(mFilePathLayout.getCurrentCategoryId());
                requestDiskList(mFilePathLayout.getCurrentCategoryId(), true, null);
            }

            @Override
            public void onUpRefresh() {
                isUpDownRefresh = true;
                // Asks for the page after the ones already shown (isRefresh false); the subclass
                // appends it to the list.
                requestDiskList(mFilePathLayout.getCurrentCategoryId(), false, null);
            }
        });
        mMultiStatusLayout = findViewById(R.id.multi_status_layout);
        // The cover's retry button reloads page one of the catalog shown.
        mMultiStatusLayout.setRefreshBtnClickListener(v -> requestDiskList(mFilePathLayout.getCurrentCategoryId()));
        initFileListRecyclerView();
    }

    protected void initTitleBar() {
        mTitleBar = findViewById(R.id.titleBar);
        mTitleBar.setBackClickListener(v -> onBackPressed());
    }

    protected void initFileListRecyclerView() {
        initFileListAdapter();
        mFileListRv = findViewById(R.id.recyclerview_file_list);
        mFileListRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mFileListRv.setAdapter(getFileListAdapter());
        // A row with catalog info opens the catalog, and catalog wins if both infos are set. A row
        // with only content info opens the content. A row with neither, or a position with no
        // item, does nothing.
        getFileListAdapter().setOnItemClickListener((view, position) -> {
            CloudSdkFileInfoModel model = getFileListAdapter().getItem(position);
            if (model == null) {
                return;
            }
            if (model.getCatalogInfo() != null) {
                onCatalogClick(model.getCatalogInfo());
            } else if (model.getContentInfo() != null) {
                onContentClick(position, model.getContentInfo());
            }
        });
    }

    protected abstract void initFileListAdapter();

    protected abstract RecyclerBaseAdapter<CloudSdkFileInfoModel, ?> getFileListAdapter();

    /**
     * Short form: page one and no success action.
     */
    protected void requestDiskList(String catalogId) {
        requestDiskList(catalogId, true, null);
    }

    /**
     * Loads a page of the catalog: the first (isRefresh) or the next one; listener runs on the main
     * thread after a successful load.
     */
    protected abstract void requestDiskList(String catalogId, boolean isRefresh, OnSuccessListener onSuccessListener);

    /**
     * Builds the three system catalogs of the top level.
     */
    protected void initSystemCatalog() {
        // The same three model objects are reused, and they head the list each time the root's
        // first page is built.
        mSysPhotoInfoModel = systemCatalog(CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_PHOTO, "手机相册");
        mSysVideoInfoModel = systemCatalog(CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_VIDEO, "手机视频");
        mSysAppCollectionInfoModel = systemCatalog(CloudSdkBaseUrlConfig.MCS_FILE_APP_COLLECTION, "应用收藏");
    }

    private static CloudSdkFileInfoModel<McsCatalogInfo, McsContentInfo> systemCatalog(String id, String name) {
        McsCatalogInfo info = new McsCatalogInfo();
        info.catalogID = id;
        info.catalogName = name;
        CloudSdkFileInfoModel<McsCatalogInfo, McsContentInfo> model = new CloudSdkFileInfoModel<>();
        model.setCatalogInfo(info);
        return model;
    }

    /**
     * Keeps the loaded list of a catalog for going back to it.
     */
    protected void putCacheData(String catalogId, int index, List<CloudSdkFileInfoModel> list) {
        // Page one (index 1) starts the kept list over. A later page appends to what is kept.
        // Example: pages 1 and 2 of 20 rows each keep 40 rows with index 2, and a new page 1 then
        // keeps 20 rows with index 1. A later page with nothing kept keeps only that page.
        CacheData old = mCacheData.get(catalogId);
        // A new list is built each time, so the stored list is never the caller's list object.
        List<CloudSdkFileInfoModel> all = new ArrayList<>();
        if (old != null && index > 1) {
            all.addAll(old.list);
        }
        all.addAll(list);
        mCacheData.put(catalogId, new CacheData(index, all));
    }

    protected void removeCacheData(String catalogId) {
        mCacheData.remove(catalogId);
    }

    /**
     * Shows the kept list of the catalog; false when none is kept.
     */
    private boolean showCacheData(String catalogId) {
        CacheData data = mCacheData.get(catalogId);
        if (data == null) {
            return false;
        }
        mIndex = data.index;
        // The adapter gets a copy, so the kept list is not the same list object the adapter holds.
        getFileListAdapter().setData(new ArrayList<>(data.list));
        mMultiStatusLayout.setStatus(data.list.isEmpty()
                ? CloudSdkCommonMultiStatusLayout.Status.EMPTY : CloudSdkCommonMultiStatusLayout.Status.NONE);
        // Pull-up is turned on again so that more pages can follow from the restored mIndex.
        mPullRefreshLayout.setPullUpEnable(true);
        return true;
    }

    private void jumpToCatalog(McsCatalogInfo info) {
        // Moves the path bar to the chosen level. The title follows only when a title bar exists.
        mFilePathLayout.jumpSpecifiedLevel(info);
        if (mTitleBar != null) {
            mTitleBar.setTitle(info.catalogName);
        }
    }

    protected void onCatalogClick(McsCatalogInfo info) {
        // With a kept list, the level changes at once and no request is made. Otherwise the path
        // and title change only in the success listener, so a failed load keeps the old level.
        if (showCacheData(info.catalogID)) {
            mFilePathLayout.addLevel(info);
            mTitleBar.setTitle(info.catalogName);
            return;
        }
        requestDiskList(info.catalogID, true, () -> {
            mFilePathLayout.addLevel(info);
            mTitleBar.setTitle(info.catalogName);
        });
    }

    /**
     * Opens a content by its type: audio and video in the players, others in the preview.
     */
    protected void onContentClick(int position, McsContentInfo info) {
        if (info.contentType == Constant.TYPE_CONTENT_AUDIO) {
            startActivity(CloudSdkAudioPlayActivity.getIntent(this, info));
        } else if (info.contentType == Constant.TYPE_CONTENT_VIDEO) {
            startActivity(CloudSdkVideoPlayActivity.getIntent(this, info));
        } else {
            // Any other content type goes to the document preview screen, which gets the content
            // in the extra INTENT_CONTENT_CLASS.
            Intent intent = new Intent(this, com.chinamobile.mcloud.community.activity.CloudSdkDocumentPreviewActivity.class);
            intent.putExtra("INTENT_CONTENT_CLASS", info);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // With no path bar, or when backLevel reports no step up, back closes the screen as usual.
        if (mFilePathLayout == null || !mFilePathLayout.backLevel()) {
            super.onBackPressed();
            return;
        }
        // After the step up, the new current level's kept list is shown. If none is kept, page one
        // is loaded.
        McsCatalogInfo current = mFilePathLayout.getCurrentLevel();
        mTitleBar.setTitle(current.catalogName);
        if (!showCacheData(current.catalogID)) {
            requestDiskList(current.catalogID);
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        if (msg.what == MSG_REFRESH_FINISH) {
            // The pull animation stops first. The cover then follows the adapter's row count, so a
            // failed load over a filled list keeps the rows visible, and a load that leaves the
            // list empty shows EMPTY.
            mPullRefreshLayout.stopRefresh(0);
            mMultiStatusLayout.setStatus(getFileListAdapter().getItemCount() == 0
                    ? CloudSdkCommonMultiStatusLayout.Status.EMPTY : CloudSdkCommonMultiStatusLayout.Status.NONE);
        }
    }
}
