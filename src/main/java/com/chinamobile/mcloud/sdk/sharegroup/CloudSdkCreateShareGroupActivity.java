/*
 * Screen for creating a share group: the user types a name of up to 10 characters, picks one of
 * three portrait types, and the right title-bar action sends a create request. onCreate first
 * loads cached portrait urls from preferences into Constant. It then builds the title bar, the
 * three-item portrait list and the name field, and finally fetches fresh avatar urls, which
 * overwrite the list entries by position and are cached for the next launch. mHeadType, mHeadUrl
 * and mSelectIndex carry the current portrait choice from the list to createGroup. A successful
 * create opens the invite screen when the response has group info, posts an UpdateShareGroupEvent
 * and closes this screen.
 */
package com.chinamobile.mcloud.sdk.sharegroup;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkCallback;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.data.McsAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.McsShareGroup;
import com.chinamobile.mcloud.sdk.base.data.creategroup.McsCreateGroupReq;
import com.chinamobile.mcloud.sdk.base.data.creategroup.McsCreateGroupRsp;
import com.chinamobile.mcloud.sdk.base.data.getsharegroupavatars.CloudSdkGroupPortrait;
import com.chinamobile.mcloud.sdk.base.data.getsharegroupavatars.GetShareGroupAvatarsRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;
import com.chinamobile.mcloud.sdk.base.util.StringUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.event.UpdateShareGroupEvent;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTextTitleBar;
import com.chinamobile.mcloud.sdk.sharegroup.edit.groupname.CloudSdkGroupPortraitAdapter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class CloudSdkCreateShareGroupActivity extends ShareGroupBaseActivity {

    /**
     * Message codes read by handleMessage, each mapped to its own toast.
     */
    protected final int MSG_ERROR = 1001;
    protected final int MSG_GROUP_MAX_NUM = 1002;
    protected final int MSG_GROUP_DISBAND = 1003;

    private CloudSdkTextTitleBar mTitleBar;
    private EditText mEtGroupName;
    private ImageView mClearInputIv;
    private RecyclerView rvEditGroupAvatar;

    private CloudSdkGroupPortraitAdapter mPortraitAdapter;
    /**
     * Fixed-size list of exactly three portraits built with Arrays.asList. Positions 0, 1 and 2
     * are document, picture and member, the same order saveShareGroupAvatars uses for its
     * preference keys.
     */
    private List<CloudSdkGroupPortrait> mPortraitList;
    private String mHeadUrl;
    /**
     * Portrait choice that createGroup sends. Both start from list entry 0 in initRecyclerView and
     * change only in setSelectedPortrait.
     */
    private int mHeadType;

    /**
     * Position of the selected portrait. The default 0 matches the entry marked selected in
     * initRecyclerView.
     */
    private int mSelectIndex;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_sdk_create_share_group);

        // These run before initRecyclerView so the portrait list is built from urls cached by an
        // earlier avatar fetch. When nothing is cached, the current Constant value is kept as the
        // fallback.
        Constant.URL_PORTRAIT_TYPE_DOCUMENT = SharePreferencesUtil.getString("SP_URL_PORTRAIT_TYPE_DOCUMENT", Constant.URL_PORTRAIT_TYPE_DOCUMENT);
        Constant.URL_PORTRAIT_TYPE_PIC = SharePreferencesUtil.getString("SP_URL_PORTRAIT_TYPE_PIC", Constant.URL_PORTRAIT_TYPE_PIC);
        Constant.URL_PORTRAIT_TYPE_MEMBER = SharePreferencesUtil.getString("SP_URL_PORTRAIT_TYPE_MEMBER", Constant.URL_PORTRAIT_TYPE_MEMBER);

        // initTitleBar must run before initGroupName, which disables the title bar's right text.
        // The avatar request goes last so the list and adapter it updates already exist.
        initTranslucenceProgress();
        initTitleBar();
        initRecyclerView();
        initGroupName();
        requestShareGroupAvatars();
    }

    @Override
    protected void onDestroy() {
        SystemUtil.hideSoftInput(getActivity(), mEtGroupName);
        super.onDestroy();
    }


    private void initGroupName() {

        mClearInputIv = findViewById(R.id.clear_input_iv);
        mEtGroupName = findViewById(R.id.et_group_name);
        // Passes the same limit of 10 that the create action checks on click.
        SystemUtil.setEditTextInhibitInputSpace(mEtGroupName, 10);
        // The field starts empty, so the create action starts disabled until onTextChanged sees
        // text.
        mTitleBar.setRightTextEnable(false);

        mEtGroupName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The create action and the clear icon both follow emptiness: typing "a" enables
                // and shows them, and deleting back to zero length disables and hides them.
                mTitleBar.setRightTextEnable(s.length() != 0);
                if (s.length() == 0) {
                    mClearInputIv.setVisibility(View.GONE);
                } else {
                    mClearInputIv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Focus and keyboard are requested 200 ms after onCreate instead of inline.
        mEtGroupName.postDelayed(() -> {
                    //自动弹出键盘
                    mEtGroupName.requestFocus();
                    SystemUtil.showSoftInput(getActivity(), mEtGroupName);
                }
                , 200);

        mClearInputIv.setOnClickListener(v -> {
            if (mEtGroupName != null) {
                // Setting empty text fires onTextChanged with length 0, which hides this icon and
                // disables the create action.
                mEtGroupName.setText("");
            }
        });
    }

    private void requestShareGroupAvatars() {
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        // Headers are built from the current account and token, and the request body is empty.
        Map<String, String> header = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());
        String url = CloudSdkBaseUrlConfig.BASE_URL_AVATARS + "gateway/fetch_avatars";
        CloudSdkBaseNetWork.getInstance().requestJson("", url, "", header, new CloudSdkCallback<GetShareGroupAvatarsRsp>(false,false) {
            @Override
            public void onSuccess(GetShareGroupAvatarsRsp data, String msg, Response response) {
                // Results that arrive after the screen has gone, or before the list and adapter
                // exist, are dropped.
                if (!SystemUtil.isValidContext(getContext())) {
                    return;
                }
                if (mPortraitList == null || mPortraitAdapter == null) {
                    return;
                }
                List<CloudSdkGroupPortrait> avatars = data.avatars;
                if (avatars != null && avatars.size() > 0) {
                    // Each returned avatar overwrites the url of the portrait at the same position
                    // and is cached. With two avatars, only document and picture are updated and
                    // member keeps its old url.
                    for (int i = 0; i < avatars.size(); i++) {
                        mPortraitList.get(i).url = avatars.get(i).url;
                        saveShareGroupAvatars(i, avatars.get(i).url);
                    }
                    // This re-reads the current selection's url so createGroup sends the refreshed
                    // address. It reads from mPortraitList, which always holds mSelectIndex.
                    mHeadUrl = mPortraitList.get(mSelectIndex).url;
                    // The list is changed here, but the adapter is refreshed through runOnUiThread
                    // so the RecyclerView is touched on the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mPortraitAdapter != null){
                                mPortraitAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(String errorCode, @Nullable String errorMsg, @Nullable Response response) {

            }
        });
    }


    // Caches the avatar url of each portrait type by its list position
    private void saveShareGroupAvatars(int i, String imgUrl) {
        // Positions outside 0 to 2 match no case and are not cached.
        switch (i) {
            case 0:
                SharePreferencesUtil.putString("SP_URL_PORTRAIT_TYPE_DOCUMENT", imgUrl);
                break;
            case 1:
                SharePreferencesUtil.putString("SP_URL_PORTRAIT_TYPE_PIC", imgUrl);
                break;
            case 2:
                SharePreferencesUtil.putString("SP_URL_PORTRAIT_TYPE_MEMBER", imgUrl);
                break;
        }
    }


    /**
     * Called by the adapter's click listener. It clears every selected flag and then sets the
     * tapped one, so exactly one portrait is marked, and it refreshes the whole list.
     */
    private void setSelectedPortrait(int position, CloudSdkGroupPortrait cloudSdkGroupPortrait) {
        mHeadUrl = cloudSdkGroupPortrait.url;
        mHeadType = cloudSdkGroupPortrait.portraitType;
        mSelectIndex = position;
        for (CloudSdkGroupPortrait g : mPortraitList) {
            g.selected = false;
        }
        mPortraitList.get(position).selected = true;
        mPortraitAdapter.notifyDataSetChanged();
    }


    /**
     * Builds the request from the given name and the stored portrait choice, shows progress, and
     * posts it as JSON. The progress is hidden on both success and error.
     */
    public void createGroup(final String groupName) {
        UserInfo mUserInfo = CloudSdkAccountManager.getUserInfo();
        Map<String, String> headers = NetworkUtil.constructXMLHeaderWithID(mUserInfo.getAccount(), mUserInfo.getToken());

        McsCreateGroupReq mcsCreateGroupReq = new McsCreateGroupReq();
        McsShareGroup groupInfo = new McsShareGroup();
        McsAccountInfo accountInfo = new McsAccountInfo();
        accountInfo.accountName = mUserInfo.getAccount();
        accountInfo.accountType = "1";
        groupInfo.accountInfo = accountInfo;
        groupInfo.groupName = groupName;
        groupInfo.headType = mHeadType;
        groupInfo.headUrl = mHeadUrl;
        mcsCreateGroupReq.groupInfo = groupInfo;

        showProgress();
        String url = CloudSdkBaseUrlConfig.DSDP_ISBO_SERVER + "/isbo/openApi/createGroup";
        String body = JsonUtil.object2JsonString(mcsCreateGroupReq);
        CloudSdkBaseNetWork.getInstance().requestJson("", url, body,
                headers, new CloudSdkCallback<McsCreateGroupRsp>() {
                    @Override
                    public void onSuccess(McsCreateGroupRsp data, String msg, Response response) {
                        //隐藏软键盘
                        SystemUtil.hideSoftInput(getContext(), mEtGroupName);
                        hideProgress();
                        UpdateShareGroupEvent updateShareGroupEvent = new UpdateShareGroupEvent();
                        updateShareGroupEvent.groupName = groupName;
                        // Without groupInfo in the response, the event carries only the name and
                        // the invite screen is not opened, but the event, toast and finish still
                        // happen.
                        if (data.groupInfo != null) {
                            updateShareGroupEvent.groupId = data.groupInfo.groupID;
                            updateShareGroupEvent.headUrl = data.groupInfo.headUrl;
                            Map<String,Object> extra = new HashMap<>();
                            extra.put("groupId",data.groupInfo.groupID);
                            extra.put("groupName",data.groupInfo.groupName);
                            extra.put("groupNickName",data.groupInfo.nickName);
                            // Opens the invite screen by route, with the new group's id, name and
                            // nick name as extras.
                            ActivityUtil.startActivity("/community/cloudSdk/CloudSdkShareGroupInviteActivity",extra);
                        }
                        EventBus.getDefault().post(updateShareGroupEvent);
                        showToast(getString(R.string.created_successfully));
                        finish();


                    }

                    @Override
                    public void onError(String errorCode, @Nullable String errorMsg, @Nullable Response response) {
                        // Only the progress is cleared, so the screen stays open with the typed
                        // name and the user can retry.
                        hideProgress();
                    }

                    @Override
                    public String getDefaultMsg() {
                        return "创建群组失败，请稍后重试";
                    }
                });
    }

    @Override
    protected void handleMessage(Message msg) {
        // Maps each MSG_ code to a toast, and any other code is ignored.
        switch (msg.what) {
            case MSG_ERROR:
                showToast("创建群组失败，请稍后重试");
                break;
            case MSG_GROUP_MAX_NUM:
                showToast(getString(R.string.cloud_share_cloud_max_num));
                break;
            case MSG_GROUP_DISBAND:
                showToast(getString(R.string.cloud_share_cloud_disband));
                break;
        }
    }

    public void initRecyclerView() {
        rvEditGroupAvatar = (RecyclerView) findViewById(R.id.rv_edit_group_avatar);
        // Lays the portrait choices out in a horizontal, non-reversed row.
        rvEditGroupAvatar.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mPortraitList = Arrays.asList(CloudSdkGroupPortrait.create(R.mipmap.icon_cloud_group_type_document, Constant.TYPE_PORTRAIT_DOCUMENT, Constant.URL_PORTRAIT_TYPE_DOCUMENT),
                CloudSdkGroupPortrait.create(R.mipmap.icon_cloud_group_type_picture, Constant.TYPE_PORTRAIT_PICTURE, Constant.URL_PORTRAIT_TYPE_PIC),
                CloudSdkGroupPortrait.create(R.mipmap.icon_cloud_group_type_member, Constant.TYPE_PORTRAIT_MEMBER, Constant.URL_PORTRAIT_TYPE_MEMBER));
        mPortraitList.get(0).selected = true;
        // Seeds the portrait choice from entry 0 so createGroup has a type and url even if the
        // user never taps a portrait.
        mHeadType = mPortraitList.get(0).portraitType;
        mHeadUrl = mPortraitList.get(0).url;

        mPortraitAdapter = new CloudSdkGroupPortraitAdapter(getContext(), (position, cloudSdkGroupPortrait) -> {
            setSelectedPortrait(position, cloudSdkGroupPortrait);

        });
        rvEditGroupAvatar.setAdapter(mPortraitAdapter);
        // The adapter receives the same list object, so url and selected changes made elsewhere
        // show up after a notify.
        mPortraitAdapter.setData(mPortraitList);
        mPortraitAdapter.notifyDataSetChanged();
    }

    public void initTitleBar() {

        mTitleBar = (CloudSdkTextTitleBar) findViewById(R.id.title_bar);
        SystemUtil.resizeTitleBar(mTitleBar);
        SystemUtil.translucentStatusBar(this);
        SystemUtil.refreshStatusBarTextColor(this, true);
        // The back action hides the keyboard and closes the screen without creating a group.
        mTitleBar.setLeftTextClickListener(v -> {
            //隐藏软键盘
            SystemUtil.hideSoftInput(getActivity(), mEtGroupName);
            finish();
        });

        mTitleBar.setRightTextClickListener(v -> {
            // Checks run in order: blank after trimming, more than 10 characters, then
            // StringUtil.isErrorCodeStr. The first check that fails shows a toast and stops the
            // click. For example, three spaces fail the first check, and an 11-character name
            // fails the second.
            if (TextUtils.isEmpty(mEtGroupName.getText().toString().trim())) {
                showToast("请输入名称");
                return;
            }

            // The length is measured on the untrimmed text, and the untrimmed text is also what
            // createGroup receives.
            if (mEtGroupName.getText().length() > 10) {
                showToast("请输入少于10个文字的名称");
                return;
            }
            if (StringUtil.isErrorCodeStr(mEtGroupName.getText().toString())) {
                Toast.makeText(getContext(), "输入内容包括非法字符，请重新输入！", Toast.LENGTH_SHORT).show();

                return;
            }

            SystemUtil.hideSoftInput(this, mEtGroupName);
            createGroup(mEtGroupName.getText().toString());
        });
    }

}
