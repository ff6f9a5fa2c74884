/*
 * Lets the user pick files and folders from their personal cloud disk listing and copy them into a
 * share group folder or into a family cloud file area, music area or photo album. onCreate reads
 * the destination from intent extras, builds the view and loads the first page of the listing.
 * requestDiskList sends each listing request either to the personal catalog XML query or, in
 * family music mode, to a family content JSON query, and both page through 20 items at a time
 * using the inherited mIndex. The upload button picks one of three copy requests from mCloudType
 * and the family flags. Each copy request shows a progress overlay and posts an ImportUploadEvent
 * on success, and its success listener shows a tip, posts CloseUploadWindowEvent and finishes. The
 * share group path first chains a request that records a group activity entry, and only then runs
 * the listener.
 */
package com.chinamobile.mcloud.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.TextView;

import com.chinamobile.mcloud.community.R;
import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkCallback;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.data.McsAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.data.McsDynamicContentInfo;
import com.chinamobile.mcloud.sdk.base.data.McsUserDynamicInfo;
import com.chinamobile.mcloud.sdk.base.data.createUserDynamicInfo.McsCreateUserDynamicInfoReq;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudContent;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.copycontentsmcs.CopyContentsMCSReq;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.copycontentsmcs.CopyContentsMCSRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.getIndividualcontent.GetIndividualContentReq;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.getIndividualcontent.GetIndividualContentRsp;
import com.chinamobile.mcloud.sdk.base.data.getdisk.McsGetDiskReq;
import com.chinamobile.mcloud.sdk.base.data.getdisk.McsGetDiskResult;
import com.chinamobile.mcloud.sdk.base.data.getdisk.McsGetDiskRsp;
import com.chinamobile.mcloud.sdk.base.data.localfile.PictureInfoBean;
import com.chinamobile.mcloud.sdk.base.data.moveGroupContentCatalog.McsMoveGroupContentCatalogRsp;
import com.chinamobile.mcloud.sdk.base.data.uploadConsToGroCatalog.McsUploadConsToGroCatalogReq;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.base.util.XmlUtil;
import com.chinamobile.mcloud.sdk.common.activity.sharegroup.CloudSdkChooseGroupFilePathActivity;
import com.chinamobile.mcloud.sdk.common.data.CloudSdkFileInfoModel;
import com.chinamobile.mcloud.sdk.common.event.CloseUploadWindowEvent;
import com.chinamobile.mcloud.sdk.common.event.ImportUploadEvent;
import com.chinamobile.mcloud.sdk.common.file.filelist.CloudSdkCommFileListActivity;
import com.chinamobile.mcloud.sdk.common.file.multiple.CloudSdkCommFileMultipleChoiceActivity;
import com.chinamobile.mcloud.sdk.common.file.multiple.CloudSdkCommMultipleChoiceFileListAdapter;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkFileModuleUtil;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkFileUtil;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkStringUtil;
import com.chinamobile.mcloud.sdk.common.util.DataCacheCenter;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkCommonMultiStatusLayout;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkSelectedTitleBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * Extends the multiple-choice file list screen with its own adapter and listing requests. The path
 * layout, pull-refresh layout, status layout, page index mIndex, isUpDownRefresh and mHandler are
 * inherited fields that are not declared in this class.
 */
public class CloudSdkImportUploadActivity extends CloudSdkCommFileMultipleChoiceActivity {

    private String TAG = CloudSdkImportUploadActivity.class.getSimpleName();

    private TextView mTvDirPath;
    private TextView mTvUpload;
    private TextView mTvShareLocation;
    private CloudSdkSelectedTitleBar mSelectedTitleBar;
    /**
     * Breadcrumb catalogs for the chosen destination. They are sent to the path chooser and
     * replaced by the chooser's result.
     */
    private ArrayList<McsCatalogInfo> mPathCatalogList;
    /**
     * Destination catalog shown in the path label. It starts as the group ID unless the intent
     * carries a non-empty catalog ID, and it is also passed as PHOTO_ID when the album chooser is
     * launched.
     */
    private String mCatalogId;
    private String mCatalogName;
    private String mGroupId;
    private String mGroupName;
    /**
     * Destination sent as destCatalogID for a group copy and as destPath for a family file copy.
     * The path chooser's result replaces it.
     */
    private String mFullIdPath;
    private String mFamilyCloudId;
    /**
     * Created in initFileListAdapter and returned by getFileListAdapter. initView, both listing
     * requests and all copy requests read selections and data from it.
     */
    private CloudSdkImportUploadAdapter mFileListAdapter;
    /**
     * These two flags choose the family copy destType, which suffixes the personal listing keeps,
     * which family content type is queried, and the ImportUploadEvent code.
     */
    private boolean mIsFamilyPhoto;
    private boolean mIsFamilyMusic;
    /**
     * Target album ID. When it is null, the upload button first launches the album chooser, and
     * the ID returned from the chooser is stored here.
     */
    private String mPhotoId;
    private String mOptNickName;

    private final int REQUEST_CHOOSE_PATH = 2;
    private final int MSG_SAVE_ERROR = 3;
    private final int REQUEST_FAMILY_PHOTO_CHOOSE = 4;
    /**
     * A value of 2 selects the family cloud destination. Any other value, including the default 1,
     * selects the share group destination.
     */
    private int mCloudType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before initSystemCatalog and super.onCreate run, so the destination
        // fields and flags are already set when those calls use them.
        Intent intent = getIntent();
        if (intent != null) {
            mGroupId = intent.getStringExtra("groupId");
            mGroupName = intent.getStringExtra("groupName");
            mOptNickName = intent.getStringExtra("optNickName");
            mCatalogName = intent.getStringExtra("INTENT_CATALOG_NAME");
            String catalogId = intent.getStringExtra("INTENT_CATALOG_ID");
            mPathCatalogList = (ArrayList<McsCatalogInfo>) intent.getSerializableExtra("INTENT_CATALOG_PATH_LIST");
            mFullIdPath = intent.getStringExtra("INTENT_FULL_ID_PATH");
            mCloudType = intent.getIntExtra("INTENT_CLOUD_TYPE", 1);
            mFamilyCloudId = intent.getStringExtra("INTENT_FAMILY_CLOUD_ID");
            mIsFamilyPhoto = intent.getBooleanExtra("INTENT_FAMILY_PHOTO", false);
            mIsFamilyMusic = intent.getBooleanExtra("INTENT_FAMILY_MUSIC", false);
            mPhotoId = intent.getStringExtra("INTENT_FAMILY_PHOTO_ID");

            // Example: groupId "g1" with an empty catalog extra gives mCatalogId "g1", so the
            // label shows the "all" text. A catalog extra "c7" gives "c7", so the label shows
            // mCatalogName.
            mCatalogId = mGroupId;
            if (!TextUtils.isEmpty(catalogId)) {
                mCatalogId = catalogId;
            }
        }

        initSystemCatalog();
        super.onCreate(savedInstanceState);

        // Family mode needs a family cloud ID and group mode needs a group ID. If the needed ID is
        // missing, the screen shows a toast and finishes, and the return skips view setup and the
        // first listing request.
        if (mCloudType == 2) {
            if (mFamilyCloudId == null) {
                showToast("未获取到家庭信息");
                finish();
                return;
            }
        } else {
            if (mGroupId == null) {
                showToast("未获取到群组信息");
                finish();
                return;
            }
        }
        mTvDirPath = findViewById(R.id.tv_dir_path);
        if (mCatalogId == null || mCatalogId.equals(mGroupId)) {
            mTvDirPath.setText(getString(R.string.comm_all));
        } else {
            mTvDirPath.setText(mCatalogName);
        }
        // mTvShareLocation is looked up in initView, and that lookup has to have run before this
        // line.
        mTvShareLocation.setText(mGroupName);

        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        // The root catalog ID is built by appending a fixed suffix to the current user's ID.
        mFilePathLayout.setRootCatalogId(userInfo.getUserid()+"00019700101000000001");
        mFilePathLayout.setRootCatalogName(getString(R.string.comm_all));

        // Loads the first page for whatever catalog the path layout currently reports.
        requestDiskList(mFilePathLayout.getCurrentCategoryId());
    }

    @Override
    protected void initFileListAdapter() {
        mFileListAdapter = new CloudSdkImportUploadAdapter(this);
    }

    @Override
    protected void initView() {
        super.initView();
        mSelectedTitleBar = findViewById(R.id.selected_titleBar);
        initTranslucenceProgress();
        mTitleBar.setTitle(getString(R.string.comm_all));
        mSelectedTitleBar.setTitle(getString(R.string.comm_all));
        mTvUpload = findViewById(R.id.tv_upload);
        mTvShareLocation = findViewById(R.id.tv_share_location);

        // Moving to another folder turns pull-down and pull-up back on. If the adapter's show
        // state is anything other than 1, it also cancels selection, so a selection does not carry
        // into the new folder.
        mFilePathLayout.setOnPathChangeListener((layout)->{
            mPullRefreshLayout.setPullUpEnable(true);
            mPullRefreshLayout.setPullDownEnable(true);
            if (mFileListAdapter.getShowState() != 1) {
                mFileListAdapter.cancel(true);
            }
        });

        // In family mode the adapter is told to ignore entries of type 2.
        if (mCloudType == 2) {
            mFileListAdapter.addIgnoreType(2);
        }

        // Family photo mode with no album launches the album chooser, and with an album it copies
        // straight into that album. Family file mode copies to mFullIdPath, and any other mode
        // does a share group copy. The family listeners leave the overlay alone because the family
        // copy request hides it itself.
        mTvUpload.setOnClickListener((v) -> {
            if (mCloudType == 2) {
                if (mIsFamilyPhoto) {
                    Logger.d(TAG, "家庭云相册转存");
                    if (mPhotoId == null) {
                        copyToFamilyPhoto();
                    } else {
                        requestUploadToFamilyPhoto(mPhotoId);
                    }
                } else {
                    Logger.d(TAG, "家庭云文件转存");
                    // Selected catalog and content IDs are gathered with the path layout passed
                    // in.
                    this.requestUploadConsToFamilyCatalog(mFullIdPath, mFileListAdapter.getFamilyCatalogSelectIds(mFilePathLayout), mFileListAdapter.getFamilyContentSelectIds(mFilePathLayout), ()->{
                        showToast(generateSaveSuccessTip());
                        EventBus.getDefault().post(new CloseUploadWindowEvent());
                        finish();
                    });
                }
            } else {
                Logger.d(TAG, "共享群转存");
                // The listener hides the overlay itself because the group copy's success path
                // never hides it.
                this.requestUploadConsToGroCatalog(mFileListAdapter.getCatalogSelectIds(), mFileListAdapter.getContentSelectIds(), ()->{
                    hideProgress();
                    showToast(generateSaveSuccessTip());
                    EventBus.getDefault().post(new CloseUploadWindowEvent());
                    finish();
                });
            }
        });

        // Opens the destination chooser with the current group and catalog. The
        // REQUEST_CHOOSE_PATH branch of onActivityResult applies the choice.
        findViewById(R.id.layout_dir_path).setOnClickListener((v) -> {
            Intent intent = new Intent(this, CloudSdkChooseGroupFilePathActivity.class);
            intent.putExtra("INTENT_GROUP_ID", mGroupId);
            intent.putExtra("INTENT_GROUP_NAME", mGroupName);
            intent.putExtra("INTENT_TITLE", mCatalogName);
            intent.putExtra("INTENT_CATALOG_ID", mCatalogId);
            intent.putExtra("INTENT_CATALOG_PATH_LIST", mPathCatalogList);
            startActivityForResult(intent, REQUEST_CHOOSE_PATH);
        });

        // 监听Adapter状态变化
        mFileListAdapter.setOnStateChangeListener(new CloudSdkCommMultipleChoiceFileListAdapter.StateChangeListener() {
            // Leaving selection mode disables upload, restores both pull gestures and resets the
            // button label to its no-count text.
            @Override
            public void onCancel() {
                mTvUpload.setEnabled(false);
                mPullRefreshLayout.setPullDownEnable(true);
                mPullRefreshLayout.setPullUpEnable(true);
                refreshConfirmBtnCount(0);
            }

            @Override
            public void onDelete(ArrayList<Integer> positions) {
                refreshConfirmBtnCount(mFileListAdapter.getSelectCount());
            }

            @Override
            public void onSelect(int position, int size) {
                refreshConfirmBtnCount(mFileListAdapter.getSelectCount());
            }

            // Entering selection mode enables upload and blocks pull refresh and load-more, so the
            // listed items cannot change while items are selected.
            @Override
            public void onSelectMode() {
                mTvUpload.setEnabled(true);
                refreshConfirmBtnCount(mFileListAdapter.getSelectCount());
                mPullRefreshLayout.setPullDownEnable(false);
                mPullRefreshLayout.setPullUpEnable(false);
            }

            // Unchecking everything keeps selection mode but disables upload until something is
            // picked again.
            @Override
            public void onSelectUncheckAllMode() {
                mTvUpload.setEnabled(false);
                refreshConfirmBtnCount(mFileListAdapter.getSelectCount());
            }

            @Override
            public void onUnSelect(int position, int size) {
                refreshConfirmBtnCount(mFileListAdapter.getSelectCount());
            }

            // Nothing to do when selection completes, because the upload button starts the copy.
            @Override
            public void onDone(ArrayList<Integer> positions) {

            }

        });
    }

    /**
     * The single-argument form always refreshes and passes no listener. Only family music mode
     * uses the family listing, while family photo and family file modes list the personal disk.
     */
    @Override
    protected void requestDiskList(String catalogId) {
        if (mCloudType == 2 && mIsFamilyMusic) {
            requestFamilyDiskList(catalogId, true,null);
        } else {
            requestPersonalDiskList(catalogId, true, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any result code other than RESULT_OK are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Replaces the destination catalog, name, ID path and breadcrumbs, then updates
                // the path label.
                case REQUEST_CHOOSE_PATH:
                    if (data != null) {
                        String catalogId = data.getStringExtra("RESULT_CATALOG_ID");
                        String catalogName = data.getStringExtra("RESULT_CATALOG_NAME");
                        String fullIdPath = data.getStringExtra("RESULT_FULL_ID_PATH");
                        mPathCatalogList = (ArrayList<McsCatalogInfo>) data.getSerializableExtra("RESULT_CATALOG_PATH_LIST");
                        mCatalogId = catalogId;
                        mCatalogName = catalogName;
                        mFullIdPath = fullIdPath;
                        mTvDirPath.setText(mCatalogName);
                    }
                    break;
                // The album picked in the chooser is stored and the copy into it starts at once.
                case REQUEST_FAMILY_PHOTO_CHOOSE:
                    mPhotoId = data.getStringExtra("Photo_Id");
                    this.requestUploadToFamilyPhoto(mPhotoId);
                default:
                    break;
            }
        }
    }

    /**
     * 请求上传到家庭云相册目录
     */
    public void requestUploadToFamilyPhoto(String photoId) {
        // 相册根目录ID拼接相册ID
        String catalogId = CloudSdkBaseUrlConfig.FAMILY_ROOT_PHOTO_CATALOG_ID + photoId;
        // The destination is the album root constant followed by the album ID. For example, a root
        // of "R" and an album "p9" give "Rp9". The family selection IDs go along as the sources.
        this.requestUploadConsToFamilyCatalog(catalogId, mFileListAdapter.getFamilyCatalogSelectIds(mFilePathLayout), mFileListAdapter.getFamilyContentSelectIds(mFilePathLayout), ()->{
            showToast(generateSaveSuccessTip());
            EventBus.getDefault().post(new CloseUploadWindowEvent());
            finish();
        });
    }

    /**
     * 家庭云转存
     */
    public void requestUploadConsToFamilyCatalog(String destPath, List<String> catalogList, List<String> contentList, CloudSdkCommFileListActivity.OnSuccessListener listener) {
        // The source type is fixed, and destType is set to 1000, 1001 or 1002 for photo, music or
        // other family modes. The account type is always "1".
        CopyContentsMCSReq requestObj = new CopyContentsMCSReq();

        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        CommonAccountInfo commonAccountInfo = new CommonAccountInfo();
        commonAccountInfo.account = userInfo.getAccount();
        commonAccountInfo.accountType = "1";
        requestObj.commonAccountInfo = commonAccountInfo;
        requestObj.sourceType = 3000;
        requestObj.destCloudID = mFamilyCloudId;
        requestObj.destPath = destPath;
        if (mIsFamilyPhoto) {
            requestObj.destType = 1000;
        } else if (mIsFamilyMusic) {
            requestObj.destType = 1001;
        } else {
            requestObj.destType = 1002;
        }
        // A null list leaves the matching array field unset. A non-null list is copied into an
        // array of the same size.
        if (catalogList != null) {
            requestObj.catalogList = catalogList.toArray(new String[catalogList.size()]);
        }
        if (contentList != null) {
            requestObj.contentList = contentList.toArray(new String[contentList.size()]);
        }

        // The overlay shown here is hidden in both onError and onSuccess below.
        showGrayProgress();
        Map<String, String> mapHeader = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(),
                userInfo.getToken());
        String url = CloudSdkBaseUrlConfig.BASE_URL_PSBO + "/andAlbum/openApi/copyContentsMCS";
        String jsonData = JsonUtil.object2JsonString(requestObj);
        CloudSdkBaseNetWork.getInstance().requestJson("", url, jsonData,
                mapHeader, new CloudSdkCallback<CopyContentsMCSRsp>(false) {
            @Override
            public void onError(String errorCode, String errorMsg, Response response) {
                // Any error code not matched here is passed to showErrorToast.
                if (errorCode.equals("1809111400")) {
                    // 转存内容不能超过200
                    showToast("转存失败，转存内容不能超过200");
                } else {
                    showErrorToast(errorCode);
                }
                hideProgress();
            }

            @Override
            public void onSuccess(CopyContentsMCSRsp requestObj, String msg, Response response) {
                // The listener is posted to the UI thread because it shows a toast and finishes
                // the activity.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess();
                    }
                });
                // 通知家庭云列表刷新
                if (mIsFamilyPhoto) {
                    // The event code tells family screens which area to refresh: 1 for the album,
                    // 3 for music and 2 for files. The group path posts 0.
                    EventBus.getDefault().post(new ImportUploadEvent(1));
                } else if (mIsFamilyMusic) {
                    EventBus.getDefault().post(new ImportUploadEvent(3));
                } else {
                    EventBus.getDefault().post(new ImportUploadEvent(2));
                }
                hideProgress();
            }

            @Override
            public String getDefaultMsg() {
                return "转存失败，请稍后再试";
            }
        });
    }

    /**
     * 共享群转存
     */
    public void requestUploadConsToGroCatalog(List<String> uploadCatalogList, List<String> uploadContentList, CloudSdkCommFileListActivity.OnSuccessListener
            listener) {
        // The destination is mFullIdPath and not mCatalogId. The selected lists are placed in the
        // request without being copied.
        McsUploadConsToGroCatalogReq requestObj = new McsUploadConsToGroCatalogReq();

        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        McsAccountInfo accountInfo = new McsAccountInfo();
        accountInfo.accountName = userInfo.getAccount();
        accountInfo.accountType = "1";
        requestObj.accountInfo = accountInfo;
        requestObj.groupID = mGroupId;
        requestObj.uploadCatalogList = uploadCatalogList;
        requestObj.uploadContentList = uploadContentList;
        requestObj.destCatalogID = mFullIdPath;

        showGrayProgress();
        Map<String, String> mapHeader = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(),
                userInfo.getToken());
        String url = CloudSdkBaseUrlConfig.DSDP_ISBO_SERVER + "/isbo/openApi/uploadConsToGroCatalog";
        String jsonData = JsonUtil.object2JsonString(requestObj);
        CloudSdkBaseNetWork.getInstance().requestJson("", url, jsonData,
                mapHeader, new CloudSdkCallback<McsMoveGroupContentCatalogRsp>(false) {
            @Override
            public void onError(String errorCode, @Nullable String errorMsg, @Nullable Response response) {
                // The overlay is hidden before the error toast, so the user can retry from the
                // same screen.
                hideProgress();
                if (errorCode.equals("1909011511")) {
                    // 需要上传的文件或文件夹不属于该群组
                    showToast("需要上传的文件或文件夹不属于该群组");
                } else {
                    showErrorToast(errorCode);
                }
            }

            // The overlay stays up and the listener is not run here. It is handed to
            // requestCreateUserDynamicInfo, which runs it from onFinally, so the window closes
            // after that second request returns.
            @Override
            public void onSuccess(McsMoveGroupContentCatalogRsp requestObj, String msg, Response
                    response) {
                // 创建用户动态并提醒
                requestCreateUserDynamicInfo(listener);
                EventBus.getDefault().post(new ImportUploadEvent(0));
            }

            @Override
            public String getDefaultMsg() {
                return "转存失败，请稍后再试";
            }
        });
    }

    /**
     * 创建用户动态并提醒
     */
    public void requestCreateUserDynamicInfo(CloudSdkCommFileListActivity.OnSuccessListener listener) {
        // Builds one activity entry for each currently selected item. A file entry carries content
        // ID, name, size, thumbnails, preview URL and content type. A folder entry carries only ID
        // and name. An item with neither is still added as an empty entry.
        McsCreateUserDynamicInfoReq requestObj = new McsCreateUserDynamicInfoReq();

        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        McsAccountInfo accountInfo = new McsAccountInfo();
        accountInfo.accountName = userInfo.getAccount();
        accountInfo.accountType = "1";
        McsUserDynamicInfo userDynamicInfo = new McsUserDynamicInfo();
        userDynamicInfo.accountInfo = accountInfo;
        userDynamicInfo.groupID = mGroupId;
        userDynamicInfo.dynamicType = "1";

        List<McsDynamicContentInfo> userDynamicContentInfoList = new ArrayList<>();
        for (CloudSdkFileInfoModel model : mFileListAdapter.getSelectItem()) {
            McsDynamicContentInfo dynamicContentInfo = new McsDynamicContentInfo();
            if (model.getContentInfo() != null) {
                dynamicContentInfo.contentType = Constant.CONTENT_TYPE_CONTENT;
                dynamicContentInfo.contentID = model.getContentInfo().contentID;
                dynamicContentInfo.contentName = model.getContentInfo().contentName;
                dynamicContentInfo.contentSize = model.getContentInfo().contentSize;
                dynamicContentInfo.thumbnailURL = model.getContentInfo().thumbnailURL;
                dynamicContentInfo.bigthumbnailURL = model.getContentInfo().bigthumbnailURL;
                dynamicContentInfo.presentURL = model.getContentInfo().presentURL;
                dynamicContentInfo.userContentType = model.getContentInfo().contentType;
            } else if (model.getCatalogInfo() != null) {
                dynamicContentInfo.contentType = Constant.CONTENT_TYPE_CATALOG;
                dynamicContentInfo.contentID = model.getCatalogInfo().catalogID;
                dynamicContentInfo.contentName = model.getCatalogInfo().catalogName;
            }
            userDynamicContentInfoList.add(dynamicContentInfo);
        }
        // dynamicType is assigned "1" both when the info is created and again here.
        userDynamicInfo.dynamicType = "1";
        userDynamicInfo.userDynamicContentInfoList = userDynamicContentInfoList;
        requestObj.userDynamicInfo = userDynamicInfo;

        Map<String, String> mapHeader = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(),
                userInfo.getToken());
        String url = CloudSdkBaseUrlConfig.DSDP_ISBO_SERVER + "/isbo/openApi/createUserDynamicInfo";
        String jsonData = JsonUtil.object2JsonString(requestObj);
        // Both outcomes are only logged. Running the listener, and so closing the window, is left
        // to onFinally.
        CloudSdkBaseNetWork.getInstance().requestJson("", url, jsonData,
                mapHeader, new CloudSdkCallback<McsMoveGroupContentCatalogRsp>(false) {
            @Override
            public void onError(String errorCode, @Nullable String errorMsg, @Nullable Response response) {
                Logger.d(TAG, "创建用户动态 失败");
            }

            @Override
            public void onSuccess(McsMoveGroupContentCatalogRsp requestObj, String msg, Response
                    response) {
                Logger.d(TAG, "创建用户动态 成功");
            }

            @Override
            public void onFinally() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess();
                    }
                });
            }
        });
    }

    /**
     * 获取成功提醒文字
     */
    public String generateSaveSuccessTip() {
        // The selection count is read when the tip is built. Three items give "转存成功3个文件", and zero
        // gives just "转存成功".
        int selectCount = mFileListAdapter.getSelectCount();
        String saveToSuccessTip = "转存成功";
        if (selectCount == 0) {
            return saveToSuccessTip;
        } else {
            return saveToSuccessTip + selectCount + "个文件";
        }
    }

    /**
     * 刷新转存按钮文字
     */
    public void refreshConfirmBtnCount(int count) {
        // With zero items the button shows the plain save label. Otherwise the
        // cloud_preview_file_name format string is filled with that label and the count as a
        // string.
        if (count == 0) {
            mTvUpload.setText(getString(R.string.cloud_share_group_confirm_save_to));
        } else {
            mTvUpload.setText(String.format(getString(R.string.cloud_preview_file_name),
                    getString(R.string.cloud_share_group_confirm_save_to), count + ""));
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        // Every message goes to the base handler first, and MSG_SAVE_ERROR also shows a toast.
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_SAVE_ERROR:
                showToast("共享操作失败");
                break;
            default:
                break;
        }
    }

    /**
     * 转存到家庭云相册
     */
    private void copyToFamilyPhoto() {
        // Only family-content selections are passed on, each by its big thumbnail URL used as the
        // picture path. The list is stored in DataCacheCenter before launch. The family cloud ID and
        // current catalog ID go as cloud and photo IDs, and the album ID is read back as
        // "Photo_Id".
        List<McsContentInfo> familyContentSelect = mFileListAdapter.getFamilyContentSelect();
        List<PictureInfoBean> uploadPictureList = new ArrayList<>();
        // Only the family content selection is read here, so an empty selection still launches the
        // chooser with an empty picture list.
        for (McsContentInfo contentInfo : familyContentSelect) {
            PictureInfoBean infoBean = new PictureInfoBean();
            infoBean.path = contentInfo.bigthumbnailURL;
            uploadPictureList.add(infoBean);
        }
        Map<String, Object> params = new HashMap<>();
        DataCacheCenter.addUploadPictureToPhotoDesc(uploadPictureList);
        params.put("CLOUD_ID", mFamilyCloudId);
        params.put("PHOTO_ID", mCatalogId);
        params.put("mimeType", 1);
        params.put("is_from_mcloud", true);
        ActivityUtil.startActivityForResult(this, "/family/cloudSdk/UploadPhotoDescriptionActivity", params, REQUEST_FAMILY_PHOTO_CHOOSE);
    }

    /**
     * Uses the same routing as the single-argument form, but the caller chooses refresh or next
     * page and may pass a listener that runs after a reply arrives.
     */
    @Override
    protected void requestDiskList(String catalogId, boolean isRefresh, CloudSdkCommFileListActivity.OnSuccessListener onSuccessListener) {
        if (mCloudType == 2 && mIsFamilyMusic) {
            requestFamilyDiskList(catalogId, isRefresh,onSuccessListener);
        } else {
            requestPersonalDiskList(catalogId,isRefresh, onSuccessListener);
        }
    }

    @Override
    protected CloudSdkImportUploadAdapter getFileListAdapter() {
        return mFileListAdapter;
    }


    /**
     * The loading status is shown only on a refresh that was not started by a pull gesture.
     * isUpDownRefresh is reset on every call, so only the call right after a gesture skips it.
     */
    protected void requestPersonalDiskList(final String catalogID, final boolean isRefresh, final CloudSdkCommFileListActivity.OnSuccessListener onSuccessListener) {
        if (isRefresh && !isUpDownRefresh) {
            mMultiStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.LOADING);
        }
        isUpDownRefresh = false;
        McsGetDiskReq requestObj = new McsGetDiskReq();
        final UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        requestObj.catalogID = catalogID;
        requestObj.sortDirection = 1;
        requestObj.contentSortType = 0;
        requestObj.msisdn = userInfo.getAccount();
        requestObj.catalogType = -1;
        // Pages hold 20 items. A refresh asks for items 1–20 and re-enables load-more. A next page
        // uses mIndex: 1 gives 21–40 and 2 gives 41–60. mIndex is set to 1 after a refresh and
        // increased after each appended page.
        if (isRefresh) {
            requestObj.startNumber = 1;
            requestObj.endNumber = 20;
            mPullRefreshLayout.setPullUpEnable(true);
        } else {
            requestObj.startNumber = 20 * mIndex + 1;
            requestObj.endNumber = 20 * (mIndex + 1);
        }

        Map<String, String> mapHeader = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(),
                userInfo.getToken());
        String url = CloudSdkBaseUrlConfig.BASE_URL_OSE + "richlifeApp/devapp/ICatalog";
        String xmlData = XmlUtil.Object2XmlString(requestObj);
        CloudSdkBaseNetWork.getInstance().requestXml("", url, xmlData, mapHeader, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                hideProgress();
                // A network failure sends handler message 1002 and stops the refresh animation,
                // the same as a completed reply does, and then shows a toast.
                mHandler.sendEmptyMessage(1002);
                mPullRefreshLayout.stopRefresh(600L);
                SystemUtil.networkErrorToast(CloudSdkImportUploadActivity.this, "请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 如果上一次搜索取消了，就不绘制了
                if (!mFilePathLayout.getCurrentCategoryId().equals(catalogID)) {
                    // A reply for a folder the user has already left is closed without reading its
                    // body, so it never overwrites the current list.
                    response.close();
                    return;
                }
                final List<CloudSdkFileInfoModel> list = new ArrayList<>();
                String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    // A failure while reading the body goes through onFailure, so the same cleanup
                    // runs.
                    onFailure(call, e);
                    return;
                }
                McsGetDiskRsp rsp = XmlUtil.xml2Object(body, McsGetDiskRsp.class);
                // Only result code 0 builds a list. For an unparsable body or a non-zero code the
                // list stays empty, so the check below disables load-more.
                if (rsp != null && rsp.resultCode == 0L) {
                    Logger.i("MainTest", "获取云盘列表成功");
                    // On a first page at the top level, the three system entries are put in front
                    // of the cloud items. This needs the photo model to exist.
                    if (isRefresh && mFilePathLayout.isTopLevel() && mSysPhotoInfoModel != null) { // 手机相册在第一个
                        list.add(mSysPhotoInfoModel);
                        list.add(mSysVideoInfoModel);
                        list.add(mSysAppCollectionInfoModel);
                    }
                    McsGetDiskResult getDiskResult = rsp.getDiskResult;
                    if (getDiskResult != null) {
                        List<McsCatalogInfo> catalogList = getDiskResult.catalogList;
                        if (catalogList != null) {
                            for (McsCatalogInfo catalogInfo : catalogList) {
                                // At the top level, a cloud catalog whose ID matches a system
                                // entry updates that entry's catalog info and is not added again,
                                // so it appears only once at the front. On later pages such a
                                // match is skipped as well.
                                if (mSysPhotoInfoModel != null && mFilePathLayout.isTopLevel()) {
                                    // 将云端的数据设置到手机相册
                                    if (CloudSdkStringUtil.safeEquals(catalogInfo.catalogID, mSysPhotoInfoModel.getCatalogInfo().catalogID)) {
                                        mSysPhotoInfoModel.setCatalogInfo(catalogInfo);
                                        continue;
                                    }
                                    if (CloudSdkStringUtil.safeEquals(catalogInfo.catalogID, mSysVideoInfoModel.getCatalogInfo().catalogID)) {
                                        mSysVideoInfoModel.setCatalogInfo(catalogInfo);
                                        continue;
                                    }
                                    if (CloudSdkStringUtil.safeEquals(catalogInfo.catalogID, mSysAppCollectionInfoModel.getCatalogInfo().catalogID)) {
                                        mSysAppCollectionInfoModel.setCatalogInfo(catalogInfo);
                                        continue;
                                    }
                                }

                                CloudSdkFileInfoModel<McsCatalogInfo, McsContentInfo> model = new CloudSdkFileInfoModel<>();
                                model.setCatalogInfo(catalogInfo);
                                list.add(model);
                            }
                        }
                    }

                    McsGetDiskResult diskResult = rsp.getDiskResult;
                    if (diskResult != null) {
                        List<McsContentInfo> contentList = diskResult.contentList;
                        if (contentList != null) {
                            for (McsContentInfo contentInfo : contentList) {
                                CloudSdkFileInfoModel<McsCatalogInfo, McsContentInfo> model = new CloudSdkFileInfoModel<>();
                                model.setContentInfo(contentInfo);
                                // The suffix is lowercased before the lookup. Photo mode keeps
                                // only suffixes in the photo and video table, music mode keeps
                                // only those in the music table, and other modes keep every file.
                                String contentSuffix = contentInfo.contentSuffix;
                                if (contentSuffix != null){
                                    contentSuffix = contentSuffix.toLowerCase();
                                }
                                if (mIsFamilyPhoto) {
                                    if (CloudSdkFileUtil.FILE_PHOTO_VIDEO_EXTEND_TYPE.get(contentSuffix) != null) {
                                        list.add(model);
                                    }
                                } else if (mIsFamilyMusic) {
                                    if (CloudSdkFileUtil.FILE_MUSIC_EXTEND_TYPE.get(contentSuffix) != null) {
                                        list.add(model);
                                    }
                                } else {
                                    list.add(model);
                                }
                            }
                        }
                    }
                    // A refresh replaces the adapter data and an extra page is appended. The page
                    // is then cached under the catalog ID together with the updated index.
                    runOnUiThread(() -> {
                        if (isRefresh) {
                            mIndex = 1;
                            getFileListAdapter().setData(list);
                        } else {
                            getFileListAdapter().addData(list);
                            mIndex++;
                        }
                        getFileListAdapter().notifyDataSetChanged();
                        putCacheData(catalogID, mIndex, list);
                    });
                }
                // An empty page or a missing result turns load-more off. A top-level first page
                // always holds the three system entries, so it never counts as empty here.
                if (rsp == null || rsp.getDiskResult == null || list.size() == 0) {
                    mPullRefreshLayout.setPullUpEnable(false);
                    hideProgress();
                }
                mHandler.sendEmptyMessage(1002);
                mPullRefreshLayout.stopRefresh(600L);
                // The listener runs after any reply that reaches this point, including one with a
                // non-zero result code.
                if (onSuccessListener != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onSuccessListener.onSuccess();
                        }
                    });
                }
            }
        });
    }

    /**
     * Uses the same 20-item paging and loading-status rules as the personal listing. catalogID is
     * not sent in the request. It only keys the stale-reply check and the cache.
     */
    protected void requestFamilyDiskList(final String catalogID, final boolean isRefresh, final CloudSdkCommFileListActivity.OnSuccessListener onSuccessListener) {
        if (isRefresh && !isUpDownRefresh) {
            mMultiStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.LOADING);
        }
        isUpDownRefresh = false;
        GetIndividualContentReq requestObj = new GetIndividualContentReq();
        final UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        CommonAccountInfo commonAccountInfo = new CommonAccountInfo();
        commonAccountInfo.account = userInfo.getAccount();
        commonAccountInfo.accountType = "1";
        requestObj.commonAccountInfo = commonAccountInfo;
        // 内容类型：0 所有内容 1 图片 2 音乐
        if (mIsFamilyMusic) {
            requestObj.contentType = 2;
        } else if (mIsFamilyPhoto) {
            requestObj.contentType = 1;
        } else {
            requestObj.contentType = 0;
        }
        requestObj.sortDirection = 1;
        requestObj.contentSortType = 0;
        if (isRefresh) {
            requestObj.startNumber = 1;
            requestObj.endNumber = 20;
            mPullRefreshLayout.setPullUpEnable(true);
        } else {
            requestObj.startNumber = 20 * mIndex + 1;
            requestObj.endNumber = 20 * (mIndex + 1);
        }

        Map<String, String> mapHeader = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(),
                userInfo.getToken());
        String jsonData = JsonUtil.object2JsonString(requestObj);
        CloudSdkBaseNetWork.getInstance().requestJson("", CloudSdkBaseUrlConfig.BASE_URL_PSBO + "/andAlbum/openApi/getIndividualContent", jsonData,
                mapHeader, new CloudSdkCallback<GetIndividualContentRsp>() {
            @Override
            public void onError(String errorCode, String errorMsg, Response response) {
                // An error only stops the refresh state. onFinally hides the overlay in every case
                // it is called.
                mHandler.sendEmptyMessage(1002);
                mPullRefreshLayout.stopRefresh(600L);
            }

            @Override
            public void onFinally() {
                hideProgress();
            }

            @Override
            public void onSuccess(GetIndividualContentRsp rsp, String msg, Response response) {
                // 如果上一次搜索取消了，就不绘制了
                if (!mFilePathLayout.getCurrentCategoryId().equals(catalogID)) {
                    // A reply for a folder the user has already left is dropped.
                    return;
                }
                final List<CloudSdkFileInfoModel> list = new ArrayList<>();
                List<CloudContent> contentList = rsp.contentList;
                if (contentList != null) {
                    for (CloudContent cloudContent : contentList) {
                        CloudSdkFileInfoModel<McsCatalogInfo, McsContentInfo> mode = new CloudSdkFileInfoModel<>();
                        // Each family item is converted to McsContentInfo, so the adapter handles
                        // the same model as in the personal listing.
                        McsContentInfo mcsContentInfo = CloudSdkFileModuleUtil.convertCloudContent(cloudContent);
                        mode.setContentInfo(mcsContentInfo);
                        list.add(mode);
                    }
                    // The adapter changes only when a content list is present. A null list leaves
                    // the current data in place, and load-more is turned off below.
                    runOnUiThread(() -> {
                        if (isRefresh) {
                            mIndex = 1;
                            getFileListAdapter().setData(list);
                        } else {
                            getFileListAdapter().addData(list);
                            mIndex++;
                        }
                        getFileListAdapter().notifyDataSetChanged();
                        putCacheData(catalogID, mIndex, list);
                    });
                }
                if (rsp == null || rsp.contentList == null || list.size() == 0) {
                    mPullRefreshLayout.setPullUpEnable(false);
                    hideProgress();
                }
                // The handler message and the refresh stop match the personal listing, so callers
                // see the same completion steps from either source.
                mHandler.sendEmptyMessage(1002);
                mPullRefreshLayout.stopRefresh(600L);
                if (onSuccessListener != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onSuccessListener.onSuccess();
                        }
                    });
                }
            }
        });
    }
}
