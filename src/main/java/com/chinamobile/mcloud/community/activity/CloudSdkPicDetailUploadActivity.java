/*
 * Full-screen pager for looking through local pictures, ticking which ones to upload and picking a
 * target folder before the selection goes to the upload service. Nothing is built in onCreate:
 * setup waits for the sticky PicDetailUploadActivityParamEvent, whose handler removes it and runs
 * delayInit, which fills the fields from the event and then builds the views, pager and title bar
 * in a fixed order. The fields set there (cloud type, catalog and group IDs, selected count) are
 * shared by the click listeners, and a later ChooseFilePathEvent replaces the target folder.
 * Selection changes are posted out as PictureSelectEvent, and a queued upload posts
 * CloseUploadWindowEvent and PictureFinishEvent.
 */
package com.chinamobile.mcloud.community.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chinamobile.mcloud.community.R;
import com.chinamobile.mcloud.community.adapter.PicDetailAdapter;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.localfile.PictureInfoBean;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.activity.file.CloudSdkChooseFilePathActivity;
import com.chinamobile.mcloud.sdk.common.activity.sharegroup.CloudSdkChooseGroupFilePathActivity;
import com.chinamobile.mcloud.sdk.common.data.UploadFileParam;
import com.chinamobile.mcloud.sdk.common.event.ChooseFilePathEvent;
import com.chinamobile.mcloud.sdk.common.event.CloseUploadWindowEvent;
import com.chinamobile.mcloud.sdk.common.event.PicDetailUploadActivityParamEvent;
import com.chinamobile.mcloud.sdk.common.event.PictureFinishEvent;
import com.chinamobile.mcloud.sdk.common.event.PictureSelectEvent;
import com.chinamobile.mcloud.sdk.common.util.DataCacheCenter;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;
import com.chinamobile.mcloud.sdk.trans.upload.UploadEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/community/cloudSdk/CloudSdkPicDetailUploadActivity")
public class CloudSdkPicDetailUploadActivity extends CloudSdkBaseActivity {
    private final int REQUEST_CODE = 1;
    private final int REQUEST_CHOOSE_PATH = 2;

    private ViewPager mViewPager;
    private List<PictureInfoBean> mList;
    private PicDetailAdapter mAdapter;
    /**
     * False while the title bar and bottom bar are showing. Each tap on a picture flips it after
     * hiding or showing them.
     */
    private boolean mClickState = false;
    private View mLayoutBottom;
    private View mBottomFamilyPathLayout;
    private TextView mTvUpload;
    private TextView mTvDirPath;
    private int mCloudType = 0;//0: 个人云；1：共享群组；2：家庭云
    //默认的目标目录ID
    private String mCatalogId = "00019700101000000043";
    /**
     * Display name of the target folder. It is shown as the path label and passed as the title to
     * the group chooser.
     */
    private String mCatalogName;
    private String mGroupId = "";
    private String mGroupName = "";
    private String mGroupPath = "";
    private String mFilePath = "";
    /**
     * Breadcrumb of the current target folder, handed to either path chooser so it opens at the
     * same place.
     */
    private ArrayList<McsCatalogInfo> mPathCatalogList;
    /**
     * Page to open first. initTitleBar falls back to page 0 when this is out of range.
     */
    private int mPosition;
    /**
     * Running number of ticked pictures. It is seeded from the event, moved by the title-bar
     * toggle and drives the upload button.
     */
    private int mSelectedCount;
    /**
     * Read from preferences in initData and written back before the family upload page opens.
     */
    private boolean mIsFromAlBumDetail;
    private CloudSdkTitleBar mTitleBar;
    String mRootCatalogName = null;

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_pic_detail_upload);
        // Registering here is what makes EventBus deliver the sticky parameter event, so all real
        // setup starts from this call.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * Order matters here. initData sets mCloudType before initView picks the upload button by it,
     * setButtonState needs that button, and initTitleBar reads mAdapter, which only initViewPage
     * creates.
     */
    private void delayInit(PicDetailUploadActivityParamEvent event) {
        if (event == null) {
            finish();
            return;
        }
        initData(event);
        // With no pictures there is nothing to page through, so the screen closes before any view
        // is looked up.
        if (null == mList || mList.isEmpty()) {
            finish();
            return;
        }
        initView();
        setButtonState();
        initUploadView();

        initViewPage();
        initTitleBar();
        initTargetPathInfo(event);
    }

    /**
     * 展示目标路径信息
     */
    private void initTargetPathInfo(PicDetailUploadActivityParamEvent event) {
        // Type 1 labels the path with the group folder name, or with the drive string when that
        // name is empty. Type 2 swaps the bottom bar for the family one. Any other type picks the
        // label from mCatalogId: the default ID gets the phone-photo string, an ID containing the
        // other fixed ID gets the drive string, and the rest show mCatalogName.
        if (mCloudType == 1) {
            if (TextUtils.isEmpty(mCatalogName)) {
                mTvDirPath.setText(getString(R.string.my_network_drive));
            } else {
                mTvDirPath.setText(mCatalogName);
            }
            mRootCatalogName = mCatalogName;
        } else if (mCloudType == 2) {
            mLayoutBottom.setVisibility(View.GONE);
            mBottomFamilyPathLayout.setVisibility(View.VISIBLE);
        } else {
            if (mCatalogId.equals("00019700101000000043")) {
                mTvDirPath.setText(getString(R.string.main_text_mobile_photo));
            } else if (mCatalogId.indexOf("00019700101000000001") != -1) {
                mTvDirPath.setText(getString(R.string.my_network_drive));
            } else {
                mTvDirPath.setText(mCatalogName);
            }
            mRootCatalogName = getString(R.string.my_network_drive);
        }


        // A path chosen earlier and carried in the event overrides the target and label set above,
        // because this step runs last.
        ChooseFilePathEvent chooseFilePathEvent = event.chooseFilePathEvent;
        if (null != chooseFilePathEvent) {
            mPathCatalogList = chooseFilePathEvent.catalogPathList;
            mFilePath = chooseFilePathEvent.catalogPathIdParam;
            mGroupPath = chooseFilePathEvent.catalogPathIdParam;
            mCatalogId = chooseFilePathEvent.categoryId;
            mCatalogName = chooseFilePathEvent.catalogName;
            mTvDirPath.setText(mCatalogName);
        }
    }

    private void initTitleBar() {
        SystemUtil.translucentStatusBar(this);
        SystemUtil.resizeTitleBar(mTitleBar);
        SystemUtil.refreshStatusBarTextColor(this, false);
        int number = 0;
        // Clamps the starting page. With 3 pictures, mPosition 2 opens page 2, while 5 or -1 opens
        // page 0.
        if ((0 <= mPosition) && (mPosition < mAdapter.getCount())) {
            number = mPosition;
        }
        mViewPager.setCurrentItem(number);
        PictureInfoBean item = mAdapter.getItem(number);
        mTitleBar.setTitle(item != null && item.name != null ? item.name : "");
        mTitleBar.setRightThirdImgResources(item != null && item.isSelected ?
                com.chinamobile.mcloud.sdk.trans.R.mipmap.icon_selected_blue : com.chinamobile.mcloud.sdk.trans.R.mipmap.icon_selected_false);
        // The toggle flips the flag on the shown picture itself, so the adapter list stays the
        // record of what will upload. The counter moves by one in each direction.
        mTitleBar.setRightThirdIconClickListener(v -> {
            int position = mViewPager.getCurrentItem();

            PictureInfoBean currentItem = mAdapter.getItem(position);
            currentItem.isSelected = !currentItem.isSelected;
            mTitleBar.setRightThirdImgResources(currentItem.isSelected ?
                    com.chinamobile.mcloud.sdk.trans.R.mipmap.icon_selected_blue : com.chinamobile.mcloud.sdk.trans.R.mipmap.icon_selected_false);
            if (currentItem.isSelected) {
                mSelectedCount += 1;
            } else {
                mSelectedCount -= 1;
            }
            setButtonState();

            // Tells other subscribers which picture changed, by position, date and name, so they
            // can mirror the selection.
            PictureSelectEvent event = new PictureSelectEvent();
            event.isSelected = currentItem.isSelected;
            event.position = position;
            event.date = currentItem.date;
            event.name = currentItem.name;
            EventBus.getDefault().post(event);
        });
    }

    private void initUploadView() {
        mTvUpload.setOnClickListener((v) -> {
            // Without an active network nothing is queued, and a toast asks the user to check the
            // connection and retry.
            if (!NetworkUtil.isActiveNetworkAvaliable(getContext())) {
                Toast.makeText(getContext(), "网络异常，请检查网络后重试", Toast.LENGTH_SHORT).show();
                return;
            }
            // Each branch takes only items whose isSelected flag is set. Type 0 queues them for
            // the personal catalog, type 1 for the group path, and type 2 passes them to the
            // family description page.
            if (mCloudType == 0) {
                List<PictureInfoBean> list = mAdapter.getData();
                List<PictureInfoBean> selectedList = new ArrayList<>();
                for (PictureInfoBean item : list) {
                    if (item.isSelected) {
                        selectedList.add(item);
                    }
                }
                UploadEvent.getInstance().startPictureMcsUpload(selectedList, mCatalogId);
            } else if (mCloudType == 1) {
                List<PictureInfoBean> pictureInfoBeanList = mAdapter.getData();
                List<PictureInfoBean> selectedList = new ArrayList<>();
                for (PictureInfoBean item : pictureInfoBeanList) {
                    if (item.isSelected) {
                        selectedList.add(item);
                    }
                }
                UploadEvent.getInstance().startPictureGroupUpload(selectedList, mGroupId, mGroupPath);
            } else if (mCloudType == 2) {
                List<PictureInfoBean> pictureInfoBeanList = mAdapter.getData();
                List<PictureInfoBean> selectedList = new ArrayList<>();
                for (PictureInfoBean item : pictureInfoBeanList) {
                    if (item.isSelected) {
                        selectedList.add(item);
                    }
                }
                // The family page gets the group ID as CLOUD_ID, the target catalog as PHOTO_ID,
                // and a fixed mimeType.
                Map<String, Object> params = new HashMap<>();
                params.put("CLOUD_ID", mGroupId);
                params.put("PHOTO_ID", mCatalogId);
                params.put("mimeType", 1);
                // 不用序列化将图片信息传递给下一个页面，由数据中心保存
                DataCacheCenter.addUploadPictureToPhotoDesc(selectedList);
                // Stores the flag read in initData so the next page sees the same origin.
                SharePreferencesUtil.putBoolean("is_from_photo_in", mIsFromAlBumDetail);
                ActivityUtil.startActivity("/family/cloudSdk/UploadPhotoDescriptionActivity", params);
                return;//家庭云上传到相册详情的时候就不需要关闭页面了
            }
            // After queuing, these events let other screens close. Then a toast confirms the
            // upload was added and this page finishes.
            EventBus.getDefault().post(new CloseUploadWindowEvent());
            EventBus.getDefault().post(new PictureFinishEvent());
            Toast.makeText(CloudSdkPicDetailUploadActivity.this, "已添加至上传列表", Toast.LENGTH_SHORT).show();
            finish();
        });
    }

    private void initView() {
        mTitleBar = findViewById(R.id.titleBar);
        mTitleBar.setBackClickListener(v -> finish());

        mViewPager = findViewById(R.id.viewPage);
        mLayoutBottom = findViewById(R.id.layout_bottom_view);
        mBottomFamilyPathLayout = findViewById(R.id.layout_family_bottom);
        mTvDirPath = findViewById(R.id.tv_dir_path);
        // The family type uses a separate upload button in its own bottom layout. The listener and
        // button state must therefore go to the button that will be visible.
        if (mCloudType == 2) {
            mTvUpload = findViewById(R.id.tv_family_upload);
        } else {
            mTvUpload = findViewById(R.id.tv_upload);
        }
        // Only types 0 and 1 open a chooser, and the family type gets no action on this row. In
        // this class, a ChooseFilePathEvent received later is what changes the target.
        findViewById(R.id.layout_dir_path).setOnClickListener(v -> {
            if (mCloudType == 0) {
                Intent intent = new Intent(CloudSdkPicDetailUploadActivity.this, CloudSdkChooseFilePathActivity.class);
                intent.putExtra("INTENT_CATALOG_ID", mCatalogId);
                intent.putExtra("INTENT_CATALOG_PATH_LIST", mPathCatalogList);
                startActivityForResult(intent, REQUEST_CHOOSE_PATH);
            } else if (mCloudType == 1) {
                Intent intent = new Intent(CloudSdkPicDetailUploadActivity.this, CloudSdkChooseGroupFilePathActivity.class);
                intent.putExtra("INTENT_GROUP_ID", mGroupId);
                intent.putExtra("INTENT_GROUP_NAME", mGroupName);
                intent.putExtra("INTENT_TITLE", mCatalogName);
                intent.putExtra("INTENT_CATALOG_ID", mCatalogId);
                intent.putExtra("INTENT_CATALOG_PATH_LIST", mPathCatalogList);

                startActivityForResult(intent, REQUEST_CHOOSE_PATH);
            }
        });

    }

    private void initViewPage() {
        mAdapter = new PicDetailAdapter();
        mAdapter.setOnItemClickListener((position, view) -> {
            // Uses the state before it flips. With mClickState false the bars are hidden and it
            // becomes true, and the next tap shows them again.
            mTitleBar.setVisibility(mClickState ? View.VISIBLE : View.GONE);
            if (mCloudType == 2) {
                mBottomFamilyPathLayout.setVisibility(mClickState ? View.VISIBLE : View.GONE);
            } else {
                mLayoutBottom.setVisibility(mClickState ? View.VISIBLE : View.GONE);
            }
            mClickState = !mClickState;
        });
        mAdapter.setData(mList);
        // Keeps two pages alive on each side of the current one.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the title and tick icon in step with the page swiped to.
                PictureInfoBean item = mAdapter.getItem(position);
                mTitleBar.setTitle(item.name == null ? "" : item.name);
                mTitleBar.setRightThirdImgResources(item.isSelected ?
                        com.chinamobile.mcloud.sdk.trans.R.mipmap.icon_selected_blue : com.chinamobile.mcloud.sdk.trans.R.mipmap.icon_selected_false);
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    private void setButtonState() {
        mTvUpload.setEnabled(mSelectedCount > 0);
        // When enabled, the label shows the count, so 3 selected gives 上传(3). Zero disables the
        // button and shows the bare label.
        mTvUpload.setText(mTvUpload.isEnabled() ? String.format("上传(%1$s)", mSelectedCount) : "上传");
    }

    private void initData(PicDetailUploadActivityParamEvent event) {
        mList = event.pictureInfoBeanList;
        mPosition = event.currentPosition;
        mSelectedCount = event.selectCount;

        // Without upload parameters the defaults stay: personal type, the default catalog and
        // empty group fields.
        UploadFileParam uploadFileParam = event.mUploadFileParam;
        if (uploadFileParam != null) {
            mGroupId = uploadFileParam.groupId;
            mCatalogName = uploadFileParam.catalogName;
            mGroupName = uploadFileParam.groupName;
            mCloudType = uploadFileParam.cloudType;
            // The full ID path goes to mGroupPath for groups and to mFilePath otherwise.
            if (mCloudType == 1) {
                mGroupPath = uploadFileParam.fullCatalogIdPath;
            } else {
                mFilePath = uploadFileParam.fullCatalogIdPath;
            }
            mPathCatalogList = uploadFileParam.catalogPathList;
            String catalogId = uploadFileParam.catalogId;
            // An empty catalog ID keeps the default target.
            if (!TextUtils.isEmpty(catalogId)) {
                mCatalogId = catalogId;
            }
        }
        mIsFromAlBumDetail = SharePreferencesUtil.getBoolean("is_from_photo_in", false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void choosePersonalFilePathEvent(ChooseFilePathEvent event) {
        // Both path fields take the same value, so either upload branch sees the new folder
        // whatever the type.
        mPathCatalogList = event.catalogPathList;
        mFilePath = event.catalogPathIdParam;
        mGroupPath = event.catalogPathIdParam;
        mCatalogId = event.categoryId;
        mCatalogName = event.catalogName;
        mTvDirPath.setText(mCatalogName);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPictureFinishEvent(PictureFinishEvent event) {
        // When another screen finishes the flow, this one closes too, after telling the upload
        // window to close.
        EventBus.getDefault().post(new CloseUploadWindowEvent());
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void picDetailUploadActivityParamEvent(PicDetailUploadActivityParamEvent event) {
        // Removing the sticky event stops it from being delivered again, with stale pictures, to a
        // later registration.
        EventBus.getDefault().removeStickyEvent(event);
        delayInit(event);
    }
}
