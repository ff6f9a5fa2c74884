/*
 * Shows the current family cloud's root file list in a pull-to-refresh RecyclerView, and on every
 * refresh puts a fixed family-music row first. requestData and requestDiskList post a
 * queryContentListV2 JSON request. On success they wrap each returned catalog and file in a
 * CloudSdkFamilyFileInfoModel row and apply the rows to FileTabAdapter through mHandler; after a
 * refresh, requestMusicUpdate copies the music catalog's last update time into row 0. The fields
 * mIndex, mCloudId and mFullIdPath hold the paging and location state that the click handlers pass
 * on when they open list, player, preview or zoom screens. EventBus subscriptions, registered in
 * onCreateView, reload the root when other screens report changes.
 */
package com.chinamobile.mcloud.sdk.family.fragment;

import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseFragment;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkCallback;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.data.ResponseResultInterface;
import com.chinamobile.mcloud.sdk.base.data.ZoomActivityData;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudContent;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.FamilyCloud;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.PageInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.getCatalogInfos.GetCatalogInfosReq;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.getCatalogInfos.GetCatalogInfosRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycontentlist.QueryContentListReq;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycontentlist.QueryContentListRsp;
import com.chinamobile.mcloud.sdk.base.data.qryResentChange.McsTypeChangeInfo;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.CloudCacheMemoryUtil;
import com.chinamobile.mcloud.sdk.base.util.DoubleClickUtil;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.activity.audio.CloudSdkAudioPlayActivity;
import com.chinamobile.mcloud.sdk.common.activity.video.CloudSdkVideoPlayActivity;
import com.chinamobile.mcloud.sdk.common.data.CloudSdkFamilyFileInfoModel;
import com.chinamobile.mcloud.sdk.common.data.FamilyFileSelectedContentParam;
import com.chinamobile.mcloud.sdk.common.data.ImageContentList;
import com.chinamobile.mcloud.sdk.common.event.CreateFamilyCatalogExtEvent;
import com.chinamobile.mcloud.sdk.common.event.ImportUploadEvent;
import com.chinamobile.mcloud.sdk.common.event.RefreshFamilyFileTabEvent;
import com.chinamobile.mcloud.sdk.common.event.RemoveFromFamilyEvent;
import com.chinamobile.mcloud.sdk.common.file.filelist.CloudSdkCommFamilyFileListActivity;
import com.chinamobile.mcloud.sdk.common.file.filelist.CloudSdkCommFileListActivity;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkFileModuleUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkCommonMultiStatusLayout;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkFamilyFilePathLayout;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkPullRefreshLayout;
import com.chinamobile.mcloud.sdk.family.R;
import com.chinamobile.mcloud.sdk.family.activity.CloudSdkFamilyFileListActivity;
import com.chinamobile.mcloud.sdk.family.util.FamilyCommonUtil;
import com.chinamobile.mcloud.sdk.trans.UpdateNotifyEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

public class FileTabFragment extends CloudSdkBaseFragment {
    private CloudSdkCommonMultiStatusLayout mMultiStatusLayout;

    private CloudSdkFamilyFilePathLayout mFilePathLayout;
    private CloudSdkPullRefreshLayout mPullRefreshLayout;
    private RecyclerView mFileListRv;
    private FileTabAdapter mFileTabAdapter;

    private FamilyCloud mFamilyCloud;
    /**
     * Number of the last page loaded. A refresh resets it to 1 and each appended page adds one, so
     * a pull-up asks for mIndex + 1. It is also handed to the selection screen.
     */
    private int mIndex = 1;
    /**
     * Id path of the listed catalog with a trailing "/", taken from each successful list reply.
     * Child catalog IDs are appended to it to build the path passed to child screens. It is null
     * until the first success.
     */
    private String mFullIdPath;
    private String mCloudId;
    /**
     * Built once and reused on every refresh, so the music row at index 0 is the same object each
     * time and keeps any last update time already written into it.
     */
    private CloudSdkFamilyFileInfoModel mDefaultMusicInfoModel;

    /**
     * Handled in handleMessage: stops the refresh animation and picks the empty or normal status
     * from the adapter's current row count.
     */
    private final int MSG_REFRESH_EMPTY = 1002;

    /**
     * Minimum interval in milliseconds passed to DoubleClickUtil.isFastClick. Taps arriving sooner
     * than this after the previous one are ignored.
     */
    private static final long DOUBLE_CLICK_TIME = 300L;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_tab, container, false);
        initView(view);
        mFilePathLayout.setRootCatalogId("");
        // onDestroy is the only place that unregisters. The check stops a second registration when
        // the view is recreated while this fragment instance is still alive.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the conditional registration in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateNotifyEvent(UpdateNotifyEvent event) {
        int msgType = event.msgType;
    }

    // 监听：创建文件夹后刷新列表，并进入新文件夹
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCreateFamilyCatalogExtEvent(CreateFamilyCatalogExtEvent event) {
        // Events without a new catalog are ignored; no reload and no navigation happen.
        if (event.newCatalogInfo != null) {
            // 刷新当前列表
            requestData();
            // The reload above runs asynchronously, so the new folder opens at once. Its id path
            // is built from the current mFullIdPath, e.g. "root/" plus "abc" gives "root/abc".
            Intent intent = new Intent(getContext(), CloudSdkFamilyFileListActivity.class);
            intent.putExtra("INTENT_PARAM_CLASS", event.newCatalogInfo);
            intent.putExtra("INTENT_FULL_ID_PATH", mFullIdPath + event.newCatalogInfo.catalogID);
            startActivity(intent);
        }
    }

    private void initView(View view) {
        mMultiStatusLayout = view.findViewById(R.id.multi_status_layout);
        mMultiStatusLayout.setEmptyText(getString(R.string.no_content_yet));
        // The retry button reruns the full requestData, which shows the loading status again
        // before reloading page 1.
        mMultiStatusLayout.setRefreshBtnClickListener(v -> requestData());
        mFilePathLayout = view.findViewById(R.id.top_path_layout);
        // Loads page 1 of the tapped path level. Only the success callback moves the path bar to
        // that level, so a failed load leaves the path unchanged. Taps within DOUBLE_CLICK_TIME
        // are dropped.
        mFilePathLayout.setOnItemClickListener(catalogInfo -> {
            if (!DoubleClickUtil.isFastClick(DOUBLE_CLICK_TIME)) {
                requestDiskList(catalogInfo.catalogID, true, () -> mFilePathLayout.jumpSpecifiedLevel(catalogInfo));
            }
        });

        mPullRefreshLayout = view.findViewById(R.id.pull_refresh_layout);
        // The same listener serves both directions: pulling down reloads page 1 and pulling up
        // appends the next page.
        mPullRefreshLayout.setOnRefresh(onRefreshListener);

        initFileListRecyclerView(view);

    }

    protected void initFileListRecyclerView(View view) {
        mFileListRv = view.findViewById(R.id.recyclerview_file_list);

        mFileTabAdapter = new FileTabAdapter(getActivity());
        mFileListRv.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        mFileListRv.setAdapter(mFileTabAdapter);

        mFileTabAdapter.setOnItemClickListener(new FileTabAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                FileTabFragment.this.onItemClick(view, position);
            }
        });
        // The music row has its own callback, which opens the music catalog screen instead of
        // going through onItemClick.
        mFileTabAdapter.setOnItemMusicClickListener((position, model) -> onMusicItemClick());
        // A long press opens the same selection screen as the operation button, but without the
        // fast-click guard. Returning false leaves the long-click event unconsumed.
        mFileTabAdapter.setOnItemLongClickListener((view1, position) -> {
            FileTabFragment.this.onItemOperationClick(position, mFileTabAdapter.getItem(position));
            return false;
        });
        mFileTabAdapter.setOnItemOperationClickListener(new FileTabAdapter.OnItemOperationClickListener() {
            @Override
            public void onItemOperationClick(int position, CloudSdkFamilyFileInfoModel model) {
                if (!DoubleClickUtil.isFastClick(DOUBLE_CLICK_TIME)) {
                    FileTabFragment.this.onItemOperationClick(position, model);
                }
            }
        });
    }

    /**
     * Hands the current rows to the selection screen through CloudCacheMemoryUtil under a fixed
     * key, not through the intent. The intent carries only the root catalog info and the id path.
     */
    protected void onItemOperationClick(int position, CloudSdkFamilyFileInfoModel model) {
        FamilyFileSelectedContentParam param = new FamilyFileSelectedContentParam();
        // Works on a deep copy so the selection screen can change its list without touching the
        // adapter's rows. A null or empty result opens nothing.
        List<CloudSdkFamilyFileInfoModel> list = SystemUtil.deepCopy(mFileTabAdapter.getData());
        if (list == null || list.size() == 0) {
            return;
        }
        // Drops the first row, which after a refresh is the fixed music row. selectedPosition
        // still carries the adapter position it was given.
        list.remove(0);
        param.dataList = list;
        param.index = mIndex;
        param.selectedPosition = position;
        param.currentFullPath = mFullIdPath;
        param.isCancelFinish = true;
        CloudCacheMemoryUtil.put("CACHE_FAMILY_SELECTED_CONTENT", param);
        Intent intent = new Intent(getContext(), CloudSdkFamilyFileListActivity.class);
        intent.putExtra("INTENT_PARAM_CLASS", this.mFilePathLayout.rootCatalogInfo);
        intent.putExtra("INTENT_FULL_ID_PATH", mFullIdPath);
        startActivity(intent);
    }

    /**
     * Opens the music catalog with the same fixed ID and name used for the default music row, plus
     * the music catalog-type extra.
     */
    protected void onMusicItemClick() {
        Intent intent = new Intent(getContext(), CloudSdkFamilyFileListActivity.class);
        CloudCatalogInfo info = new CloudCatalogInfo();
        info.catalogName = "家庭音乐";
        info.catalogID = "FAMILY_FILE_CATALOG_MUSIC";
        intent.putExtra("INTENT_PARAM_CLASS", info);
        intent.putExtra(CloudSdkCommFamilyFileListActivity.INTENT_CATALOG_TYPE, CloudSdkCommFamilyFileListActivity.TYPE_CATALOG_MUSIC);
        startActivity(intent);
    }

    protected void onItemClick(View view, int position) {
        // Null rows are ignored. A row with catalog info is treated as a folder even if it also
        // has content info; only rows without a catalog reach the file handler.
        CloudSdkFamilyFileInfoModel infoList = mFileTabAdapter.getItem(position);
        if (infoList == null) {
            return;
        }

        if (infoList.getCatalogInfo() != null) {
            onItemCatalogClick(view, position, infoList.getCatalogInfo());
        } else if (infoList.getContentInfo() != null) {
            onItemFileClick(view, position, infoList.getContentInfo());
        }
    }

    protected void onItemFileClick(View view, int position, CloudContent content) {
        didSelectFileWithFileNode(position, content);
    }

    /**
     * Opens a child list screen for the folder and gives it this list's id path with the folder ID
     * appended.
     */
    protected void onItemCatalogClick(View view, int position, CloudCatalogInfo info) {
        Intent intent = new Intent(getContext(), CloudSdkFamilyFileListActivity.class);
        intent.putExtra("INTENT_PARAM_CLASS", info);
        intent.putExtra("INTENT_FULL_ID_PATH", mFullIdPath + info.catalogID);
        startActivity(intent);
    }

    /**
     * Pulling down re-enables pull-up and reloads page 1 of the root catalog. Pulling up asks for
     * the next page of the catalog given by the path layout's current ID parameter.
     */
    private CloudSdkPullRefreshLayout.onRefreshListener onRefreshListener = new CloudSdkPullRefreshLayout.onRefreshListener() {
        @Override
        public void onDownRefresh() {
            mPullRefreshLayout.setPullUpEnable(true);
            requestDiskList(mFilePathLayout.rootCatalogInfo.catalogID, true, null);
        }

        @Override
        public void onUpRefresh() {
            requestDiskList(mFilePathLayout.getFamilyFilePathIdParam(), false, null);
        }
    };

    @Override
    protected void onLazyLoadData() {
        super.onLazyLoadData();
        // 加载列表
        requestData();
    }

    public void requestData() {
        requestData(true);
    }

    public void requestData(boolean isShowLoading) {
        // Resolves the family cloud lazily and only once it is found. If the util returns null,
        // mCloudId keeps its old value and the next call tries again.
        if (mFamilyCloud == null) {
            mFamilyCloud = FamilyCommonUtil.getFamilyCloud();
            if (mFamilyCloud != null) {
                mCloudId = mFamilyCloud.cloudID;
            }
        }

        if (isShowLoading) {
            mMultiStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.LOADING);
        }
        requestDiskList(mFilePathLayout.rootCatalogInfo.catalogID);
    }

    protected void requestDiskList(String catalog) {
        requestDiskList(catalog, true, null);
    }

    /**
     * Fetches one page of 20 entries. A refresh asks for page 1 and re-enables pull-up; a
     * load-more asks for page mIndex + 1, e.g. page 3 after two pages have loaded.
     * onSuccessListener runs on mHandler after a successful reply and is never called on error.
     */
    protected void requestDiskList(String catalog, final boolean isRefresh, final CloudSdkCommFileListActivity.OnSuccessListener onSuccessListener) {
        QueryContentListReq req = new QueryContentListReq();
        UserInfo user = CloudSdkAccountManager.getUserInfo();

        CommonAccountInfo info = new CommonAccountInfo();
        info.account = user.getAccount();
        info.accountType = "1";
        req.commonAccountInfo = info;
        req.catalogType = 3;
        req.path = catalog;
        req.cloudID = mCloudId;
        req.sortDirection = 1;
        req.contentSortType = 0;

        // mIndex itself changes only in the success post, so a failed load-more leaves it
        // unchanged and the next pull-up asks for the same page again.
        if (isRefresh) {
            req.pageInfo = new PageInfo(20, 1);
            mPullRefreshLayout.setPullUpEnable(true);
        } else {
            req.pageInfo = new PageInfo(20, mIndex + 1);
        }

        Map<String, String> header = FamilyCommonUtil.getPostHeaders();
        String json = JsonUtil.object2JsonString(req);
        CloudSdkBaseNetWork.getInstance().requestJson("", CloudSdkBaseUrlConfig.BASE_URL_PSBO + "/andAlbum/openApi/queryContentListV2", json, header, new CloudSdkCallback<QueryContentListRsp>() {
            @Override
            public void onError(String code, @Nullable String msg, @Nullable Response rspPost) {
                // A failed refresh switches to the retry status. A failed load-more only sends
                // MSG_REFRESH_EMPTY, so the pages already shown stay visible with the status
                // recomputed from them.
                if (isRefresh) {
                    mMultiStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.REFRESH);
                } else {
                    mHandler.sendEmptyMessage(MSG_REFRESH_EMPTY);
                }
                mPullRefreshLayout.stopRefresh(100);
                // These two codes post RemoveFromFamilyEvent for other subscribers to handle
                // instead of showing a toast. Any other code shows an error toast.
                if (code.equals("1809011501") ||
                        code.equals("1809012303")) {
                    EventBus.getDefault().post(new RemoveFromFamilyEvent());
                } else {
                    showErrorToast(code);
                }
            }

            @Override
            public void onSuccess(QueryContentListRsp queryContentListRsp, String code, Response rspPost) {
                final List<CloudSdkFamilyFileInfoModel> infoList = new ArrayList<>();
                Logger.i("MainTest", "获取云盘列表成功");
                // Updated on every success, including appended pages. It is cached per cloud under
                // MEMORY_FAMILY_ROOT_PATH plus mCloudId.
                mFullIdPath = queryContentListRsp.path + "/";
                CloudCacheMemoryUtil.put(Constant.MEMORY_FAMILY_ROOT_PATH + mCloudId, mFullIdPath);

                // 加入固定item
                if (isRefresh) {
                    // Only a refresh adds the music row, so it appears once at index 0 and
                    // appended pages never repeat it.
                    if (mDefaultMusicInfoModel == null) {
                        mDefaultMusicInfoModel = new CloudSdkFamilyFileInfoModel();
                        CloudCatalogInfo info = new CloudCatalogInfo();
                        info.catalogID = "FAMILY_FILE_CATALOG_MUSIC";
                        info.catalogName = "家庭音乐";
                        mDefaultMusicInfoModel.setCatalogInfo(info);
                    }
                    infoList.add(mDefaultMusicInfoModel);
                }

                // 加入目录
                if (queryContentListRsp.result != null && queryContentListRsp.cloudCatalogList != null) {
                    for (CloudCatalogInfo catalogInfo : queryContentListRsp.cloudCatalogList) {
                        CloudSdkFamilyFileInfoModel model = new CloudSdkFamilyFileInfoModel();
                        model.setCatalogInfo(catalogInfo);
                        infoList.add(model);
                    }
                }

                // 加入文件
                if (queryContentListRsp.result != null && queryContentListRsp.cloudContentList != null) {
                    for (CloudContent content : queryContentListRsp.cloudContentList) {
                        CloudSdkFamilyFileInfoModel model = new CloudSdkFamilyFileInfoModel();
                        model.setContentInfo(content);
                        infoList.add(model);
                    }
                }
                // Rows are applied through the handler rather than on the network callback. A
                // refresh replaces the data and resets mIndex; a load-more appends and advances
                // it. The music update starts only after a refresh, because it writes into row 0.
                mHandler.post(() -> {
                    if (isRefresh) {
                        mIndex = 1;
                        mFileTabAdapter.setData(infoList);
                    } else {
                        mFileTabAdapter.addData(infoList);
                        mIndex++;
                    }
                    mFileTabAdapter.notifyDataSetChanged();
                    if (isRefresh) {
                        requestMusicUpdate();
                    }
                });
                // 无更多页面时，禁止上拉
                mHandler.sendEmptyMessage(MSG_REFRESH_EMPTY);
                // On a refresh the list always holds the music row, so there only a null result
                // turns pull-up off. On a load-more, an empty page also turns it off.
                if (queryContentListRsp == null || queryContentListRsp.result == null || infoList.size() == 0) {
                    mPullRefreshLayout.setPullUpEnable(false);
                }

                // 激活回调
                if (onSuccessListener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onSuccessListener.onSuccess();
                        }
                    });
                }
            }
        });
    }

    // 点击文件，按文件类型跳转到对应页面
    private void didSelectFileWithFileNode(int position, CloudContent cloudContent) {
        // Converts the family content into McsContentInfo for the player and preview screens. A
        // null conversion opens nothing.
        McsContentInfo info = CloudSdkFileModuleUtil.convertCloudContent(cloudContent);

        if (info == null) {
            return;
        }

        // Audio and video open their player screens. Document-like types and every type not
        // matched here open the same preview route with identical extras. Images open the zoom
        // screen.
        if (info.contentType == 2L) {
            // 跳转音频页面
            didSelectMusicWithFileNode(info);
        } else if (info.contentType == 3L) {
            // 跳转视频页面
            didSelectVideoWithFileNode(info);
        } else if (info.contentType == Constant.TYPE_CONTENT_DOCUMENT ||
                info.contentType == Constant.TYPE_CONTENT_APK ||
                info.contentType == Constant.TYPE_CONTENT_SHARED_PPT ||
                info.contentType == Constant.TYPE_CONTENT_SHARED_EXCEL) {
            // 文档页
            Map<String, Object> map = new HashMap<>();
            map.put("INTENT_CONTENT_CLASS", info);
            map.put("INTENT_CLOUD_TYPE", 2);
            map.put("INTENT_FAMILY_CLOUD_ID", mCloudId);
            map.put("INTENT_FULL_ID_PATH", mFullIdPath);
            ActivityUtil.startActivity("/community/cloudSdk/CloudSdkDocumentPreviewActivity", map);
        } else if (info.contentType == Constant.TYPE_CONTENT_IMAGE) {
            // Asks the adapter for the image rows and the index of the tapped one. They are passed
            // through static ZoomActivityData fields, all set before the route starts: the cloud
            // ID goes in groupID and the id path in photoID.
            ImageContentList imageContentList = mFileTabAdapter.getImageContentList(info.contentID);
            McsTypeChangeInfo nodeInfo = new McsTypeChangeInfo();
            nodeInfo.contentItems = imageContentList.imageList;

            ZoomActivityData.position = imageContentList.selectedImageIndex;
            ZoomActivityData.info = nodeInfo;
            ZoomActivityData.showBottom = true;
            ZoomActivityData.bean = null;
            ZoomActivityData.zoomType = 3;
            ZoomActivityData.groupID = mCloudId;
            ZoomActivityData.photoID = mFullIdPath;
            ActivityUtil.startActivity("/community/cloudSdk/CloudSdkZoomActivity");
        } else {
            // 其他文件也进入预览页
            Map<String, Object> map = new HashMap<>();
            map.put("INTENT_CONTENT_CLASS", info);
            map.put("INTENT_CLOUD_TYPE", 2);
            map.put("INTENT_FAMILY_CLOUD_ID", mCloudId);
            map.put("INTENT_FULL_ID_PATH", mFullIdPath);
            ActivityUtil.startActivity("/community/cloudSdk/CloudSdkDocumentPreviewActivity", map);
        }
    }

    // 跳转到音频页
    private void didSelectMusicWithFileNode(McsContentInfo info) {
        Logger.i("File", "音乐播放地址:" + info.presentURL);
        startActivity(CloudSdkAudioPlayActivity.getIntent(getActivity(), info));
    }

    // 跳转到视频页面
    private void didSelectVideoWithFileNode(McsContentInfo info) {
        Logger.i("File", "视频高清播放地址:" + info.presentHURL);
        Logger.i("File", "视频标清播放地址:" + info.presentURL);
        Logger.i("File", "视频流畅播放地址:" + info.presentLURL);

        startActivity(CloudSdkVideoPlayActivity.getIntent(getActivity(), info));
    }

    // 更新家庭音乐目录的最后更新时间
    private void requestMusicUpdate() {
        GetCatalogInfosReq req = new GetCatalogInfosReq();
        UserInfo user = CloudSdkAccountManager.getUserInfo();

        CommonAccountInfo info = new CommonAccountInfo();
        info.account = user.getAccount();
        info.accountType = "1";
        req.commonAccountInfo = info;
        req.cloudID = mCloudId;
        req.catalogType = Constant.FAMILY_CATALOG_TYPE_MUSIC;

        Map<String, String> header = FamilyCommonUtil.getPostHeaders();
        String json = JsonUtil.object2JsonString(req);
        CloudSdkBaseNetWork.getInstance().requestJson("", CloudSdkBaseUrlConfig.BASE_URL_PSBO + "/andAlbum/openApi/getCatalogInfos", json, header, new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                // A network failure is only printed; the music row keeps its previous time.
                e.printStackTrace();
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                // Reads the whole reply body as one string before parsing it into
                // GetCatalogInfosRsp.
                String string = response.body().string();
                GetCatalogInfosRsp rsp = JsonUtil.parseJsonObject(string, GetCatalogInfosRsp.class);
                SystemUtil.processResponse(rsp, new ResponseResultInterface() {
                    @Override
                    public void onSuccess() {
                        List<CloudCatalogInfo> catalogInfoList = rsp.catalogInfoList;
                        // No update happens when the list is empty, the first catalog is null or
                        // it has no time.
                        if (catalogInfoList != null && catalogInfoList.size() > 0) {
                            CloudCatalogInfo cloudCatalogInfo = catalogInfoList.get(0);
                            if (cloudCatalogInfo != null && cloudCatalogInfo.lastUpdateTime != null) {
                                if (mFileTabAdapter == null) {
                                    return;
                                }
                                // The row is read on the callback thread, but its field is written
                                // and the item redrawn inside the handler post, so the change
                                // reaches the adapter on the handler thread.
                                final CloudSdkFamilyFileInfoModel model = mFileTabAdapter.getData().get(0);
                                final CloudCatalogInfo info = model.getCatalogInfo();
                                mHandler.post(() -> {
                                    info.lastUpdateTime = cloudCatalogInfo.lastUpdateTime;
                                    mFileTabAdapter.getData().set(0, model);
                                    mFileTabAdapter.notifyItemChanged(0);
                                });
                            }
                        }
                    }

                    // Error results from processResponse are ignored, so the music row keeps
                    // whatever time it already had.
                    @Override
                    public void onError(String s) {

                    }
                });
            }
        });
    }

    /**
     * Does nothing before onCreateView has set the views. A non-empty ID replaces mCloudId and
     * reloads page 1 of the root with the loading status. An empty ID only shows the empty status
     * and sends no request. mFamilyCloud is left unchanged either way.
     */
    public void switchFamily(String cloudId) {
        if (mFilePathLayout == null || mMultiStatusLayout == null) {
            return;
        }
        if (!TextUtils.isEmpty(cloudId)) {
            mCloudId = cloudId;
            mMultiStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.LOADING);

            // 加载列表
            requestDiskList(mFilePathLayout.rootCatalogInfo.catalogID);
        } else {
            // 空页面
            mMultiStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.EMPTY);
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        if (msg.what == MSG_REFRESH_EMPTY) {
            mPullRefreshLayout.stopRefresh(100);
            if (mFileTabAdapter.getItemCount() == 0) {
                mMultiStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.EMPTY);
            } else {
                mMultiStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.NONE);
            }
        }
    }

    // 导入类型为 2 的上传事件，刷新根目录列表
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImportUploadEvent(ImportUploadEvent event) {
        if (event.importType == 2) {
            // Reloads page 1 of the root without switching to the loading status, so the current
            // rows stay visible until the reply arrives.
            requestDiskList(mFilePathLayout.rootCatalogInfo.catalogID);
        }
    }

    // 监听：在文件tab刷新列表
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshFamilyFileTabEvent(RefreshFamilyFileTabEvent event) {
        // Like the import handler, it reloads page 1 of the root quietly and keeps the current
        // rows on screen while waiting.
        requestDiskList(mFilePathLayout.rootCatalogInfo.catalogID);
    }
}
