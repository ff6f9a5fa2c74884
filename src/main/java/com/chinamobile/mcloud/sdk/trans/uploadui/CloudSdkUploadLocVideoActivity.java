/*
 * Shows the device's local videos in a four-column grid and lets the user pick some and upload
 * them to a chosen cloud folder. onCreate reads the launch parameters, builds the views, then
 * starts FolderTask, which scans video folders off the main thread and hands them back to
 * getVideos. getVideos picks the folder to show, and resetData turns its date groups into a flat
 * list of title rows and video rows for the adapter. The selection count drives setButtonState,
 * which keeps the title bar and upload button in step. doUpload picks one of three cloud-type
 * branches to send the selected videos.
 */
package com.chinamobile.mcloud.sdk.trans.uploadui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.localfile.VideoBean;
import com.chinamobile.mcloud.sdk.base.data.localfile.VideoFolderBean;
import com.chinamobile.mcloud.sdk.base.data.localfile.VideoInfoBean;
import com.chinamobile.mcloud.sdk.base.data.localfile.VideoTitleBean;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.MediaUtil;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.ResourcesUtil;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.activity.file.CloudSdkChooseFilePathActivity;
import com.chinamobile.mcloud.sdk.common.activity.sharegroup.CloudSdkChooseGroupFilePathActivity;
import com.chinamobile.mcloud.sdk.common.data.UploadFileParam;
import com.chinamobile.mcloud.sdk.common.event.ChooseFilePathEvent;
import com.chinamobile.mcloud.sdk.common.event.CloseUploadWindowEvent;
import com.chinamobile.mcloud.sdk.common.event.PictureFinishEvent;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkDialogUtil;
import com.chinamobile.mcloud.sdk.common.util.DataCacheCenter;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkEmptyView;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;
import com.chinamobile.mcloud.sdk.trans.R;
import com.chinamobile.mcloud.sdk.trans.upload.UploadEvent;
import com.chinamobile.mcloud.sdk.trans.uploadui.adapter.VideoNewAdapter;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

public class CloudSdkUploadLocVideoActivity extends CloudSdkBaseActivity {
    /**
     * Request code for the video-folder chooser; its result is handled in onActivityResult.
     */
    private final int REQUEST_CODE = 1;
    /**
     * Request code for the cloud-folder choosers opened from the path row; their result replaces
     * the target catalog.
     */
    private final int REQUEST_CHOOSE_PATH = 2;

    /**
     * Right-hand title bar labels; setButtonState shows UN_SELECT_ALL only when every video is
     * selected.
     */
    private final String SELECT_ALL = "全选";
    private final String UN_SELECT_ALL = "全不选";

    /**
     * Set in onCreate before FolderTask starts, so the task's callback always finds it.
     */
    private VideoNewAdapter mNewAdapter;
    private RecyclerView mRecyclerView;
    private CloudSdkEmptyView mEmptyView;
    private Drawable mDrawable;
    private CloudSdkTitleBar mTitleBar;
    private TextView mTvTitle;
    private TextView mTvUpload;
    private View mBottomPathLayout;
    private View mBottomFamilyPathLayout;
    private UploadFileParam mUploadFileParam;
    /**
     * Null until FolderTask finishes; more than one folder is needed for the title to open the
     * folder chooser.
     */
    private List<VideoFolderBean> mVideoFolderList;

    private TextView mTvDirPath;

    /**
     * 默认上传目录
     */
    private String mCatalogId = "00019700101000000044";
    private String mGroupId = "";
    private String mGroupName = "";
    /**
     * 当前逻辑父目录名称
     */
    private String mCatalogName = "";
    /**
     * 目标目录的逻辑父目录的层级
     */
    private ArrayList<McsCatalogInfo> mPathCatalogList;
    /**
     * 当前的文件存储位置，默认是私有云
     */
    private int mCloudType = 0;
    String mRootCatalogName = null;
    private String mGroupPath = "";
    private String mFilePath = "";
    /**
     * 加载成功后展示的标题
     */
    private String mCurrentTitle = "";
    /**
     * Read from preferences in initParam and written back unchanged before the type 2 hand-off in
     * doUpload.
     */
    private boolean mIsFromAlBumDetail;

    public String getCatalogId() {
        return mCatalogId;
    }

    public void setCatalogId(String mCatalogId) {
        this.mCatalogId = mCatalogId;
    }

    private void setGroupPath(String groupPath) {
        this.mGroupPath = groupPath;
    }

    /**
     * Copies the caller's UploadFileParam into fields; it must run before onCreate reads
     * mCloudType. Type 0 stores the full id path as mFilePath and type 1 as mGroupPath, and any
     * other type stores neither.
     */
    public void initParam() {
        Intent intent = getIntent();
        if (intent != null) {
            mUploadFileParam = (UploadFileParam) intent.getSerializableExtra("INTENT_PARAM_CLASS");
            if (mUploadFileParam != null) {
                mGroupId = mUploadFileParam.groupId;
                mGroupName = mUploadFileParam.groupName;
                mCatalogName = mUploadFileParam.catalogName;
                this.mCloudType = mUploadFileParam.cloudType;
                if (mCloudType == 0) {
                    mFilePath = mUploadFileParam.fullCatalogIdPath;
                } else if (mCloudType == 1) {
                    mGroupPath = mUploadFileParam.fullCatalogIdPath;
                }
                mPathCatalogList = mUploadFileParam.catalogPathList;
                String tempCatalogId = mUploadFileParam.catalogId;
                // An empty catalog id from the caller keeps the default target instead of clearing
                // it.
                if (!TextUtils.isEmpty(tempCatalogId)) {
                    this.mCatalogId = tempCatalogId;
                }

            }
        }
        mIsFromAlBumDetail = SharePreferencesUtil.getBoolean("is_from_photo_in", false);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled choosers change nothing; only RESULT_OK results update the title, the list or
        // the target.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE:
                    if (data != null) {
                        Serializable extra = data.getSerializableExtra("key_intent");
                        if (extra instanceof VideoFolderBean) {
                            VideoFolderBean videoFolderBean = (VideoFolderBean) extra;
                            // A null folder name shows an empty title and leaves mCurrentTitle as
                            // it was; otherwise the name is stored too, so setButtonState can
                            // restore it.
                            mTvTitle.setText(videoFolderBean.name == null ? "" : (mCurrentTitle = videoFolderBean.name));
                            // resetData also clears the selection, so nothing picked in the
                            // previous folder stays selected.
                            resetData(videoFolderBean.videoBeanList);
                        }
                    }
                    break;
                case REQUEST_CHOOSE_PATH:
                    if (data != null) {
                        String catalogId = data.getStringExtra("RESULT_CATALOG_ID");
                        this.setCatalogId(catalogId);
                        this.mCatalogName = data.getStringExtra("RESULT_CATALOG_NAME");
                        String fullPath = data.getStringExtra("RESULT_FULL_ID_PATH");
                        // The same full path is stored both as the personal path and the group
                        // path, so either upload branch sees the new choice.
                        this.mPathCatalogList = (ArrayList<McsCatalogInfo>) data.getSerializableExtra("RESULT_CATALOG_PATH_LIST");
                        this.mFilePath = fullPath;
                        this.setGroupPath(fullPath);
                        mTvDirPath.setText(mCatalogName);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_loc_video);

        // Matched by the unregister in onDestroy; registration lets the two subscriber methods
        // below close this screen or update the target.
        EventBus.getDefault().register(this);
        mTitleBar = findViewById(R.id.titleBar);
        SystemUtil.translucentStatusBar(this);
        //沉浸状态栏时，刷新状态栏颜色
        SystemUtil.refreshStatusBarTextColor(this, true);
        //沉浸状态栏后，需要设置标题栏padding(否则会出现标题栏和状态栏重叠)
        SystemUtil.resizeTitleBar(mTitleBar);
        initDefaultProgress();
        // Runs before any view setup that branches on mCloudType or reads mCatalogName.
        initParam();
        mBottomPathLayout = findViewById(R.id.layout_bottom);
        mBottomFamilyPathLayout = findViewById(R.id.layout_family_bottom);
        mEmptyView = findViewById(R.id.emptyView);
        mEmptyView.setType(801);
        mEmptyView.setEmptyText("暂无内容");

        mEmptyView.setEmptyImageResources(com.chinamobile.mcloud.sdk.common.R.mipmap.ic_img_family_nofile);

        mTvDirPath = findViewById(R.id.tv_dir_path);

        // For a group target the path row shows the catalog name, or the drive label when the name
        // is empty.
        if (mCloudType == 1) {
            if (TextUtils.isEmpty(mCatalogName)) {
                mTvDirPath.setText(getString(R.string.my_network_drive));
            } else {
                mTvDirPath.setText(mCatalogName);
            }
            mRootCatalogName = mCatalogName;
        } else {
            if (mCloudType == 2) {
                mBottomPathLayout.setVisibility(View.GONE);
                mBottomFamilyPathLayout.setVisibility(View.VISIBLE);
            } else {
                // For a personal target the label depends on the catalog id: the default id gets
                // the video label, an id containing the other fixed id gets the drive label, and
                // any other id shows the catalog name.
                if (mCatalogId.equals("00019700101000000044")) {
                    mTvDirPath.setText(getString(R.string.main_text_mobile_video));
                } else if (mCatalogId.indexOf("00019700101000000001") != -1) {
                    mTvDirPath.setText(getString(R.string.my_network_drive));
                } else {
                    mTvDirPath.setText(mCatalogName);
                }
                mRootCatalogName = getString(R.string.my_network_drive);
            }
        }

        // With a selection the back control acts as cancel and clears it; only an empty selection
        // closes the screen.
        mTitleBar.setBackClickListener(view -> {
            if (mNewAdapter != null && mNewAdapter.getSelectCount() > 0) {
                isSelectAll(false);
            } else {
                finish();
            }
        });
        mTitleBar.setRightTextClickListener(view -> {
            if (mNewAdapter == null || mNewAdapter.getItemCount() == 0) {
                return;
            }
            // Compares with the activity's getItemCount, the video total stored by resetData,
            // rather than the adapter's row count, which also holds title rows.
            boolean isAll = mNewAdapter.getSelectCount() == getItemCount();
            isSelectAll(!isAll);
            mTitleBar.setRightText(isAll ? SELECT_ALL : UN_SELECT_ALL);
        });
        mDrawable = ContextCompat.getDrawable(this,
                com.chinamobile.mcloud.sdk.common.R.mipmap.icon_arrow_down_gray);
        if (mDrawable != null) {
            mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
        }

        mTvTitle = mTitleBar.getTvTitle();
        mTvTitle.setCompoundDrawablePadding(SystemUtil.dip2px(this, 3));
        mTvTitle.setCompoundDrawables(null, null, mDrawable, null);
        // The folder chooser opens only when there is more than one folder to choose from.
        mTvTitle.setOnClickListener(view -> {
            if (mVideoFolderList != null && mVideoFolderList.size() > 1) {
                CloudSdkChooseVideoAlbumActivity.start(this, mVideoFolderList, REQUEST_CODE);
            }
        });
        // Family uploads use the separate bottom bar shown for type 2, so the upload button must
        // come from that layout.
        if (mCloudType == 2) {
            mTvUpload = findViewById(R.id.tv_family_upload);
        } else {
            mTvUpload = findViewById(R.id.tv_upload);
        }

        // Only types 0 and 1 open a path chooser; for other types the click just shows the toast.
        findViewById(R.id.layout_dir_path).setOnClickListener(view -> {
            Toast.makeText(CloudSdkUploadLocVideoActivity.this, "选择要上传的网盘位置", Toast.LENGTH_SHORT).show();
            if (mCloudType == 0) {
                Intent intent = new Intent(CloudSdkUploadLocVideoActivity.this, CloudSdkChooseFilePathActivity.class);
                intent.putExtra("INTENT_CATALOG_ID", mCatalogId);
                intent.putExtra("INTENT_CATALOG_NAME", mCatalogName);
                intent.putExtra("INTENT_CATALOG_PATH_LIST", mPathCatalogList);
                startActivityForResult(intent, REQUEST_CHOOSE_PATH);
            } else if (mCloudType == 1) {
                Intent intent = new Intent(CloudSdkUploadLocVideoActivity.this, CloudSdkChooseGroupFilePathActivity.class);
                intent.putExtra("INTENT_GROUP_ID", mGroupId);
                intent.putExtra("INTENT_GROUP_NAME", mGroupName);
                intent.putExtra("INTENT_TITLE", mCatalogName);
                intent.putExtra("INTENT_CATALOG_ID", mCatalogId);
                intent.putExtra("INTENT_CATALOG_PATH_LIST", mPathCatalogList);
                startActivityForResult(intent, REQUEST_CHOOSE_PATH);
            }
        });
        mRecyclerView = findViewById(R.id.recyclerView);
        GridLayoutManager manager = new GridLayoutManager(this, 4);

        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 标题项占满一整行
                return mNewAdapter.getItemViewType(position) == 1 ? 4 : 1;
            }
        });
        // Adds one dp on every side of each cell, giving a two-dp gap between neighbouring cells.
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int value = SystemUtil.dip2px(getContext(), 1);
                outRect.top = value;
                outRect.bottom = value;
                outRect.left = value;
                outRect.right = value;
            }
        });
        mRecyclerView.setLayoutManager(manager);
        mNewAdapter = new VideoNewAdapter();
        mNewAdapter.setUploadFileParam(mUploadFileParam);
        // With no active network the upload is refused. On a mobile connection it runs only after
        // the user confirms the dialog, and on any other connection it runs at once.
        mTvUpload.setOnClickListener(view -> {
            if (!NetworkUtil.isActiveNetworkAvaliable(getContext())) {
                Toast.makeText(getContext(), "网络异常，请检查网络后重试", Toast.LENGTH_SHORT).show();
                return;
            }
            if (NetworkUtil.isMobileNetType(getContext())) {
                CloudSdkDialogUtil.createCustomDialog(CloudSdkUploadLocVideoActivity.this, ResourcesUtil.getString(R.string.txt_trans_dialog_title),
                        ResourcesUtil.getString(R.string.txt_trans_dialog_upload_content), "取消", null, "确定",
                        (View.OnClickListener) view1 -> doUpload()).show();
            } else {
                doUpload();
            }
        });


        // Selection changes made inside the adapter reach setButtonState here; isSelectAll and
        // resetData call setButtonState themselves.
        mNewAdapter.setOnSelectCountChangeListener(new VideoNewAdapter.OnSelectCountChangeListener() {
            @Override
            public void onSelectCountChange(int selectCount) {
                setButtonState(selectCount);
            }
        });

        mRecyclerView.setAdapter(mNewAdapter);
        // Runs last, after the adapter, views and listeners exist, because its callback fills the
        // list through getVideos and resetData.
        new FolderTask(this).execute();

    }

    /**
     * Collects the selected videos from the adapter rows, skipping title rows. Types 0 and 1 queue
     * the upload, ask other upload screens to close and finish this one. Type 2 passes the
     * selection through DataCacheCenter to a routed description screen and keeps this activity
     * open.
     */
    private void doUpload() {
        List<Object> mData = mNewAdapter.getData();
        List<VideoInfoBean> selectedData = new ArrayList<>();
        for (Object object : mData) {
            if (object instanceof VideoInfoBean) {
                VideoInfoBean videoInfo = (VideoInfoBean) object;
                if (videoInfo.isSelected) {
                    selectedData.add(videoInfo);
                }
            }
        }

        if (mCloudType == 0) {
            // The personal upload targets the current catalog id; the group upload below uses the
            // group id and the stored group path instead.
            UploadEvent.getInstance().startVideoMcsUpload(selectedData, getCatalogId());
            EventBus.getDefault().post(new CloseUploadWindowEvent());
            finish();
            Toast.makeText(CloudSdkUploadLocVideoActivity.this, "已添加至上传列表", Toast.LENGTH_SHORT).show();

        } else if (mCloudType == 1) {
            UploadEvent.getInstance().startVideoGroupUpload(selectedData, mGroupId, getGroupPath());
            EventBus.getDefault().post(new CloseUploadWindowEvent());
            finish();
            Toast.makeText(CloudSdkUploadLocVideoActivity.this, "已添加至上传列表", Toast.LENGTH_SHORT).show();
        } else if (mCloudType == 2) {
            Map<String, Object> map = new HashMap<>();
            map.put("CLOUD_ID", mGroupId);
            map.put("PHOTO_ID", mCatalogId);
            map.put("mimeType", 2);
            // The selection is handed over through the cache center, while the route map carries
            // only the ids and a media type.
            DataCacheCenter.addUploadVideoToPhotoDesc(selectedData);
            SharePreferencesUtil.putBoolean("is_from_photo_in", mIsFromAlBumDetail);
            ActivityUtil.startActivity("/family/cloudSdk/UploadPhotoDescriptionActivity", map);
        }


    }

    private String getGroupPath() {
        return this.mGroupPath;
    }

    /**
     * Returns the number of video rows only, or zero before the adapter exists.
     */
    private int getItemCount() {
        if (mNewAdapter == null) {
            return 0;
        }
        return mNewAdapter.getVideoTotal();
    }

    // 选出默认展示的视频文件夹(优先camera)并展示
    private void getVideos() {
        // The drop-down arrow is removed when there are zero or one folders, since the title click
        // does nothing then.
        VideoFolderBean album = null;
        if (mVideoFolderList == null || mVideoFolderList.size() <= 1) {
            mTvTitle.setCompoundDrawables(null, null, null, null);
        }
        if (mVideoFolderList == null || mVideoFolderList.isEmpty()) {
            return;
        } else {
            // This falls back to the first folder. A folder named "camera" (any case) is
            // preferred, and its name then replaces the stored title set here.
            album = mVideoFolderList.get(0);
            // The stored title is set here, but the title text changes only when resetData calls
            // setButtonState with a count of zero. For example, with folders "Screen" and "Camera"
            // the second matches "camera", so its name becomes the title and its videos are shown.
            mCurrentTitle = album.name == null ? "" : album.name;
        }

        for (VideoFolderBean temp : mVideoFolderList) {
            if ("camera".equalsIgnoreCase(temp.name)) {
                album = temp;
                mTvTitle.setText(mCurrentTitle = album.name);
                break;
            }
        }
        resetData(album.videoBeanList);
    }

    /**
     * Updates the shared adapter rows in place: title rows get their all-selected flag and
     * selected count, and video rows get their own flag. Selecting counts the video rows, so 2
     * groups of 3 and 2 give 5; clearing leaves the count at 0.
     */
    private void isSelectAll(boolean isAll) {
        if (mNewAdapter == null) {
            return;
        }
        List<Object> data = mNewAdapter.getData();
        int selectCount = 0;
        if (isAll) {
            for (Object object : data) {
                if (object instanceof VideoTitleBean) {
                    VideoTitleBean videoTitle = (VideoTitleBean) object;
                    videoTitle.isSelectedAll = true;
                    videoTitle.selectVideoCount = videoTitle.videoCount;
                } else if (object instanceof VideoInfoBean) {
                    selectCount++;
                    VideoInfoBean videoInfo = (VideoInfoBean) object;
                    videoInfo.isSelected = true;
                }
            }
        } else {
            for (Object object : data) {
                if (object instanceof VideoTitleBean) {
                    VideoTitleBean videoTitle = (VideoTitleBean) object;
                    videoTitle.isSelectedAll = false;
                    videoTitle.selectVideoCount = 0;
                } else if (object instanceof VideoInfoBean) {
                    VideoInfoBean videoItemBean = (VideoInfoBean) object;
                    videoItemBean.isSelected = false;
                }
            }
        }
        // The adapter count is set before setButtonState reads it back, and the redraw comes last
        // so every row shows the new flags.
        mNewAdapter.setSelectCount(selectCount);
        setButtonState(mNewAdapter.getSelectCount());
        mNewAdapter.notifyDataSetChanged();

    }

    /**
     * Flattens each non-empty date group into one title row followed by its video rows, and skips
     * empty or null groups. With groups of 3 and 2 videos, the first title sits at 0 with
     * positions 1 to 3, and the second at 4 with positions 5 to 6.
     */
    private void resetData(List<VideoBean> videoBeanList) {
        // Resets the selection count before rebuilding, so the bar shows the folder title and a
        // disabled upload button.
        mNewAdapter.setSelectCount(0);
        setButtonState(mNewAdapter.getSelectCount());
        List<Object> mData = new ArrayList<>();
        int videoTotal = 0;
        if (videoBeanList != null) {
            for (VideoBean temp : videoBeanList) {
                if (temp.list == null || temp.list.isEmpty()) {
                    continue;
                }
                VideoTitleBean videoTitle = new VideoTitleBean();
                videoTitle.date = temp.date;
                videoTitle.isSelectedAll = temp.isSelectedAll;
                videoTitle.videoCount = temp.list.size();

                videoTitle.firstVideoPosition = mData.size() + 1;
                videoTitle.endVideoPosition = mData.size() + videoTitle.videoCount;

                mData.add(videoTitle);
                int indexPosition = mData.size() - 1;
                for (VideoInfoBean item : temp.list) {
                    // Each video records the index of its title row, which is the title just
                    // added.
                    item.titleBeanPosition = indexPosition;
                }
                videoTotal += videoTitle.videoCount;
                mData.addAll(temp.list);
            }

        }
        // The video total is stored before the data so the select-all check compares against the
        // right number.
        mNewAdapter.setVideoTotal(videoTotal);
        mNewAdapter.setData(mData);
        mNewAdapter.notifyDataSetChanged();
        // An empty folder, or a null list, shows the empty view and hides the grid.
        mEmptyView.setVisibility(mNewAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        mRecyclerView.setVisibility(mNewAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 按钮的状态
     *
     * @param count 选中的数目
     */
    private void setButtonState(int count) {
        // Zero selected never counts as all selected, even when the folder holds zero videos.
        boolean isAll = (count == getItemCount()) && count > 0;
        mTitleBar.setRightText(isAll ? UN_SELECT_ALL : SELECT_ALL);
        mTitleBar.setBackText(count > 0 ? "取消" : "");
        mTitleBar.setBackTextColor(Color.parseColor("#0060E6"));
        mTitleBar.setLeftImgVisibility(count > 0 ? View.GONE : View.VISIBLE);
        mTvUpload.setEnabled(count > 0);
        // Enabled only with a selection, so three selected videos read "上传(3)" and none reads the
        // plain label.
        mTvUpload.setText(mTvUpload.isEnabled() ? String.format("上传(%1$s)", count) : "上传");
        // While anything is selected the title is disabled and drops its arrow, so the folder
        // chooser is not offered; the title shows the count instead.
        mTvTitle.setEnabled(count <= 0);
        mTvTitle.setCompoundDrawables(null, null, count <= 0 && mVideoFolderList != null && mVideoFolderList.size() > 1 ? mDrawable : null, null);
        mTvTitle.setText(count > 0 ? String.format("已选中%1$s项", count) : mCurrentTitle);

    }

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Closes this screen and asks other upload screens to close, on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPictureFinishEvent(PictureFinishEvent event) {
        EventBus.getDefault().post(new CloseUploadWindowEvent());
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void choosePersonalFilePathEvent(ChooseFilePathEvent event) {
        this.mPathCatalogList = event.catalogPathList;
        String fullPath = event.catalogPathIdParam;
        this.mFilePath = fullPath;
        this.setGroupPath(fullPath);
        this.setCatalogId(event.categoryId);
        this.mCatalogName = event.catalogName;
        mTvDirPath.setText(mCatalogName);
    }

    /**
     * Static with a weak reference, so a pending scan does not keep a finished activity alive.
     */
    static class FolderTask extends AsyncTask<Void, Void, List<VideoFolderBean>> {

        private final String LOG_TAG = FolderTask.class.getSimpleName();
        private WeakReference<CloudSdkUploadLocVideoActivity> mActivity;

        FolderTask(CloudSdkUploadLocVideoActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            Logger.i(LOG_TAG, "开始扫描");
        }

        @Override
        protected List<VideoFolderBean> doInBackground(Void... voids) {
            // Returns null when the activity is already gone; onPostExecute logs that as zero
            // folders.
            List<VideoFolderBean> folderList = null;
            if (mActivity != null) {
                if (mActivity.get() != null) {
                    folderList = MediaUtil.getVideos(mActivity.get());
                }
            }
            return folderList;
        }

        @Override
        protected void onPostExecute(List<VideoFolderBean> videoFolderBeans) {
            Logger.i(LOG_TAG, "扫描完成,发现" + (videoFolderBeans == null ? 0 : videoFolderBeans.size()) + "个视频文件夹");
            if (mActivity != null) {
                if (mActivity.get() != null) {
                    // The list is stored before getVideos runs because getVideos, and
                    // setButtonState through resetData, read mVideoFolderList.
                    mActivity.get().mVideoFolderList = videoFolderBeans;
                    mActivity.get().getVideos();
                }
            }
        }
    }


}
