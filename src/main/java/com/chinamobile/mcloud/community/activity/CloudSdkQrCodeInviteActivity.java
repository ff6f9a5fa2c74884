/*
 * Shows a QR code for joining a shared group and lets the user save or share it as an image. The
 * INTENT_CLOUD_TYPE extra picks one of two modes. Type 2 encodes the qrCodeUrl extra directly. Any
 * other value asks the server for an invitation URL for the group and encodes that. onCreate runs
 * initParam, initView and initListener in that order, then starts generation. generateQrCode
 * stores the bitmap in mQRBitmap and posts it through mHandler, where handleMessage puts it on
 * screen; the save and share buttons refuse to act while mQRBitmap is still null.
 */
package com.chinamobile.mcloud.community.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chinamobile.mcloud.community.R;
import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkCallback;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.data.McsAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.groupgenerateinvitationurl.McsGroupGenerateInvitationUrlReq;
import com.chinamobile.mcloud.sdk.base.data.groupgenerateinvitationurl.McsGroupGenerateInvitationUrlRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.record.CloudSdkRecordUtil;
import com.chinamobile.mcloud.sdk.base.util.CloudPermissionUtils;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.event.ShareGroupFinishEvent;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkViewUtil;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkZxingUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkCommonMultiStatusLayout;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkConfirmDialog;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;

import java.io.IOException;
import java.util.Map;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/community/cloudSdk/CloudSdkShareGroupInviteActivity")
public class CloudSdkQrCodeInviteActivity extends CloudSdkBaseActivity {

    /**
     * Posted when the invitation request fails with the not-in-group error code; handleMessage
     * answers it with a confirm dialog. Its value must differ from MSG_REFRESH_URL (1001) so the
     * switch can tell the two apart.
     */
    private static final int MSG_GROUP_NOT_IN = 4;

    /**
     * 当前类型
     */
    int mCloudType = 1;
    /**
     * 二维码图片，用于生成二维码时赋值给该对象
     */
    Bitmap mQRBitmap;

    //邀请二维码图片
    private ImageView mIvInvite;
    //小家下方群名
    private TextView mTvGroupName;
    //保存图片按钮
    private TextView mTvDownload;
    //点击分享给朋友按钮
    private TextView mTvShareFriend;
    //透明标题栏
    private CloudSdkTitleBar mTitleBar;
    //扫描二维码加入X群
    private TextView mTvTips;
    /**
     * Message code whose obj carries the freshly created QR bitmap.
     */
    protected final int MSG_REFRESH_URL = 1001;
    /**
     * Filled only from a successful server response in the group mode, then encoded.
     */
    private String mInviteUrl;
    /**
     * Read only in type 2, where it is encoded without any request.
     */
    private String mQrCodeUrl;
    /**
     * Group extras are read only in the group mode; mGroupId becomes groupID in the invitation
     * request.
     */
    private String mGroupId;
    private String mGroupName;
    private String mGroupNickName;
    //下载保存的最外层布局
    ConstraintLayout mInviteImgLayout;
    private CloudSdkCommonMultiStatusLayout mMultiStatusLayout;

    /**
     * Holds the group name in the group mode and the title extra in type 2; it is shown in 《》 and
     * used in the share and save labels.
     */
    String mTitle;

    /**
     * Sets no INTENT_CLOUD_TYPE extra, so initParam falls back to 1 and the screen requests an
     * invitation from the server.
     */
    public static void launch(Context context, String groupId, String groupName, String groupNickName) {
        Intent intent = new Intent(context, CloudSdkQrCodeInviteActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupName", groupName);
        intent.putExtra("groupNickName", groupNickName);
        context.startActivity(intent);
    }

    /**
     * 带类型的启动入口
     *
     * @param context   上下文
     * @param cloudType 类型
     * @param title     标题
     * @param qrCodeUrl 二维码地址，cloudType为2时使用
     */
    public static void launch(Context context, int cloudType, String title, String qrCodeUrl) {
        // When cloudType is not 2, initParam skips title and qrCodeUrl and reads group extras
        // instead, which this intent does not set.
        Intent intent = new Intent(context, CloudSdkQrCodeInviteActivity.class);
        intent.putExtra("INTENT_CLOUD_TYPE", cloudType);
        intent.putExtra("title", title);
        intent.putExtra("qrCodeUrl", qrCodeUrl);
        context.startActivity(intent);
    }

    /**
     * 生成二维码
     */
    public void generateQrCode(String param) {
        // The centre logo follows the mode: the full icon for type 1, the mini-program icon for
        // type 2.
        int centerIcon = R.mipmap.icon_mcloud_full;
        if (mCloudType == 2) {
            centerIcon = R.mipmap.icon_mcloud_mini_program;
        }
        //二维码logo
        Bitmap bitmap = SystemUtil.decodeBitmapFromRes(getResources(), centerIcon, 420, 420);
        //生成二维码图片
        mQRBitmap = CloudSdkZxingUtil.createLogoQRCodeBitmap(param, 800, 800, "UTF-8", "H", "1", Color.BLACK, Color.WHITE, bitmap, 0.3f);

        // The bitmap goes through mHandler rather than straight to the view; handleMessage sets
        // the image and hides the progress.
        Message msg = mHandler.obtainMessage(MSG_REFRESH_URL, mQRBitmap);
        mHandler.sendMessage(msg);
    }

    @Override
    protected void handleMessage(Message msg) {
        // Dispatches on the message code; only MSG_GROUP_NOT_IN and MSG_REFRESH_URL are handled,
        // and other codes are ignored.
        switch (msg.what) {
            case MSG_GROUP_NOT_IN:
                // A single-button dialog; its positive click posts ShareGroupFinishEvent on the
                // default EventBus and closes this screen, and the negative click does nothing.
                new CloudSdkConfirmDialog(this).setTitle(getString(R.string.comm_sdk_tips)).setMessage(getString(R.string.community_group_not_exists)).setSingle(true).setOnClickBottomListener(new CloudSdkConfirmDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        EventBus.getDefault().post(new ShareGroupFinishEvent());
                        finish();
                    }

                    @Override
                    public void onNegtiveClick() {

                    }
                }).show();
                break;
            case MSG_REFRESH_URL:
                // A null obj means creation gave no bitmap; progress is hidden on both branches so
                // the spinner from initDefaultProgress does not stay up.
                if (msg.obj != null) {
                    // Sets the field mQRBitmap, which is the same object generateQrCode placed in
                    // obj.
                    mIvInvite.setImageBitmap(mQRBitmap);
                    hideProgress();
                } else {
                    hideProgress();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 初始化监听器
     */
    public void initListener() {
        //点击分享朋友
        mTvShareFriend.setOnClickListener(v ->
                CloudPermissionUtils.permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).callback(new CloudPermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        //拿到要分享的图片的bitmap
                        if (mQRBitmap == null) {
                            // Sharing is refused with a toast until a QR bitmap has been
                            // generated, even after permission is granted.
                            showToast(getString(R.string.no_group_information_obtained_please_try_again_later));
                            return;
                        }
                        // Captures the rendered layout rather than mQRBitmap. For example, with
                        // mTitle "Family" the share label becomes 邀请加入[Family].
                        Bitmap bitmap = CloudSdkViewUtil.getBitmapFromView(mInviteImgLayout);
                        SystemUtil.shareImage(getContext(), bitmap, "邀请加入[" + mTitle + "]");
                        // The click event is recorded only in the group mode (type 1).
                        if (mCloudType == 1) {
                            CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.share.center.mainpage.click.wechat.invite");
                        }
                    }

                    @Override
                    public void onDenied() {
                        // On denial the user gets a toast and is sent to the app's system settings
                        // page to grant storage access.
                        showToast("需要获取存储权限,以正常使用分享功能。");
                        CloudPermissionUtils.launchAppDetailsSettings();
                    }
                }).request()
        );

        // Save asks for the same two storage permissions as share and applies the same null check
        // on mQRBitmap.
        mTvDownload.setOnClickListener(v1 ->
                CloudPermissionUtils.permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).callback(new CloudPermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        if (mQRBitmap == null) {
                            showToast(getString(R.string.no_group_information_obtained_please_try_again_later));
                            return;
                        }
                        //保存图片到相册
                        try {
                            Bitmap bitmap = CloudSdkViewUtil.getBitmapFromView(mInviteImgLayout);
                            // Saves the captured layout, not the bare QR bitmap, under the same
                            // 邀请加入[title] label that sharing uses.
                            SystemUtil.saveBitmap2Gallery(getContext(), bitmap, "邀请加入[" + mTitle + "]");
                            showToast(getString(R.string.save_successfully_please_go_to_the_album_to_view));
                        } catch (IOException e) {
                            // An IOException from saving ends in a failure toast instead of the
                            // success toast.
                            e.printStackTrace();
                            showToast(getString(R.string.save_failed_please_try_again_later));
                        }
                    }

                    @Override
                    public void onDenied() {
                        showToast("需要获取存储权限,以正常使用保存图片功能。");
                        CloudPermissionUtils.launchAppDetailsSettings();
                    }
                }).request()
        );
    }

    public void initParam(Intent intent) {
        // A missing extra gives 1, which selects the group mode.
        mCloudType = intent.getIntExtra("INTENT_CLOUD_TYPE", 1);
        //类型2直接使用传入的二维码地址
        if (mCloudType == 2) {
            mTitle = intent.getStringExtra("title");
            mQrCodeUrl = intent.getStringExtra("qrCodeUrl");
            // With a null or empty URL there is nothing to encode, so the user is told and the
            // activity is asked to finish.
            if (TextUtils.isEmpty(mQrCodeUrl)) {
                showToast("未获取到信息，请稍后重试");
                finish();
                return;
            }
            return;
        }
        mGroupId = intent.getStringExtra("groupId");
        mGroupName = intent.getStringExtra("groupName");
        mGroupNickName = intent.getStringExtra("groupNickName");
        // In the group mode the displayed title is the group name extra.
        mTitle = mGroupName;
    }

    public void initTitleBar() {
        mTitleBar = findViewById(R.id.title_bar);
        SystemUtil.resizeTitleBar(mTitleBar);
        SystemUtil.translucentStatusBar(this);
        SystemUtil.refreshStatusBarTextColor(this, true);
        // The back arrow closes the screen.
        mTitleBar.setBackClickListener(v -> finish());
    }

    public void initView() {
        // Sets up the progress indicator that handleMessage later hides.
        initDefaultProgress();
        mIvInvite = findViewById(R.id.iv_invite);
        mTvGroupName = findViewById(R.id.tv_group_name);
        mTvDownload = findViewById(R.id.tv_download);
        mTvShareFriend = findViewById(R.id.tv_share_friend);
        mTvTips = findViewById(R.id.tv_tips);
        mInviteImgLayout = findViewById(R.id.cl_invite_img);
        mMultiStatusLayout = findViewById(R.id.multi_status_layout);
        mMultiStatusLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.common_color_white));
        initTitleBar();
        // The texts depend on mCloudType, so initParam must already have run; initTitleBar is
        // called first so mTitleBar is set here.
        if (mCloudType == 2) {
            mTvTips.setText(getString(R.string.press_sweep_join_mcloud_family));
            mTitleBar.setTitle(getString(R.string.invite_member));
        } else {
            mTitleBar.setTitle(getString(R.string.share_group_invite_friends));
            mTvTips.setText(getString(R.string.press_sweep_join_mcloud_share_group));
        }

        // The retry button resends the invitation request; onError leaves the layout in REFRESH
        // status so it can be used.
        mMultiStatusLayout.setRefreshBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestInviteInfo();
            }
        });
        // Java string concatenation turns a null mTitle into the text "null" between the brackets.
        mTvGroupName.setText("《" + mTitle + "》");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView looks up its views.
        setContentView(R.layout.activity_cloud_sdk_qr_code_invite);
        Intent intent = getIntent();
        if (intent == null) {
            showToast("未获取到信息，请稍后重试");
            finish();
            return;
        }
        // initParam runs first because initView reads mCloudType and mTitle, and initListener runs
        // after initView because it attaches to the found views.
        initParam(intent);
        initView();
        initListener();
        if (mCloudType == 2) {
            //直接用传入的地址生成二维码
            generateQrCode(mQrCodeUrl);
            // Type 2 needs no loading state, so the status layout is cleared right away.
            mMultiStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.NONE);
        } else {
            //请求群一次性邀请消息
            requestInviteInfo();
        }
    }

    /**
     * 请求群一次性邀请消息
     */
    public void requestInviteInfo() {
        // The body names the current account as inviter with accountType "1", the group id, and
        // the invitation channel constant.
        McsGroupGenerateInvitationUrlReq param = new McsGroupGenerateInvitationUrlReq();
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        McsAccountInfo accountInfo = new McsAccountInfo();
        accountInfo.accountName = userInfo.getAccount();
        accountInfo.accountType = "1";
        param.inviter = accountInfo;
        param.groupID = mGroupId;
        param.channelType = Constant.TYPE_INVITATION_CHANNEL_WX;
        // Authentication headers are built from the same account plus its token.
        Map<String, String> header = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());
        String url = CloudSdkBaseUrlConfig.DSDP_ISBO_SERVER + "/isbo/openApi/generateInvitationUrl";

        String requestBodyJson = JsonUtil.object2JsonString(param);
        // Stays LOADING until the callback sets NONE on success or REFRESH on error.
        mMultiStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.LOADING);
        CloudSdkBaseNetWork.getInstance().requestJson("", url, requestBodyJson, header, new CloudSdkCallback<McsGroupGenerateInvitationUrlRsp>(false) {
            @Override
            public void onError(String errorCode, @Nullable String errorMsg, @Nullable Response response) {
                CloudSdkQrCodeInviteActivity.this.hideProgress();
                // REFRESH is set before the error code is checked, so every error branch leaves
                // the retry button shown.
                mMultiStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.REFRESH);
                // Two server codes get their own handling: one shows the unsupported-method toast,
                // the other posts MSG_GROUP_NOT_IN; any other code goes to showErrorToast.
                if (errorCode.equals("1909011536")) {
                    CloudSdkQrCodeInviteActivity.this.showToast("邀请方式不支持");
                } else if (errorCode.equals("1909011503")) {
                    //不在群中
                    mHandler.sendEmptyMessage(MSG_GROUP_NOT_IN);
                } else {
                    showErrorToast(errorCode);
                }
            }

            @Override
            public void onSuccess(McsGroupGenerateInvitationUrlRsp result, String msg, Response response) {
                // The returned URL is stored and then encoded; the status is cleared once
                // generateQrCode has posted its message.
                mInviteUrl = result.invitationUrl;
                generateQrCode(mInviteUrl);
                mMultiStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.NONE);
            }
        });
    }
}
