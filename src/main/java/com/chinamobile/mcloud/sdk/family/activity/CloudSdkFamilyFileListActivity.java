/*
 * Shows the files and folders of one family cloud catalog, and lets the user select items to
 * delete or download, open upload popups, create folders and open the transfer manager. onCreate
 * registers with EventBus, which onDestroy undoes, and resolves the family cloud, the owner flag
 * and the starting catalog from the intent. The first onResume either restores a cached selection
 * or loads the list. Upload, import and transfer events arriving on the main thread, and messages
 * sent to mHandler, refresh the list and the transfer badge. Deletion runs as a chain of requests:
 * selected folders first, then selected files, each sent in batches of at most 50 IDs, before the
 * list is reloaded.
 */
package com.chinamobile.mcloud.sdk.family.activity;

import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.chinamobile.mcloud.community.activity.CloudSdkImportUploadActivity;
import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkCallback;
import com.chinamobile.mcloud.sdk.base.base.NoDoubleClickListener;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.data.ResponseResultInterface;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudContent;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.ContentInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.createclouddoc.CreateCloudDocReq;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.createclouddoc.CreateCloudDocRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.deleteclouddoc.DeleteCloudDocReq;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.deleteclouddoc.DeleteCloudDocRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.deletecontents.DeleteContentsReq;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.deletecontents.DeleteContentsRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.record.CloudSdkRecordUtil;
import com.chinamobile.mcloud.sdk.base.util.CloudCacheMemoryUtil;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.ResourcesUtil;
import com.chinamobile.mcloud.sdk.base.util.StringUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.data.CloudSdkFamilyFileInfoModel;
import com.chinamobile.mcloud.sdk.common.data.FamilyFileSelectedContentParam;
import com.chinamobile.mcloud.sdk.common.data.UploadFileParam;
import com.chinamobile.mcloud.sdk.common.event.CloseUploadWindowEvent;
import com.chinamobile.mcloud.sdk.common.event.ImportUploadEvent;
import com.chinamobile.mcloud.sdk.common.event.RefreshFamilyFileTabEvent;
import com.chinamobile.mcloud.sdk.common.event.RemoveFromFamilyEvent;
import com.chinamobile.mcloud.sdk.common.file.multiple.CloudSdkCommFamilyFileMultipleChoiceActivity;
import com.chinamobile.mcloud.sdk.common.file.multiple.CloudSdkCommMultipleChoiceFamilyFileListAdapter;
import com.chinamobile.mcloud.sdk.common.file.multiple.FileListSelectedType;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkDialogUtil;
import com.chinamobile.mcloud.sdk.common.util.OnCommValueListener;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkBaseDialog;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkCommonMultiStatusLayout;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkConfirmDialog;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkFileInputDialog;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkSelectedTitleBar;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkUploadWindow;
import com.chinamobile.mcloud.sdk.common.widget.btm.BottomMenu;
import com.chinamobile.mcloud.sdk.family.R;
import com.chinamobile.mcloud.sdk.family.adapter.CloudSdkFamilyFileListAdapter;
import com.chinamobile.mcloud.sdk.family.util.FamilyCommonUtil;
import com.chinamobile.mcloud.sdk.trans.EventTag;
import com.chinamobile.mcloud.sdk.trans.TransferUtil;
import com.chinamobile.mcloud.sdk.trans.UpdateNotifyEvent;
import com.chinamobile.mcloud.sdk.trans.activity.TransManagerActivity;
import com.chinamobile.mcloud.sdk.trans.download.DownloadEvent;
import com.chinamobile.mcloud.sdk.trans.uploadui.CloudSdkUploadLocFileActivity;
import com.chinamobile.mcloud.sdk.trans.uploadui.CloudSdkUploadLocMusicActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

/**
 * Builds on the shared multiple-choice family file screen, which provides mFamilyCloud, mCloudId,
 * mCatalogType, mCurrentFullPath, mFilePathLayout, mHandler and requestDiskList. This class adds
 * the selection title bar, the bottom action menu, the upload popups and the delete and download
 * flows.
 */
public class CloudSdkFamilyFileListActivity extends CloudSdkCommFamilyFileMultipleChoiceActivity {

    private CloudSdkSelectedTitleBar mSelectedTitleBar;             // 选择模式标题栏
    /**
     * Action bar for delete and download, shown only while items are selected. It is passed to the
     * adapter's constructor in initFileListAdapter, so it must be assigned first; initView calls
     * initBottomMenuBar ahead of super.initView for this reason.
     */
    private BottomMenu mBottomMenu;
    private View mAnchorBottomMenu;
    private CloudSdkFamilyFileListAdapter mFileListAdapter;

    /**
     * Catalog passed by the caller under "INTENT_PARAM_CLASS". Its name becomes the title and the
     * root name of the path bar, and its ID decides whether the root catalog ID is blank or the
     * full path.
     */
    private CloudCatalogInfo mIntentCatalog;
    /**
     * True only when the family cloud's owner account equals the logged-in account.
     * showDeleteDialog uses it to let owners delete anything, while other members may only delete
     * their own files and no folders.
     */
    private boolean mIsFamilyOwner;
    /**
     * Copied from the cached selection in processCacheData. When true, leaving selection mode
     * finishes the activity, and a successful delete skips the list reload.
     */
    private boolean mIsCancelFinish;
    /**
     * Account of the logged-in user, read once in onCreate and compared with the family owner's
     * account.
     */
    private String mUserAccount;


    //添加上传窗口
    private CloudSdkUploadWindow mFileUploadWindow;
    /**
     * Inflated content of the file upload popup, created lazily together with mFileUploadWindow
     * and reused on later opens.
     */
    private View mFileUploadWindowView;
    private CloudSdkUploadWindow mMusicUploadWindow;
    /**
     * Content of the music upload popup, inflated once the first time the add button is pressed in
     * a music catalog.
     */
    private View mMusicUploadWindowView;

    //删除文件夹或者内容的时候，每次请求最多50个
    private final int DELETE_SPLIT_SIZE = 50;

    /**
     * Storage-permission explanation dialog. It is kept in a field so its own button can dismiss
     * it, and it is cleared to null before the system request is made.
     */
    private CloudSdkBaseDialog mPermissionDialog;

    /**
     * Message code telling handleMessage that msg.obj carries the transfer count as an Integer.
     */
    private static final int CODE_TRANSFER_COUNT = 1;
    /**
     * Message code for a forced reload of the current path, handled in handleMessage.
     */
    private static final int CODE_PULL_REFRESH = 2;
    /**
     * Request code passed to ActivityCompat.requestPermissions for the storage permissions.
     */
    private static final int CODE_REQUEST_PERMISSION = 5;

    /**
     * Makes the cache restore or initial load in onResume run only once, so coming back from
     * upload or transfer screens does not reload or wipe the selection.
     */
    private boolean isFirstInit = true;


    @Override
    public int getLayoutId() {
        return R.layout.activity_cloud_sdk_family_file_list;
    }


    /**
     * Registers for EventBus before anything else. The subscriber methods below then receive
     * upload and import events until onDestroy unregisters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        // Read before the owner check below, which compares it with the family owner's account.
        mUserAccount = CloudSdkAccountManager.getUserInfo().getAccount();

        // Only resolves the family cloud if the base class has not set it yet. If FamilyCommonUtil
        // also returns null, mCloudId is left unchanged and mIsFamilyOwner stays false.
        if (mFamilyCloud == null) {
            mFamilyCloud= FamilyCommonUtil.getFamilyCloud();
            if (mFamilyCloud!=null) {
                mCloudId = mFamilyCloud.cloudID;
                mIsFamilyOwner = mFamilyCloud.commonAccountInfo.account.equals(mUserAccount);
            }
        }

        initDefaultProgress();
        Intent intent = getIntent();
        if (intent != null) {
            // Both extras are optional. With no catalog object, the title, path root and
            // mCurrentFullPath are left as the base class set them.
            mIntentCatalog = (CloudCatalogInfo) intent.getSerializableExtra("INTENT_PARAM_CLASS");
            String fullcatalogPath = intent.getStringExtra("INTENT_FULL_ID_PATH");

            if (mIntentCatalog != null) {
                mTitleBar.setTitle(mIntentCatalog.catalogName);
                mFilePathLayout.setRootCatalogName(mIntentCatalog.catalogName);

                /*
                 * 在家庭云点击音乐文件夹进来的,catalogId 固定是 FAMILY_FILE_CATALOG_MUSIC
                 * 这个目录不能上传,rootCatalogId 需要为 ""
                 * 其他目录,使用fullcatalogPath
                 */
                if (mIntentCatalog.catalogID != null && mIntentCatalog.catalogID.equals("FAMILY_FILE_CATALOG_MUSIC")) {
                    mFilePathLayout.setRootCatalogId("");
                } else {
                    // mCurrentFullPath is the path sent later by uploads, content deletion and
                    // folder creation. The music catalog branch leaves it unset.
                    mCurrentFullPath = fullcatalogPath;
                    mFilePathLayout.setRootCatalogId(fullcatalogPath);
                }
            }
        }

        // Shows the transfer badge right away; the count itself is queried off the main thread.
        initTitleTransferCount();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isFirstInit){
            // The cached selection is consumed once: processCacheData removes it, so a later
            // screen never restores it again.
            FamilyFileSelectedContentParam param = (FamilyFileSelectedContentParam) CloudCacheMemoryUtil.get("CACHE_FAMILY_SELECTED_CONTENT");
            if (param != null) {
                processCacheData(param);
            }else {
                //首次进入，刷新一次
                requestDiskList(mFilePathLayout.getRootCatalogId());
            }
            // Cleared after either branch, so later onResume calls do nothing here.
            isFirstInit = false;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Set when an upload finishes while the adapter is not in show state 1. The reload is then put
     * off until the selection is cancelled, so the selection in progress is not replaced by fresh
     * data.
     */
    private boolean isCancelRefreshNow;

    /**
     * Handles transfer notifications. Type 0 covers upload events: a finished upload closes the
     * popups and either reloads now or sets isCancelRefreshNow. A newly added upload task only
     * closes the popups. Every event, whatever its type, ends by re-querying the transfer badge
     * count.
     */
    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onUpdateNotifyEvent(UpdateNotifyEvent event) {
        int type = event.msgType;
        String tag = event.eventTag;
        if (type == 0) {
            if (EventTag.ON_UPLOAD_FINISH.equals(tag)) {
                dismiss();
                // Show state 1 reloads at once through the CODE_PULL_REFRESH message. Any other
                // state defers the reload to the adapter's onCancel callback.
                if (mFileListAdapter.getShowState() == 1) {
                    mHandler.obtainMessage(CODE_PULL_REFRESH).sendToTarget();
                } else {
                    isCancelRefreshNow = true;
                }

            } else if (EventTag.ADD_UPLOAD_TASK.equals(tag)) {
                dismiss();
            }
        } else if (type == 1) {
            if (EventTag.TRANSFER_ACTION.equals(tag)) {

            } else if (EventTag.ON_DOWNLOAD_FINISH.equals(tag)) {

            }
        }
        initTitleTransferCount();
    }

    /**
     * Only import type 2 triggers a reload. It reloads the root catalog of the path bar rather
     * than mCurrentFullPath.
     */
    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onImportUploadEvent(ImportUploadEvent event) {
        if (event.importType == 2) {
            requestDiskList(mFilePathLayout.rootCatalogInfo.catalogID);
        }
    }

    /**
     * Closes whichever upload popup is open, using the same dismiss helper as the cancel buttons.
     */
    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onCloseUploadWindowEvent(CloseUploadWindowEvent event) {
        dismiss();
    }



    @Override
    protected void initView() {
        //初始化底部弹出的操作菜单
        initBottomMenuBar();
        super.initView();
        //初始化透明转圈加载动画
        initTranslucenceProgress();

        //添加监听：点击添加按钮，如果是音乐界面，弹出上传音乐Window，否则弹出普通上传Window
        mTitleBar.setRightFirstIconClickListener(view -> {
            if (mCatalogType == TYPE_CATALOG_MUSIC) {
                initMusicUploadWindow();
            } else {
                initFileUploadWindow();
            }
        });
        // The same transfer-manager listener is also set in initTitleBar; both open the same
        // screen.
        mTitleBar.setRightSecondIconClickListener(view -> {
            gotoTransManager();
        });
    }


    /**
     * Ties the adapter's selection callbacks to the screen. Entering selection mode swaps in the
     * selection title bar and bottom menu and disables pull refresh and path navigation.
     * Cancelling undoes all of this, and then may finish the activity or run a deferred reload.
     */
    @Override
    protected void initFileListRecyclerView() {
        super.initFileListRecyclerView();
        mFileListAdapter.setOnStateChangeListener(new CloudSdkCommMultipleChoiceFamilyFileListAdapter.StateChangeListener() {
            @Override
            public void onSelectMode() {
                mBottomMenu.setVisibility(View.VISIBLE);
                mAnchorBottomMenu.setVisibility(View.VISIBLE);
                mSelectedTitleBar.setVisibility(View.VISIBLE);
                mTitleBar.setVisibility(View.GONE);
                // Pull refresh and level navigation are switched off while selecting, so the list
                // cannot be replaced under the selected positions.
                mPullRefreshLayout.setPullDownEnable(false);
                mPullRefreshLayout.setPullUpEnable(false);
                mFilePathLayout.setLevelEnable(false);

            }

            @Override
            public void onCancel() {
                // Null checks guard against a cancel arriving before the menu or title bar views
                // were found.
                if (mBottomMenu != null) {
                    mBottomMenu.setVisibility(View.GONE);
                    mAnchorBottomMenu.setVisibility(View.GONE);
                }
                if (mSelectedTitleBar != null) {
                    mSelectedTitleBar.setVisibility(View.GONE);
                    // Resets the select-all toggle text, so the next selection session starts with
                    // "select all" offered.
                    mSelectedTitleBar.showSelectedAllText();
                }
                if (mTitleBar != null) {
                    mTitleBar.setVisibility(View.VISIBLE);
                }
                mPullRefreshLayout.setPullDownEnable(true);
                mPullRefreshLayout.setPullUpEnable(true);
                mFilePathLayout.setLevelEnable(true);

                // Returning to a caller that opened this screen straight into selection mode:
                // cancelling finishes instead of staying on the list.
                if (mIsCancelFinish) {
                    finish();
                }
                // Runs the reload that onUpdateNotifyEvent put off, then clears the flag so it
                // fires only once.
                if (isCancelRefreshNow) {
                    mHandler.obtainMessage(CODE_PULL_REFRESH).sendToTarget();
                    isCancelRefreshNow = false;
                }
            }

            @Override
            public void onSelect(int position, int selectedSize) {
                if (mSelectedTitleBar != null) {
                    // Both the count title and the select-all toggle text depend on the selected
                    // count compared with adapter.getTotal(). For example, 3 of 10 shows the count
                    // and keeps "select all" offered.
                    mSelectedTitleBar.setTitleHaveBeenSelected(selectedSize);
                    mSelectedTitleBar.refreshShowText(selectedSize, mFileListAdapter.getTotal());
                }
            }

            @Override
            public void onUnSelect(int position, int selectedSize) {
                if (mSelectedTitleBar != null) {
                    mSelectedTitleBar.setTitleHaveBeenSelected(selectedSize);
                    mSelectedTitleBar.refreshShowText(selectedSize, mFileListAdapter.getTotal());
                }
            }

            @Override
            public void onDone(ArrayList<Integer> list) {

            }

            @Override
            public void onDelete(ArrayList<Integer> list) {

            }

            // When every item is unchecked, only the bottom menu is hidden; the selection title
            // bar stays, so the user remains in selection mode.
            @Override
            public void onSelectUncheckAllMode() {
                if (mBottomMenu != null) {
                    mBottomMenu.setVisibility(View.GONE);
                    mAnchorBottomMenu.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        //选择模式标题栏
        mSelectedTitleBar = (CloudSdkSelectedTitleBar) findViewById(R.id.selected_titleBar);
        // Text shown once everything is selected, offering to clear the whole selection.
        mSelectedTitleBar.setUnSelectedText(getString(R.string.comm_sdk_cancel_all_selected));
        //设置：取消选择监听器
        mSelectedTitleBar.setCancelTextClickListener(view -> {
            if (mFileListAdapter != null) {
                // Leaves selection mode through the adapter, which in turn calls the onCancel
                // callback set in initFileListRecyclerView.
                mFileListAdapter.cancel(true);
            }
        });
        //设置：点击全选/全不选监听器
        mSelectedTitleBar.setSelectAllClickListener(new CloudSdkSelectedTitleBar.OnSelectAllClickListener() {
            @Override
            public void onSelectAllClick(View v) {
                if (mFileListAdapter != null) {
                    mFileListAdapter.selectAll();
                }
            }

            @Override
            public void onUnSelectAllClick(View v) {
                if (mFileListAdapter != null) {
                    mFileListAdapter.selectNothing();
                }
            }
        });

        // Same listener as in initView. Whichever is set last wins, and both open
        // TransManagerActivity.
        mTitleBar.setRightSecondIconClickListener(view -> {
            gotoTransManager();
        });
    }


    @Override
    protected void initFileListAdapter() {
        // Uses mBottomMenu, so initBottomMenuBar must already have run.
        mFileListAdapter = new CloudSdkFamilyFileListAdapter(this, mBottomMenu);
    }

    @Override
    protected CloudSdkFamilyFileListAdapter getFileListAdapter() {
        // Returned to the base class so its shared list logic works on this subclass adapter.
        return mFileListAdapter;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 传输条目数量显示
     */
    private void initTitleTransferCount() {
        // Counts transfers on TransferUtil's executor and posts the result to mHandler as
        // CODE_TRANSFER_COUNT. handleMessage then updates the badge on the main thread.
        TransferUtil.mExecutor.execute(() -> {
            int querySize = TransferUtil.getTransferCount();
            mHandler.obtainMessage(CODE_TRANSFER_COUNT, querySize).sendToTarget();
        });
    }

    /**
     * 恢复缓存的选中内容
     */
    private void processCacheData(FamilyFileSelectedContentParam param) {
        // Rebuilds the screen from a cached selection instead of loading from the network. It
        // restores the path, list data and index, re-enters selection mode by simulating a long
        // press on the saved position, marks the status layout as having content, and scrolls to
        // that item.
        mCurrentFullPath = param.currentFullPath;
        mFileListAdapter.setData(param.dataList);
        mIndex = param.index;
        // A long press on the saved position puts the adapter back into selection mode with that
        // item selected, which triggers onSelectMode.
        mFileListAdapter.onItemLongClick(param.selectedPosition);
        mFileListAdapter.notifyDataSetChanged();
        mMultiStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.NONE);
        // Posted so the scroll runs after the RecyclerView has laid out the data set just above.
        mFileListRv.post(() -> mFileListRv.scrollToPosition(param.selectedPosition));
        mIsCancelFinish = param.isCancelFinish;
        // Removed after use, so the same selection is never restored twice.
        CloudCacheMemoryUtil.remove("CACHE_FAMILY_SELECTED_CONTENT");
    }

    /**
     * 关闭上传弹窗
     */
    private void dismiss() {
        // Closes either upload popup if it is showing; both may be null if never opened. Their
        // dismiss listeners restore the window alpha.
        if (mFileUploadWindow != null && mFileUploadWindow.isShowing()) {
            mFileUploadWindow.dismiss();
        }
        if (mMusicUploadWindow != null && mMusicUploadWindow.isShowing()) {
            mMusicUploadWindow.dismiss();
        }
    }

    /**
     * 先删除文件夹，再删除文件
     */
    void deleteCatalogContent(List<String> contentIDList, List<String> catalogIDList, OnSuccessListener callback) {
        // Deletes folders first; file deletion starts only from deleteCatalog's success listener.
        // If a folder request fails, that error path only hides progress, so files are not deleted
        // and no callback runs. If file deletion fails, the adapter is told to drop items the user
        // may not delete, selection is cancelled, the current path is reloaded and the family file
        // tab is asked to refresh.
        deleteCatalog(catalogIDList, () ->
                deleteContent(contentIDList, isSuccess -> {
                    if (isSuccess) {
                        showToast("删除成功");
                        callback.onSuccess();
                    }else {
                        mFileListAdapter.deleteExcludeWithoutPermission(true, mIsFamilyOwner);

                        mFileListAdapter.cancel(true);
                        requestDiskList(mCurrentFullPath);

                        EventBus.getDefault().post(new RefreshFamilyFileTabEvent());
                    }
        }));
    }

    /**
     * 文件夹删除
     *
     * @param list 文件夹ID列表
     */
    void deleteCatalog(List<String> list, OnSuccessListener listener) {
        // An empty or null list counts as success at once, so the chain moves straight on to file
        // deletion when no folders are selected.
        if (list == null || list.size() == 0) {
            listener.onSuccess();
            return;
        }
        DeleteCloudDocReq req = new DeleteCloudDocReq();
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        CommonAccountInfo commonAccountInfo = new CommonAccountInfo();
        commonAccountInfo.account = userInfo.getAccount();
        // Every request in this screen sends the logged-in account with accountType "1".
        commonAccountInfo.accountType = "1";
        req.commonAccountInfo = commonAccountInfo;
        req.catalogType = mCatalogType;
        req.cloudID = mCloudId;

        // Sends at most DELETE_SPLIT_SIZE IDs per request. For example, 120 IDs go out as 50, then
        // 50, then 20. Each later batch is sent only after the previous one succeeds, from
        // onSuccess below.
        if (list.size() > DELETE_SPLIT_SIZE) {
            //删除数量超过50个时，先删除前50个
            req.catalogIDs = list.subList(0, DELETE_SPLIT_SIZE);
        } else {
            req.catalogIDs = list;
        }

        // Shown again for every batch. The caller's final listener is expected to hide it, since
        // the success path here never does.
        showProgress();

        Map<String, String> headers = FamilyCommonUtil.getPostHeaders();
        String reqStr = JsonUtil.object2JsonString(req);
        CloudSdkBaseNetWork.getInstance().requestJson("", CloudSdkBaseUrlConfig.BASE_URL_PSBO + "/andAlbum/openApi/deleteCloudDocV2",
                reqStr, headers, new CloudSdkCallback<DeleteCloudDocRsp>() {
            @Override
            public String getDefaultMsg() {
                return "删除失败，请稍后再试";
            }

            @Override
            public void onSuccess(DeleteCloudDocRsp rsp, String udpateNeedQuery, Response response) {
                // list is this call's own list, so the check repeats on each recursive remainder
                // until a batch of 50 or fewer is sent.
                if (list.size() > DELETE_SPLIT_SIZE) {
                    //删除数量超过50个,递归删除后面的部分
                    List<String> remainList = list.subList(DELETE_SPLIT_SIZE, list.size());
                    deleteCatalog(remainList, listener);
                } else {
                    // Only after the last batch is the cached listing of the current category
                    // cleared, and the caller notified.
                    removeCacheData(mFilePathLayout.getCurrentCategoryId());
                    // The listener runs through runOnUiThread, because it touches views and shows
                    // toasts.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess();
                        }
                    });
                }
            }

            @Override
            public void onError(String msg, @Nullable String details, @Nullable Response response) {
                // Stops the chain. The listener is not called, so the caller sees neither success
                // nor failure.
                hideProgress();
            }
        });
    }

    /**
     * Deletes files by content ID in the same 50-per-request recursive batches as deleteCatalog,
     * and also sends mCurrentFullPath. Unlike deleteCatalog, it reports failure: the listener gets
     * true after the last batch or false on any error. An empty or null list reports true at once.
     */
    void deleteContent(List<String> list, OnCommValueListener<Boolean> listener) {
        if (list == null || list.size() == 0) {
            listener.onResult(true);
            return;
        }
        DeleteContentsReq req = new DeleteContentsReq();
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        CommonAccountInfo commonAccountInfo = new CommonAccountInfo();
        commonAccountInfo.account = userInfo.getAccount();
        commonAccountInfo.accountType = "1";
        req.commonAccountInfo = commonAccountInfo;

        // Files are deleted relative to the current path, which must be set before deleting.
        req.path = mCurrentFullPath;
        req.catalogType = mCatalogType;
        req.cloudID = mCloudId;

        if (list.size() > DELETE_SPLIT_SIZE) {
            req.contentIDList = list.subList(0, DELETE_SPLIT_SIZE);
        } else {
            req.contentIDList = list;
        }

        showProgress();

        Map<String, String> headers = FamilyCommonUtil.getPostHeaders();
        String reqStr = JsonUtil.object2JsonString(req);
        CloudSdkBaseNetWork.getInstance().requestJson("", CloudSdkBaseUrlConfig.BASE_URL_PSBO + "/andAlbum/openApi/deleteContents",
                reqStr, headers, new CloudSdkCallback<DeleteContentsRsp>() {
            @Override
            public String getDefaultMsg() {
                return "删除失败，请稍后再试";
            }

            @Override
            public void onSuccess(DeleteContentsRsp rsp, String udpateNeedQuery, Response response) {
                if (list.size() > DELETE_SPLIT_SIZE) {
                    //删除数量超过50个,递归删除后面的部分
                    List<String> remainList = list.subList(DELETE_SPLIT_SIZE, list.size());
                    deleteContent(remainList, listener);
                } else {
                    removeCacheData(mFilePathLayout.getCurrentCategoryId());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(true);
                        }
                    });
                }
            }

            @Override
            public void onError(String msg, @Nullable String details, @Nullable Response response) {
                hideProgress();
                // Failure is reported on the UI thread, so deleteCatalogContent can update the
                // adapter and reload the list.
                runOnUiThread(() -> listener.onResult(false));
            }
        });
    }

    /**
     * 判断是否有动态权限
     * 没有则弹框申请
     */
    private boolean checkPermission() {
        // Returns true only when both read and write storage are granted. Otherwise it shows a
        // non-cancellable explanation dialog and returns false, so the caller does not navigate;
        // the user has to tap the option again after granting.
        int permissionRead = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionWrite = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionRead == PackageManager.PERMISSION_GRANTED && permissionWrite == PackageManager.PERMISSION_GRANTED) {
            //有权限,
            return true;
        } else {
            //没有权限
            mPermissionDialog = new CloudSdkBaseDialog.Builder(getContext())
                    .setTitle("权限申请")
                    .setMessage("上传文件需要获取您的手机存储权限哦～\n您也可到手机系统中手动设置")
                    .setRight("我知道了")
                    .showLeft(false)
                    .canBack(false)
                    .setTouchOutside(false)
                    .setWidthScale(0.7f)
                    .setOnRightClickListener(v -> {
                        // The dialog is dismissed and cleared before the system prompt, so a later
                        // checkPermission call creates a fresh one.
                        mPermissionDialog.dismiss();
                        mPermissionDialog = null;
                        ActivityCompat.requestPermissions(getActivity(), new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, CODE_REQUEST_PERMISSION);
                    })
                    .create();
            mPermissionDialog.show();
            return false;
        }
    }


    /**
     * 文件上传弹窗
     */
    private void initFileUploadWindow() {
        // The popup and its view are built once and reused. The dismiss listener and the dimming
        // are applied again on every show: the window alpha drops to 0.5 while the popup is open
        // and goes back to 1 on dismiss. Exceptions while showing are only printed.
        if (mFileUploadWindow == null) {
            mFileUploadWindowView = LayoutInflater.from(this).inflate(R.layout.layout_family_file_upload_windows, null);
            //遮罩层
            mFileUploadWindowView.findViewById(R.id.viewSpace).setOnClickListener(v -> {
                // Tapping the shaded area closes this popup directly; the window alpha is then
                // restored by the dismiss listener set below.
                mFileUploadWindow.dismiss();
            });
            //取消
            mFileUploadWindowView.findViewById(R.id.iv_cancle).setOnClickListener(v -> {
                dismiss();
            });
            //新建文件夹
            mFileUploadWindowView.findViewById(R.id.ll_create_folder).setOnClickListener(mFileWindowClickListener);
            //从本地上传
            mFileUploadWindowView.findViewById(R.id.ll_upload_file).setOnClickListener(mFileWindowClickListener);
            //从彩云中导入
            mFileUploadWindowView.findViewById(R.id.ll_upload_mcloud).setOnClickListener(mFileWindowClickListener);
            // Assigned last, so the click lambdas above, which read mFileUploadWindow when they
            // run, see the built window.
            mFileUploadWindow = new CloudSdkUploadWindow(this, mFileUploadWindowView);
        }
        try {
            // Set before showing, so any way of closing, whether the mask, cancel or an upload
            // event, restores full opacity.
            mFileUploadWindow.setOnDismissListener(() -> {
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.alpha = 1f;
                getWindow().setAttributes(attributes);
            });
            //添加透明度
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.alpha = 0.5f;
            getWindow().setAttributes(attributes);
            mFileUploadWindow.showAtLocation(mFileUploadWindowView, Gravity.BOTTOM, 0, 0);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same lazy build-once, dim-while-shown pattern as initFileUploadWindow, for the music
     * catalog. It has two options: local music upload and import.
     */
    private void initMusicUploadWindow() {
        if (mMusicUploadWindow == null) {
            mMusicUploadWindowView = LayoutInflater.from(this).inflate(R.layout.layout_family_music_upload_windows, null);
            //遮罩层
            mMusicUploadWindowView.findViewById(R.id.viewSpace).setOnClickListener(v -> {
                mMusicUploadWindow.dismiss();
            });
            //取消
            mMusicUploadWindowView.findViewById(R.id.iv_cancle).setOnClickListener(v -> {
                dismiss();
            });

            //从本地上传音乐
            mMusicUploadWindowView.findViewById(R.id.ll_upload_local_music).setOnClickListener(mMusicWindowClickListener);
            //从彩云中导入音乐
            mMusicUploadWindowView.findViewById(R.id.ll_upload_mcloud_music).setOnClickListener(mMusicWindowClickListener);
            mMusicUploadWindow = new CloudSdkUploadWindow(this, mMusicUploadWindowView);
        }
        try {
            mMusicUploadWindow.setOnDismissListener(() -> {
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.alpha = 1f;
                getWindow().setAttributes(attributes);
            });
            //添加透明度
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.alpha = 0.5f;
            getWindow().setAttributes(attributes);
            // Shown at the bottom; the inflated view is also passed as the anchor.
            mMusicUploadWindow.showAtLocation(mMusicUploadWindowView, Gravity.BOTTOM, 0, 0);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the file popup options, with NoDoubleClickListener filtering repeated taps. Local
     * upload records event id 2 and needs storage permission. Import records id 3 and opens
     * without a permission check. New folder closes the popup, opens the name dialog and records
     * id 4.
     */
    private NoDoubleClickListener mFileWindowClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View view) {
            int id = view.getId();
            if (id == R.id.viewSpace) {
                dismiss();
            } else if (id == R.id.ll_upload_file) {
                //从本地上传
                //记录点击事件
                CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.fcloud.doc.click.upload.ways", "id:2");

                if (checkPermission()) {
                    gotoNextPage(CloudSdkUploadLocFileActivity.class);
                }
            } else if (id == R.id.ll_upload_mcloud) {
                //从彩云中导入
                //记录点击事件
                CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.fcloud.doc.click.upload.ways", "id:3");

                gotoNextPage(CloudSdkImportUploadActivity.class);
            } else if (id == R.id.ll_create_folder) {
                //新建文件夹
                showCreateNewFolderDialog();
                //记录点击事件
                CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.fcloud.doc.click.upload.ways", "id:4");
            } else if (id == R.id.iv_cancle) {
                dismiss();
            }
        }
    };
    /**
     * Handles the music popup options. Unlike the file popup, both local music upload and import
     * are gated on checkPermission, and no click events are recorded.
     */
    private NoDoubleClickListener mMusicWindowClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View view) {
            int id = view.getId();
            if (id == R.id.viewSpace) {
                dismiss();
            } else if (id == R.id.ll_upload_local_music) {
                //从本地上传音乐
                if (checkPermission()) {
                    gotoNextPage(CloudSdkUploadLocMusicActivity.class);
                }
            } else if (id == R.id.ll_upload_mcloud_music) {
                //从彩云中导入音乐
                if (checkPermission()) {
                    gotoNextPage(CloudSdkImportUploadActivity.class);
                }
            } else if (id == R.id.iv_cancle) {
                dismiss();
            }
        }
    };


    /**
     * 跳转到下一个页面
     */
    private void gotoNextPage(Class targetClass) {
        // Passes the upload target to the next screen, both as an UploadFileParam (cloudType 2,
        // current path, cloud ID, family name) and as separate extras. Music catalogs add the
        // music flag. mFamilyCloud is dereferenced, so it must be non-null here.
        Intent intent = new Intent(this, targetClass);
        UploadFileParam param = new UploadFileParam();
        param.cloudType = 2;
        param.fullCatalogIdPath = mCurrentFullPath;
        param.cloudId = mCloudId;
        param.groupName = mFamilyCloud.cloudName;
        intent.putExtra("INTENT_PARAM_CLASS", param);
        intent.putExtra("INTENT_FAMILY_CLOUD_ID", mFamilyCloud.cloudID);
        intent.putExtra("INTENT_FULL_ID_PATH", mCurrentFullPath);
        intent.putExtra("INTENT_CLOUD_TYPE", 2);
        if (mCatalogType == TYPE_CATALOG_MUSIC) {
            intent.putExtra("INTENT_FAMILY_MUSIC", true);
        }
        startActivity(intent);
    }

    private void gotoTransManager() {
        // Opens the transfer list screen, reached from the title bar's second right icon.
        Intent intent = new Intent(this, TransManagerActivity.class);
        startActivity(intent);
    }


    private void initBottomMenuBar() {
        // The menu's onClickListener dispatches on item type, so only DELETE and DOWNLOAD items do
        // anything; other types fall through to the default branch.
        mBottomMenu = (BottomMenu) findViewById(R.id.bottom_menu);
        mAnchorBottomMenu = findViewById(R.id.anchor_bottom_menu);

        mBottomMenu.setOnClickListener((BottomMenu.OnClickListener) item -> {
                switch (item.type) {
                    case DELETE:
                        // 删除

                        showDeleteDialog();
                        break;
                    case DOWNLOAD:
                        // 下载
                        if (NetworkUtil.isMobileNetType(CloudSdkFamilyFileListActivity.this) && CloudSdkDialogUtil.isShowDownloadTips()) {

                            CloudSdkDialogUtil.createDownloadDialog(CloudSdkFamilyFileListActivity.this,
                                    ResourcesUtil.getString(R.string.txt_family_dialog_download_content), "",
                                    ResourcesUtil.getString(R.string.txt_family_cancel), null,
                                    ResourcesUtil.getString(R.string.txt_family_allow_download), view -> {
                                        startDownload();
                                    }, view -> {

                                    }).show();
                        } else {
                            startDownload();
                        }
                        break;
                    default:
                        break;
                }});

    }

    /**
     * Converts the selected items into ContentInfo records and queues them with the cloud ID and
     * current path. The last argument flags a music download when in the music catalog. A toast
     * names the download folder, and selection mode is then left.
     */
    private void startDownload() {
        //下载
        ArrayList<CloudSdkFamilyFileInfoModel> list = mFileListAdapter.getSelectItem();
        if (mCatalogType == TYPE_CATALOG_MUSIC) {
            //下载为音乐
            DownloadEvent.getInstance().startFileFamilyDownload(getSelectCloudContentList(list), mCloudId, mCurrentFullPath, true);
        } else {
            //不为音乐
            DownloadEvent.getInstance().startFileFamilyDownload(getSelectCloudContentList(list), mCloudId, mCurrentFullPath, false);
        }
        Toast.makeText(this, "已添加至下载列表,下载路径为" + Constant.MCS_DOWNLOAD_PATH, Toast.LENGTH_SHORT).show();
        mFileListAdapter.cancel(true);
    }

    /**
     * Copies the needed fields from each selected item's CloudContent into a new ContentInfo.
     * Items whose getContentInfo() is null are skipped, so the result can be shorter than the
     * selection. contentType is narrowed with an int cast.
     */
    private List<ContentInfo> getSelectCloudContentList(ArrayList<CloudSdkFamilyFileInfoModel> selectItem) {
        List<ContentInfo> cloudContentList = new ArrayList<>();
        for (CloudSdkFamilyFileInfoModel fileInfo : selectItem) {
            CloudContent cloudContent = fileInfo.getContentInfo();
            ContentInfo content = new ContentInfo();
            if (cloudContent != null) {
                content.midthumbnailURL = cloudContent.midthumbnailURL;
                content.extInfo = cloudContent.extInfo;
                content.contentID = cloudContent.contentID;
                content.contentName = cloudContent.contentName;
                content.contentSuffix = cloudContent.contentSuffix;
                content.contentSize = cloudContent.contentSize;
                content.contentType = (int) cloudContent.contentType;
                content.thumbnailURL = cloudContent.thumbnailURL;
                content.bigthumbnailURL = cloudContent.bigthumbnailURL;
                content.presentURL = cloudContent.presentURL;
                content.presentHURL = cloudContent.presentHURL;
                content.ETagOprType = cloudContent.ETagOprType;
                content.parentCatalogId = cloudContent.parentCatalogID;
                content.createTime = cloudContent.createTime;
                content.updateTime = cloudContent.lastUpdateTime;
                cloudContentList.add(content);
            }
        }
        return cloudContentList;
    }

    /**
     * CODE_TRANSFER_COUNT updates the badge: 0 hides it, 1 to 99 shows the number, and anything
     * above 99 shows "99+"; for example, 7 shows "7" and 150 shows "99+". CODE_PULL_REFRESH clears
     * the cached data for the previous catalog ID and the current path key, then reloads
     * mCurrentFullPath.
     */
    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case CODE_TRANSFER_COUNT:
                int transferCount = (int)msg.obj;
                if (transferCount!=0) {
                    mTitleBar.setCountVisibility(View.VISIBLE);
                    if (transferCount > 99) {
                        mTitleBar.setMessageCount("99+");
                    }else {
                        mTitleBar.setMessageCount(transferCount+"");
                    }
                }else{
                    mTitleBar.setCountVisibility(View.GONE);
                }
                break;
            case CODE_PULL_REFRESH:
                // mIsUpDownRefresh is set first, and pull-up is re-enabled, before requestDiskList
                // runs, so the base class treats this as a refresh.
                mIsUpDownRefresh = true;
                mPullRefreshLayout.setPullUpEnable(true);
                removeCacheData(mFilePathLayout.getPreviousCatalogId());
                mCacheCatalogList.remove(mFilePathLayout.getFamilyFilePathIdParam());
                requestDiskList(mCurrentFullPath);
        }
    }

    @Override
    public CloudSdkFamilyFileInfoModel getAdapterItem(int position) {
        // Lets the base class read items from this subclass adapter by position.
        return mFileListAdapter.getItem(position);

    }


    /**
     * 新建文件夹弹窗
     */
    private void showCreateNewFolderDialog() {
        // Closes the upload popup first, so the input dialog is not stacked over it. The dialog is
        // also reopened from createCatalogExt when the name is rejected as sensitive.
        dismiss();
        new CloudSdkFileInputDialog(this)
                .setMessageSingleLineMiddle()
                .setTitle("新建文件夹")
                .setMessage(getFormatPathText())
                .setEditTextLimitLenght(true)
                .setEditTextLimitLenght(40)
                .setOnClickBottomListener(new CloudSdkFileInputDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick(String content) {
                        // Empty names and names that StringUtil.isErrorCodeStr rejects stop here
                        // with a toast; only names that pass both checks reach createCatalogExt.
                        if (TextUtils.isEmpty(content)) {
                            Toast.makeText(getContext(), "请输入新文件夹的名称", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (StringUtil.isErrorCodeStr(content)) {
                            Toast.makeText(getContext(), "输入内容包括非法字符，请重新输入！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        createCatalogExt(content);
                    }

                    @Override
                    public void onNegtiveClick() {

                    }
                }).show();
    }

    /**
     * Builds the "location" line of the new-folder dialog from the path bar's current level. It
     * falls back to "家庭文件" when there is no level or its name is empty.
     */
    public String getFormatPathText() {
        String tip = "所在位置：";
        String select = "家庭文件";
        CloudCatalogInfo rootCatalogInfo = mFilePathLayout.getCurrentLevel();
        if (rootCatalogInfo != null && !TextUtils.isEmpty(rootCatalogInfo.catalogName)) {
            select = rootCatalogInfo.catalogName;
        }
        return tip + select;
    }


    /**
     * 新建文件夹
     */
    public void createCatalogExt(String fileName) {
        // Creates a folder named fileName under mCurrentFullPath using a raw OkHttp callback. A
        // network failure shows a toast. A parsed response goes through
        // SystemUtil.processResponse, which routes error codes and success, and progress is hidden
        // once processResponse returns.
        showGrayProgress();

        CreateCloudDocReq req = new CreateCloudDocReq();
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        CommonAccountInfo commonAccountInfo = new CommonAccountInfo();
        commonAccountInfo.account = userInfo.getAccount();
        commonAccountInfo.accountType = "1";
        req.commonAccountInfo = commonAccountInfo;

        req.cloudID = mCloudId;
        req.docLibName = fileName;
        // The folder is created under the current path, so it appears in the level shown in the
        // path bar.
        req.path = mCurrentFullPath;

        Map<String, String> headers = FamilyCommonUtil.getPostHeaders();
        String reqStr = JsonUtil.object2JsonString(req);
        CloudSdkBaseNetWork.getInstance().requestJson("", CloudSdkBaseUrlConfig.BASE_URL_PSBO + "/andAlbum/openApi/createCloudDocV2",
                reqStr, headers, new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                SystemUtil.networkErrorToast(getBaseActivity(), getString(R.string.Create_failed_please_try_again_later));
                e.printStackTrace();
                hideProgress();
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                CreateCloudDocRsp rsp = JsonUtil.parseObject(response, CreateCloudDocRsp.class);
                SystemUtil.processResponse(rsp, new ResponseResultInterface() {
                    @Override
                    public void onError(String code) {
                        // Each known error code gets its own message. Only the sensitive-word case
                        // reopens the name dialog, and only the non-member case finishes the
                        // screen and posts RemoveFromFamilyEvent; any other code shows the generic
                        // failure text.
                        if (code.equals("1809012000")) {
                            //目录名有敏感词
                            showToast(getString(R.string.cloud_sensitive_word_error_re_enter));
                            runOnUiThread(() -> showCreateNewFolderDialog());
                        } else if (code.equals("1809011800")) {
                            //目录层级已达上限
                            showToast(getString(R.string.catalog_level_max_tip));
                        } else if (code.equals("1809011501")) {
                            //非家庭群成员
                            showToast(getString(R.string.create_failed_not_member_family_cloud));
                            finish();
                            EventBus.getDefault().post(new RemoveFromFamilyEvent());
                        } else if (code.equals("1809011510")) {
                            //内容目录已被其他成员删除
                            showToast(getString(R.string.create_failed_catalog_has_been_delete));
                        } else if (code.equals("1809012303")) {
                            //家庭云实例不存在
                            showToast(getString(R.string.create_failed_family_not_exists));
                        } else {
                            showToast(getString(R.string.Create_failed_please_try_again_later));
                        }
                    }

                    @Override
                    public void onSuccess() {
                        // On success, clears the cached listing of the current category, then on
                        // the UI thread adds the new folder as a path level, shows its name as the
                        // title and loads it. The user ends up inside the new folder.
                        removeCacheData(mFilePathLayout.getCurrentCategoryId());
                        runOnUiThread(() -> {
                            CloudCatalogInfo catalog = rsp.getCatalogInfo();
                            mFilePathLayout.addLevel(catalog);
                            mTitleBar.setTitle(catalog.catalogName);
                            requestDiskList(mFilePathLayout.getFamilyFilePathIdParam());
                            showToast(getString(R.string.create_success));
                        });
                    }
                });
                // Runs after processResponse has returned, whichever branch was taken.
                hideProgress();
            }
        });
    }

    /**
     * 无删除权限弹框
     */
    private void showNoDeletePermission() {
        // Shown to non-owners when nothing in the selection may be deleted. Its single button does
        // nothing but close, and the selection stays.
        new CloudSdkBaseDialog.Builder(getContext())
                .setTitle("删除文件")
                .setMessage("删除失败，只能删除自己上传的文件")
                .setRight("取消")
                .showLeft(false)
                .canBack(false)
                .setTouchOutside(false)
                .setWidthScale(0.7f)
                .setOnRightClickListener(view -> {
                })
                .create().show();
    }

    /**
     * 删除弹窗
     */
    void showDeleteDialog() {
        // Non-owners may not delete any selection that includes folders, or one made only of other
        // members' files; a mixed selection gets a warning message instead. Owners skip these
        // checks. On confirm, folder IDs for the current path and file IDs are collected and
        // handed to deleteCatalogContent.
        String msg = getString(R.string.confirm_delete_selected_files);
        //不是家庭群主
        if (!mIsFamilyOwner) {
            if (mFileListAdapter.getFileListSelectedType() == FileListSelectedType.MULTIPLE_CATALOG
                    || mFileListAdapter.getFileListSelectedType() == FileListSelectedType.SINGLE_CATALOG) {

                showNoDeletePermission();
                return;
            }
            // Status 2 and 3 are handled as the existing comments say; any other status keeps the
            // default confirm text.
            int status = mFileListAdapter.getSelectedContentOwner();
            if (status == 2) {
                //选中的都不是自己上传的
                showNoDeletePermission();
                return;
            } else if (status == 3) {
                //有部分是自己上传的
                msg = "只能删除自己上传的文件，确定删除？";
            }
        }

        new CloudSdkConfirmDialog(CloudSdkFamilyFileListActivity.this, CloudSdkConfirmDialog.Style.STYLE_BLACK)
                .setTitle("删除文件")
                .setMessage(msg)
                .setPositive("删除")
                .setOnClickBottomListener(new CloudSdkConfirmDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        //需要删除的文件夹
                        ArrayList<String> currentCatalogList = mFileListAdapter.getFamilyCatalogSelectIds(mCurrentFullPath);
                        //需要删除的文件
                        ArrayList<String> contentList = mFileListAdapter.getContentSelectIds();

                        // Runs only when both folder and file deletion succeed. It leaves
                        // selection mode and asks the family file tab to refresh. It reloads the
                        // list only when cancelling does not finish the screen, since
                        // mIsCancelFinish makes onCancel call finish.
                        deleteCatalogContent(contentList, currentCatalogList, () -> {
                            mFileListAdapter.cancel(true);
                            EventBus.getDefault().post(new RefreshFamilyFileTabEvent());
                            //取消选择后不关闭页面时，才重新请求列表
                            if (!mIsCancelFinish) {
                                mIsUpDownRefresh = true;
                                requestDiskList(mCurrentFullPath);
                            }
                            // Hides the progress that every delete batch showed; the success paths
                            // of deleteCatalog and deleteContent never hide it themselves.
                            hideProgress();
                        });
                    }

                    @Override
                    public void onNegtiveClick() {
                    }
                })
                .show();
    }

}
