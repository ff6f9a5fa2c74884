/*
 * Base screen for browsing a family cloud's catalogs. Subclasses supply the adapter, and this
 * class loads pages from the family content-list service, keeps loaded rows per path, and keeps
 * the path bar, title and status cover in step. A move to another catalog is served from the cache
 * or through requestDiskList. On the main thread, its success callback updates mCurrentFullPath,
 * the adapter and the cache, and then runs the caller's listener, which moves the path bar. Each
 * finished load sends MSG_REFRESH_FINISH to handleMessage, which stops the pull animation and sets
 * the empty or normal cover.
 */
package com.chinamobile.mcloud.sdk.common.file.filelist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkCallback;
import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudContent;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.FamilyCloud;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.PageInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycontentlist.QueryContentListReq;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycontentlist.QueryContentListRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.common.R;
import com.chinamobile.mcloud.sdk.common.activity.audio.CloudSdkAudioPlayActivity;
import com.chinamobile.mcloud.sdk.common.activity.video.CloudSdkVideoPlayActivity;
import com.chinamobile.mcloud.sdk.common.data.CloudSdkFamilyFileInfoModel;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkFileModuleUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkCommonMultiStatusLayout;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkFamilyFilePathLayout;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkPullRefreshLayout;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * A family-cloud file list: title bar, path bar, a pull-to-refresh list and its status cover. The
 * family service takes a catalog by its full id path (mCurrentFullPath); pages hold 20 items.
 * Opening a catalog loads it and steps the path bar down; back steps up, showing the list kept for
 * that path when there is one. The catalog type (INTENT_CATALOG_TYPE) tells documents from music.
 */
public abstract class CloudSdkCommFamilyFileListActivity extends CloudSdkBaseActivity {

    /**
     * Runs after a load succeeds; callers use it to move the path bar and title only once the new
     * list is showing.
     */
    public interface OnSuccessListener {
        void onSuccess();
    }

    public static final String INTENT_CATALOG_TYPE = "INTENT_CATALOG_TYPE";
    /**
     * Both catalog type values come from Constant and are sent as the request's catalogType.
     */
    public static final int TYPE_CATALOG_DOC = Constant.FAMILY_CATALOG_TYPE_DOC;
    public static final int TYPE_CATALOG_MUSIC = Constant.FAMILY_CATALOG_TYPE_MUSIC;

    /**
     * Rows per page. A page shorter than this means the catalog has no more pages.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Handled in handleMessage. It is sent after every finished load except a failed first-page
     * load.
     */
    protected static final int MSG_REFRESH_FINISH = 1002;

    protected CloudSdkTitleBar mTitleBar;
    protected CloudSdkFamilyFilePathLayout mFilePathLayout;
    protected CloudSdkPullRefreshLayout mPullRefreshLayout;
    protected CloudSdkCommonMultiStatusLayout mMultiStatusLayout;
    protected RecyclerView mFileListRv;

    protected FamilyCloud mFamilyCloud;
    /**
     * Family cloud id from INTENT_FAMILY_CLOUD_ID. It is sent as cloudID with each request and
     * passed on to the document preview.
     */
    protected String mCloudId;
    /**
     * Full id path of the catalog shown.
     */
    protected String mCurrentFullPath;
    /**
     * Stays the document type when the intent has no INTENT_CATALOG_TYPE.
     */
    protected int mCatalogType = TYPE_CATALOG_DOC;
    /**
     * Number of the last page loaded for the current path; pull up asks for mIndex + 1.
     */
    protected int mIndex = 1;
    /**
     * The running load was started by a pull, so the loading cover stays hidden.
     */
    protected boolean mIsUpDownRefresh;
    /**
     * Lists kept per full id path.
     */
    protected Map<String, List<CloudSdkFamilyFileInfoModel>> mCacheCatalogList = new HashMap<>();

    /**
     * A subclass may return another layout, but it must still contain every view id that initView,
     * initTitleBar and initFileListRecyclerView look up.
     */
    public int getLayoutId() {
        return R.layout.activity_cloud_sdk_comm_family_file_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            mCatalogType = intent.getIntExtra(INTENT_CATALOG_TYPE, TYPE_CATALOG_DOC);
            mCloudId = intent.getStringExtra("INTENT_FAMILY_CLOUD_ID");
        }
        setContentView(getLayoutId());
        initView();
    }

    protected void initView() {
        initTitleBar();
        mFilePathLayout = findViewById(R.id.top_path_layout);
        // Tapping a level on the path bar always reloads it from the server without using the
        // cache. The bar is cut back to that level, and the title changed, only after the load
        // succeeds.
        mFilePathLayout.setOnItemClickListener(catalogInfo -> {
            String path = pathOf(catalogInfo);
            requestDiskList(path, true, () -> {
                mFilePathLayout.jumpSpecifiedLevel(catalogInfo);
                mTitleBar.setTitle(catalogInfo.catalogName);
            });
        });
        mPullRefreshLayout = findViewById(R.id.pull_refresh_layout);
        mPullRefreshLayout.setOnRefresh(new CloudSdkPullRefreshLayout.onRefreshListener() {
            @Override
            public void onDownRefresh() {
                // Set before the request so requestDiskList skips the loading cover;
                // requestDiskList clears the flag again.
                mIsUpDownRefresh = true;
                // Dropping the entry first means a failed reload leaves nothing cached for this
                // path; a successful reload stores a fresh list.
                removeCacheData(mCurrentFullPath);
                requestDiskList(mCurrentFullPath, true, null);
            }

            @Override
            public void onUpRefresh() {
                mIsUpDownRefresh = true;
                // Loads the next page; the success callback appends it and counts mIndex up.
                requestDiskList(mCurrentFullPath, false, null);
            }
        });
        mMultiStatusLayout = findViewById(R.id.multi_status_layout);
        // The retry button on the error cover reloads the current path's first page, showing the
        // loading cover.
        mMultiStatusLayout.setRefreshBtnClickListener(v -> requestDiskList(mCurrentFullPath));
        initFileListRecyclerView();
    }

    protected void initTitleBar() {
        mTitleBar = findViewById(R.id.titleBar);
        mTitleBar.setBackClickListener(v -> onBackPressed());
    }

    protected void initFileListRecyclerView() {
        // initFileListAdapter must create the adapter that getFileListAdapter returns, because the
        // next lines set that adapter on the list and give it the click listener.
        initFileListAdapter();
        mFileListRv = findViewById(R.id.recyclerview_file_list);
        mFileListRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mFileListRv.setAdapter(getFileListAdapter());
        getFileListAdapter().setOnItemClickListener((view, position) -> {
            CloudSdkFamilyFileInfoModel model = getAdapterItem(position);
            // A null row is ignored.
            if (model == null) {
                return;
            }
            // The catalog part is checked first, so a row carrying both parts opens as a catalog.
            if (model.getCatalogInfo() != null) {
                onCatalogClick(model.getCatalogInfo());
            } else if (model.getContentInfo() != null) {
                onContentClick(model.getContentInfo());
            }
        });
    }

    protected abstract void initFileListAdapter();

    protected abstract RecyclerBaseAdapter<CloudSdkFamilyFileInfoModel, ?> getFileListAdapter();

    public CloudSdkFamilyFileInfoModel getAdapterItem(int position) {
        return getFileListAdapter().getItem(position);
    }

    /**
     * Full id path of a catalog on the path bar (the root's own id is its path).
     */
    private String pathOf(CloudCatalogInfo info) {
        StringBuilder builder = new StringBuilder();
        // Joins the ids of the bar's levels from the root down to info, adding '/' unless the text
        // built so far is empty or already ends in one. For example, levels r, a, b with info = a
        // give "r/a". The levels are compared by identity, so info must be the very object the bar
        // holds; otherwise every level is joined.
        for (CloudCatalogInfo level : mFilePathLayout.getPathList()) {
            if (builder.length() > 0 && builder.charAt(builder.length() - 1) != '/') {
                builder.append('/');
            }
            // A null id is joined as nothing.
            builder.append(level.catalogID == null ? "" : level.catalogID);
            if (level == info) {
                break;
            }
        }
        return builder.toString();
    }

    /**
     * Appends a child id to a parent path with a single '/'. ("r", "x") and ("r/", "x") both give
     * "r/x", and a null or empty parent gives "x".
     */
    private static String childPath(String parent, String id) {
        if (parent == null || parent.length() == 0) {
            return id;
        }
        return parent.endsWith("/") ? parent + id : parent + "/" + id;
    }

    protected void removeCacheData(String path) {
        if (path != null) {
            mCacheCatalogList.remove(path);
        }
    }

    protected void onCatalogClick(CloudCatalogInfo info) {
        // A cached child list is shown at once. Otherwise the bar and title move only after the
        // load succeeds, so a failed load leaves them on the parent.
        String path = childPath(mCurrentFullPath, info.catalogID);
        List<CloudSdkFamilyFileInfoModel> cached = mCacheCatalogList.get(path);
        if (cached != null) {
            mFilePathLayout.addLevel(info);
            mTitleBar.setTitle(info.catalogName);
            showList(path, cached);
            return;
        }
        requestDiskList(path, true, () -> {
            mFilePathLayout.addLevel(info);
            mTitleBar.setTitle(info.catalogName);
        });
    }

    /**
     * Opens a content by its type: audio and video in the players, others in the preview.
     */
    protected void onContentClick(CloudContent content) {
        McsContentInfo info = CloudSdkFileModuleUtil.convertCloudContent(content);
        if (info == null) {
            return;
        }
        if (info.contentType == Constant.TYPE_CONTENT_AUDIO) {
            startActivity(CloudSdkAudioPlayActivity.getIntent(this, info));
        } else if (info.contentType == Constant.TYPE_CONTENT_VIDEO) {
            startActivity(CloudSdkVideoPlayActivity.getIntent(this, info));
        } else {
            Intent intent = new Intent(this, com.chinamobile.mcloud.community.activity.CloudSdkDocumentPreviewActivity.class);
            intent.putExtra("INTENT_CONTENT_CLASS", info);
            intent.putExtra("INTENT_CLOUD_TYPE", 2);
            intent.putExtra("INTENT_FAMILY_CLOUD_ID", mCloudId);
            intent.putExtra("INTENT_FULL_ID_PATH", mCurrentFullPath);
            startActivity(intent);
        }
    }

    private void showList(String path, List<CloudSdkFamilyFileInfoModel> list) {
        mCurrentFullPath = path;
        // Restores the page counter from the cached size, rounding up and never going below 1. For
        // example, 45 rows give (45 + 19) / 20 = 3, and 0 rows give 1.
        mIndex = Math.max(1, (list.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        // A copy is passed, so the adapter is not handed the cache entry's own list object.
        getFileListAdapter().setData(new ArrayList<>(list));
        mMultiStatusLayout.setStatus(list.isEmpty()
                ? CloudSdkCommonMultiStatusLayout.Status.EMPTY : CloudSdkCommonMultiStatusLayout.Status.NONE);
        // Pull up is enabled whatever the cached size. If nothing more exists, the next page comes
        // back short and turns it off.
        mPullRefreshLayout.setPullUpEnable(true);
    }

    @Override
    public void onBackPressed() {
        // When backLevel returns false, or the bar is not yet set up, back leaves the screen as
        // usual.
        if (mFilePathLayout == null || !mFilePathLayout.backLevel()) {
            super.onBackPressed();
            return;
        }
        // The bar has already stepped up, so its current level is the parent to show.
        CloudCatalogInfo current = mFilePathLayout.getCurrentLevel();
        mTitleBar.setTitle(current.catalogName);
        String path = pathOf(current);
        // A cached parent list is shown at once; otherwise the parent is loaded with the loading
        // cover.
        List<CloudSdkFamilyFileInfoModel> cached = mCacheCatalogList.get(path);
        if (cached != null) {
            showList(path, cached);
        } else {
            requestDiskList(path);
        }
    }

    protected void requestDiskList(String path) {
        requestDiskList(path, true, null);
    }

    /**
     * Loads the first page (isRefresh) or the next page of the catalog at the full id path; the
     * listener runs on the main thread after a successful load.
     */
    protected void requestDiskList(final String path, final boolean isRefresh, @Nullable final OnSuccessListener listener) {
        // The loading cover appears only for first-page loads not started by a pull. The flag is
        // then cleared so the next load decides afresh.
        if (isRefresh && !mIsUpDownRefresh) {
            mMultiStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.LOADING);
        }
        mIsUpDownRefresh = false;
        UserInfo user = CloudSdkAccountManager.getUserInfo();
        QueryContentListReq req = new QueryContentListReq();
        CommonAccountInfo account = new CommonAccountInfo();
        account.account = user.getAccount();
        account.accountType = "1";
        req.commonAccountInfo = account;
        req.catalogType = mCatalogType;
        req.path = path;
        req.cloudID = mCloudId;
        req.sortDirection = 1;
        req.contentSortType = 0;
        // Asks for page 1 on refresh, otherwise the page after mIndex. For example, mIndex 2 asks
        // for page 3 of 20 items.
        req.pageInfo = new PageInfo(PAGE_SIZE, isRefresh ? 1 : mIndex + 1);
        if (isRefresh) {
            // A first-page load turns pull up back on, in case an earlier short page turned it
            // off.
            mPullRefreshLayout.setPullUpEnable(true);
        }
        Map<String, String> headers = NetworkUtil.constructXMLHeaderWithID(user.getAccount(), user.getToken());
        CloudSdkBaseNetWork.getInstance().requestJson("", CloudSdkBaseUrlConfig.BASE_URL_PSBO + "/andAlbum/openApi/queryContentListV2",
                JsonUtil.object2JsonString(req), headers, new CloudSdkCallback<QueryContentListRsp>() {
                    @Override
                    public void onSuccess(QueryContentListRsp rsp, String msg, Response response) {
                        // Catalog rows come before content rows, each kept in the order the server
                        // returned them.
                        final List<CloudSdkFamilyFileInfoModel> list = new ArrayList<>();
                        if (rsp != null && rsp.cloudCatalogList != null) {
                            for (CloudCatalogInfo catalog : rsp.cloudCatalogList) {
                                CloudSdkFamilyFileInfoModel model = new CloudSdkFamilyFileInfoModel();
                                model.setCatalogInfo(catalog);
                                list.add(model);
                            }
                        }
                        if (rsp != null && rsp.cloudContentList != null) {
                            for (CloudContent content : rsp.cloudContentList) {
                                CloudSdkFamilyFileInfoModel model = new CloudSdkFamilyFileInfoModel();
                                model.setContentInfo(content);
                                list.add(model);
                            }
                        }
                        // The path in the response, when present, becomes the new current path and
                        // the cache key; otherwise the requested path is used.
                        final String fullPath = rsp != null && rsp.path != null ? rsp.path : path;
                        runOnUiThread(() -> {
                            // A next-page result that arrives after the user has moved to another
                            // path is dropped; it only ends the pull through MSG_REFRESH_FINISH.
                            // First-page results are always applied.
                            if (!isRefresh && !TextUtils.equals(path, mCurrentFullPath)) {
                                mHandler.sendEmptyMessage(MSG_REFRESH_FINISH);
                                return;
                            }
                            mCurrentFullPath = fullPath;
                            if (isRefresh) {
                                // A first page resets the counter and replaces both the adapter
                                // data and the cache entry, the cache receiving a copy.
                                mIndex = 1;
                                getFileListAdapter().setData(list);
                                mCacheCatalogList.put(fullPath, new ArrayList<>(list));
                            } else {
                                // A next page is appended to the adapter and also to the cache
                                // entry for the path, if one exists.
                                getFileListAdapter().addData(list);
                                mIndex++;
                                List<CloudSdkFamilyFileInfoModel> cached = mCacheCatalogList.get(fullPath);
                                if (cached != null) {
                                    cached.addAll(list);
                                }
                            }
                            getFileListAdapter().notifyDataSetChanged();
                            // A short page means there is nothing more to load, so pull up is
                            // turned off.
                            if (list.size() < PAGE_SIZE) {
                                mPullRefreshLayout.setPullUpEnable(false);
                            }
                            // Sent before the listener runs; handleMessage then sets the cover
                            // from the adapter's item count.
                            mHandler.sendEmptyMessage(MSG_REFRESH_FINISH);
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        });
                    }

                    @Override
                    public void onError(String errorCode, @Nullable String errorMsg, @Nullable Response response) {
                        runOnUiThread(() -> {
                            mPullRefreshLayout.stopRefresh(0);
                            // A failed first page shows the retry cover. A failed next page keeps
                            // the rows and leaves mIndex unchanged, so the next pull asks for the
                            // same page again.
                            if (isRefresh) {
                                mMultiStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.REFRESH);
                            } else {
                                mHandler.sendEmptyMessage(MSG_REFRESH_FINISH);
                            }
                        });
                    }
                });
    }

    @Override
    protected void handleMessage(Message msg) {
        if (msg.what == MSG_REFRESH_FINISH) {
            mPullRefreshLayout.stopRefresh(0);
            // Shows EMPTY when the adapter holds no rows; otherwise the cover is hidden.
            mMultiStatusLayout.setStatus(getFileListAdapter().getItemCount() == 0
                    ? CloudSdkCommonMultiStatusLayout.Status.EMPTY : CloudSdkCommonMultiStatusLayout.Status.NONE);
        }
    }
}
