/*
 * Shows a card of cloud function entries with a member link and an open-cloud link, but only when
 * the SDK has a global context and the user has a token. The entry list comes from the card advert
 * response if it has entries, otherwise from the login's module types, and otherwise from four
 * default modules. After the first layout with a positive width, and on each later return to
 * window visibility, the view requests the advert, rebuilds the list and then asks
 * CloudSdkCardManager for each entry's status. Every status reply comes through one shared
 * callback and is applied by notifyState in a posted task. Read flags come from comparing stored
 * dates with today's date.
 */
package com.chinamobile.mcloud.community.widget;

import android.Manifest;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.mcloud.community.adapter.CloudSdkCardAdapter;
import com.chinamobile.mcloud.community.manager.CloudSdkCardManager;
import com.chinamobile.mcloud.community.manager.CloudSdkJumpManager;
import com.chinamobile.mcloud.community.manager.CloudSdkLoginManager;
import com.chinamobile.mcloud.community.manager.MainDataManager;
import com.chinamobile.mcloud.community.util.CloudSdkFunctionUtil;
import com.chinamobile.mcloud.sdk.base.base.NoDoubleClickListener;
import com.chinamobile.mcloud.sdk.base.base.NoDoubleItemClickListener;
import com.chinamobile.mcloud.sdk.base.data.McsShareGroup;
import com.chinamobile.mcloud.sdk.base.data.McsUserLatestDynamicInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.DynamicInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querydynamicinfolist.QueryDynamicInfoListRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.queryfamilycloud.QueryFamilyCloudRsp;
import com.chinamobile.mcloud.sdk.base.data.getAdvert.AdvertInfo;
import com.chinamobile.mcloud.sdk.base.data.getAdvert.McsGetAdvertRsp;
import com.chinamobile.mcloud.sdk.base.data.getdiskinfo.McsDiskInfo;
import com.chinamobile.mcloud.sdk.base.data.getdiskinfo.McsGetDiskInfoRsp;
import com.chinamobile.mcloud.sdk.base.data.queryGroupLatestFlag.McsQueryGroupLatestFlagRsp;
import com.chinamobile.mcloud.sdk.base.data.querySubscribeRelation.McsQuerySubscribeRelationRsp;
import com.chinamobile.mcloud.sdk.base.data.querygroup.McsQueryGroupRsp;
import com.chinamobile.mcloud.sdk.base.data.sdk.McsCloudModuleType;
import com.chinamobile.mcloud.sdk.base.data.sdk.McsLoginInfo;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.chinamobile.mcloud.sdk.base.record.CloudSdkRecordUtil;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.CloudCacheMemoryUtil;
import com.chinamobile.mcloud.sdk.base.util.CloudPermissionUtils;
import com.chinamobile.mcloud.sdk.base.util.DateUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.NumberUtil;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.R;
import com.chinamobile.mcloud.sdk.common.data.SdkCardFunctionBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudSdkFunctionCardView extends RelativeLayout {

    /**
     * These ids are matched against SdkCardFunctionBean.id. In this class ID_MEMBER is only a
     * routing key in notifyState, where it updates mTvMember rather than a list entry.
     */
    public static final int ID_PERSONAL = 1;
    public static final int ID_BACKUP = 2;
    public static final int ID_FAMILY = 3;
    public static final int ID_SHARE_GROUP = 4;
    public static final int ID_MEMBER = 5;

    /**
     * Stays null when mLoginAndInit is false because init() is skipped, which is why the later
     * helpers check it before use.
     */
    private CloudSdkCardAdapter mAdapter;
    private TextView mTvMember;
    /**
     * Cleared only by a layout that reports a positive width, so zero-width layouts leave it set
     * and the next layout tries again.
     */
    private boolean isFirstLayout = true;
    // The first visible window event is skipped; the first request is made from onLayout
    private boolean mFirstWindowVisibility = true;
    /**
     * Width in pixels from the first positive-width layout. It is 0 until then, which is the value
     * init() hands to the adapter.
     */
    private int mWith = 0;
    /**
     * Last family count taken from a QueryFamilyCloudRsp and clamped to at least 0. notifyState
     * reads 0 as "no family" when it formats dynamics.
     */
    private int mFamilyCount = 0;

    /**
     * Computed once in the instance initializer below. That block runs after the super constructor
     * and before each constructor body, so every constructor and lifecycle hook sees the same
     * value.
     */
    private boolean mLoginAndInit;

    {
        mLoginAndInit = CloudSdkApplication.getInstance().getGlobalContext() != null && !TextUtils.isEmpty(CloudSdkAccountManager.getUserInfo().getToken());
    }

    public CloudSdkFunctionCardView(Context context) {
        this(context, null);
    }

    public CloudSdkFunctionCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CloudSdkFunctionCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without a global context and token the layout is never inflated and no listeners are
        // set. The message logs a card usage error: SDK not initialised or login failed.
        if (!mLoginAndInit) {
            Logger.e("==" + CloudSdkFunctionCardView.class.getSimpleName() + ".Constructor==", "卡片使用错误(SDK未初始化或登录失败)");
            return;
        }

        init();
    }

    /**
     * One listener serves both text views and branches on view id. The member view opens the
     * member web page, the open-cloud view starts the main activity, and each records its
     * analytics event after navigating.
     */
    private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            if (v.getId() == R.id.tv_member) {
                CloudSdkJumpManager.getInstance().jumpMemberWeb();
                CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.card.mainpage.click.vip");
            } else if (v.getId() == R.id.tv_open_cloud) {
                ActivityUtil.startActivity("/main/cloudSdk/CloudSdkMainActivity");
                CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.card.mainpage.click.more");
            }
        }
    };

    /**
     * Runs in a posted task. The handler queue is ordered, so when requestState calls this after
     * initFunctionList, the rebuilt list is already in the adapter when this reads it.
     */
    private void doMobileBackup() {
        post(() -> {
            String backupPreference = CloudSdkAccountManager.getUserInfo().getAccount();
            // The account forms part of each preference key; the SMS key puts the account at the
            // end, while the other keys put it at the start.
            String smsPreference = "sms_the_lastest_operate_time" + backupPreference;
            String contactPreference = backupPreference + "contacts_the_lastest_operate_time";
            long sms = SharePreferencesUtil.getLong(smsPreference, 0L);
            long wechat = SharePreferencesUtil.getLong(CloudSdkAccountManager.getUserInfo().getAccount() + "wechat_backup_sp_key_backup_succeed_time", 0L);
            long contact = SharePreferencesUtil.getLong(contactPreference, 0L);
            long photo = SharePreferencesUtil.getLong(backupPreference + "last_photo_backup_time", 0L);
            List<Long> longs = new ArrayList<>();
            longs.add(sms);
            longs.add(wechat);
            longs.add(contact);
            longs.add(photo);
            // Finds the oldest backup time, ignoring zeros, which mean "never". For example,
            // sms=0, wechat=500, contact=300 and photo=0 give minTime=300, so contacts is named
            // below.
            long minTime = 0;
            for (Long aLong : longs) {
                if (aLong > 0 && (minTime == 0 || aLong < minTime)) {
                    minTime = aLong;
                }
            }
            List<SdkCardFunctionBean> data = mAdapter.getData();
            for (SdkCardFunctionBean bean : data) {
                if (bean.id == ID_BACKUP) {
                    // The day count is computed first but used only when minTime is nonzero; a
                    // zero minTime shows the "not backed up" text.
                    int days = DateUtil.getDays(minTime);
                    if (minTime == 0) {
                        bean.message = "未备份";
                    } else {
                        if (days == 0) {
                            bean.message = "今日已备份";
                        } else {
                            // The category label comes from the first source, checked in the order
                            // SMS, WeChat, contacts, photos, whose time equals minTime. Sources
                            // with equal times resolve to the earlier one; for example,
                            // sms=wechat=300 names SMS.
                            bean.message = String.format("%1$s已有%2$s天未备份", minTime == sms ? "短彩信" : (minTime == wechat ? "微信文件" : (minTime == contact ? "通讯录" : (minTime == photo ? "相册" : ""))), days);
                        }
                    }
                    // Refreshes the read flags and posts a full redraw, which also shows the
                    // backup message just set. The loop stops at the first backup entry.
                    isHasNoRead();
                    break;
                }
            }
        });
    }

    private void init() {
        // Inflates the card layout into this view, then wires the two links and the list.
        inflate(getContext(), R.layout.widget_function_card_view, this);

        mTvMember = findViewById(R.id.tv_member);
        TextView tvOpenCloud = findViewById(R.id.tv_open_cloud);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);

        mTvMember.setOnClickListener(clickListener);
        tvOpenCloud.setOnClickListener(clickListener);

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mAdapter = new CloudSdkCardAdapter();
        // mWith is still 0 at this point; onLayout passes the real width later.
        mAdapter.setWith(mWith);
        mAdapter.setOnItemClickListener(new NoDoubleItemClickListener() {
            @Override
            public void onNoDoubleItemClick(View view, int position) {
                SdkCardFunctionBean bean = mAdapter.getItem(position);
                // A missing item at the clicked position is ignored.
                if (bean == null) {
                    return;
                }
                // Type 0 entries are built-in modules and are dispatched by id. Type 1 entries are
                // advert links, created in initFunctionList, and open in the web view with their
                // linkUrl under the "URL" key.
                if (bean.type == 0) {
                    switch (bean.id) {
                        case ID_PERSONAL:
                            ActivityUtil.startActivity("/file/cloudSdk/CloudSdkFileListActivity");
                            CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.card.mainpage.click.pcloud");
                            // After each launch a module number is cached in memory under
                            // FUNCTION_ID: 1 personal, 6 backup, 3 family, 2 share group.
                            CloudCacheMemoryUtil.put("FUNCTION_ID", 1);
                            break;
                        case ID_BACKUP:
                            // Backup opens only after storage read and write permissions are
                            // granted; a denial opens the app details settings and launches
                            // nothing.
                            CloudPermissionUtils.permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    .callback(new CloudPermissionUtils.SimpleCallback() {
                                        @Override
                                        public void onGranted() {
                                            ActivityUtil.startActivity("/backup/cloudSdk/NewCloudBackupActivity");
                                            CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.card.mainpage.click.backup.center");
                                            CloudCacheMemoryUtil.put("FUNCTION_ID", 6);
                                        }

                                        @Override
                                        public void onDenied() {
                                            CloudPermissionUtils.launchAppDetailsSettings();
                                        }
                                    })
                                    .request();
                            break;
                        case ID_FAMILY:
                            ActivityUtil.startActivity("/family/cloudSdk/FamilyMainActivity");
                            CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.card.mainpage.click.fcloud");
                            CloudCacheMemoryUtil.put("FUNCTION_ID", 3);
                            break;
                        case ID_SHARE_GROUP:
                            ActivityUtil.startActivity("/shareGroup/cloudSdk/CloudSdkShareGroupActivity");
                            CloudSdkRecordUtil.onRecordEvent(getContext(), "SDK.Android.card.mainpage.click.share.center");
                            CloudCacheMemoryUtil.put("FUNCTION_ID", 2);
                            break;
                    }
                } else if (bean.type == 1) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("URL", bean.linkUrl);
                    ActivityUtil.startActivity("/common/cloudSdk/CloudSdkWebViewActivity", map);
                }
            }
        });
        recyclerView.setAdapter(mAdapter);

        // First fill, from whatever advert MainDataManager already holds, before any network
        // request.
        initFunctionList();
    }

    private void initFunctionList() {
        // The advert is read when this method is called, but the list is built in a posted task.
        // The result replaces the adapter data wholesale.
        McsGetAdvertRsp advertRsp = MainDataManager.getInstance().getAdvertForCard();

        post(() -> {
            boolean hasMember = false;
            List<SdkCardFunctionBean> data = new ArrayList<>();
            // A non-empty advert list wins, and entries follow advert order. With linkType "0" the
            // title picks a module, and MOD_MEMBER_CENTER only shows the member link. With
            // linkType "1" a link entry is built. Other link types and titles add nothing.
            if (advertRsp != null && advertRsp.advertInfos != null && !advertRsp.advertInfos.isEmpty()) {
                for (AdvertInfo advertInfo : advertRsp.advertInfos) {
                    if ("0".equals(advertInfo.linkType)) {
                        if ("MOD_BACKUP".equals(advertInfo.title)) {
                            // safeAddFunction drops null beans, so a module with no bean from
                            // getFunctionBean yields no entry.
                            safeAddFunction(data, CloudSdkFunctionUtil.getFunctionBean(McsCloudModuleType.BACKUP));
                        } else if ("MOD_FAMILY".equals(advertInfo.title)) {
                            safeAddFunction(data, CloudSdkFunctionUtil.getFunctionBean(McsCloudModuleType.FAMILY));
                        } else if ("MOD_FILE".equals(advertInfo.title)) {
                            safeAddFunction(data, CloudSdkFunctionUtil.getFunctionBean(McsCloudModuleType.FILE));
                        } else if ("MOD_MEMBER_CENTER".equals(advertInfo.title)) {
                            hasMember = true;
                        } else if ("MOD_SHAREGROUP".equals(advertInfo.title)) {
                            safeAddFunction(data, CloudSdkFunctionUtil.getFunctionBean(McsCloudModuleType.SHARE_GROUP));
                        }
                    } else if ("1".equals(advertInfo.linkType)) {
                        SdkCardFunctionBean bean = new SdkCardFunctionBean();
                        bean.type = 1;
                        bean.name = advertInfo.title;
                        bean.message = advertInfo.content;
                        bean.imgUrl = advertInfo.imgUrl;
                        bean.linkUrl = advertInfo.linkUrl;
                        safeAddFunction(data, bean);
                    }
                }
            } else {
                McsLoginInfo loginInfo = CloudSdkLoginManager.getInstance().getLoginInfo();
                // ALL anywhere in the array wins: the loop breaks on it, and the four standard
                // modules are added in a fixed order. For example, [MEMBER, ALL] sets hasMember
                // and isAll and adds four entries.
                if (loginInfo != null && loginInfo.cloudModuleTypes != null && loginInfo.cloudModuleTypes.length != 0) {
                    McsCloudModuleType[] types = loginInfo.cloudModuleTypes;

                    boolean isAll = false;
                    for (McsCloudModuleType type : types) {
                        if (type == McsCloudModuleType.ALL) {
                            isAll = true;
                            hasMember = true;
                            break;
                        }

                        if (type == McsCloudModuleType.MEMBER) {
                            hasMember = true;
                        }
                    }

                    if (isAll) {
                        safeAddFunction(data, CloudSdkFunctionUtil.getFunctionBean(McsCloudModuleType.FILE));
                        safeAddFunction(data, CloudSdkFunctionUtil.getFunctionBean(McsCloudModuleType.BACKUP));
                        safeAddFunction(data, CloudSdkFunctionUtil.getFunctionBean(McsCloudModuleType.FAMILY));
                        safeAddFunction(data, CloudSdkFunctionUtil.getFunctionBean(McsCloudModuleType.SHARE_GROUP));
                    } else {
                        // Without ALL, each listed type, MEMBER included, goes to getFunctionBean
                        // in order, and any null result is skipped.
                        for (McsCloudModuleType type : types) {
                            safeAddFunction(data, CloudSdkFunctionUtil.getFunctionBean(type));
                        }
                    }
                } else {
                    // With no login info or an empty module array, the four defaults are added and
                    // the member link is shown.
                    safeAddFunction(data, CloudSdkFunctionUtil.getFunctionBean(McsCloudModuleType.FILE));
                    safeAddFunction(data, CloudSdkFunctionUtil.getFunctionBean(McsCloudModuleType.BACKUP));
                    safeAddFunction(data, CloudSdkFunctionUtil.getFunctionBean(McsCloudModuleType.FAMILY));
                    safeAddFunction(data, CloudSdkFunctionUtil.getFunctionBean(McsCloudModuleType.SHARE_GROUP));
                    hasMember = true;
                }
            }
            // requestState later reads this visibility to decide whether to query the subscription
            // relation.
            mTvMember.setVisibility(hasMember ? VISIBLE : GONE);
            mAdapter.setData(data);
            // Positions can change completely between rebuilds, so the whole list is redrawn.
            mAdapter.notifyDataSetChanged();
        });
    }

    private void safeAddFunction(List<SdkCardFunctionBean> list, SdkCardFunctionBean bean) {
        // Null beans or a null list are ignored so callers can pass getFunctionBean results
        // directly.
        if (list == null || bean == null) {
            return;
        }
        list.add(bean);
    }

    public void queryFamilyCloud() {
        // This and the request helpers below each forward to CloudSdkCardManager with the shared
        // mCardCallback. Replies come back through that callback into notifyState.
        CloudSdkCardManager.getInstance().queryFamilyCloud(mCardCallback);
    }

    private void queryFamilyDynamic() {
        CloudSdkCardManager.getInstance().queryFamilyDynamic(mCardCallback);
    }

    public void requestGroupInfo() {
        CloudSdkCardManager.getInstance().requestGroupInfo(mCardCallback);
    }

    private void requestSubscribeRelation() {
        CloudSdkCardManager.getInstance().requestSubscribeRelation(mCardCallback);
    }

    private void requestDiskInfo() {
        CloudSdkCardManager.getInstance().requestDiskInfo(mCardCallback);
    }

    private void requestMessage() {
        CloudSdkCardManager.getInstance().requestMessage(mCardCallback);
    }

    private void request() {
        // A refresh always starts from the advert; the per-entry queries follow from its callback.
        requestAdvertForCard();
    }

    private void requestAdvertForCard() {
        MainDataManager.getInstance().requestAdvertForCard(new MainDataManager.AdvertCallback() {
            // Success and failure do the same thing. initFunctionList ignores rsp and reads
            // MainDataManager's stored advert again, so a failed request still refreshes from the
            // cache or the login modules before status is queried.
            @Override
            public void onSuccess(McsGetAdvertRsp rsp) {
                initFunctionList();
                requestState();
            }

            @Override
            public void onFailed() {
                initFunctionList();
                requestState();
            }
        });
    }

    private void requestState() {
        // Sends one query per entry id in the adapter's current list: disk for personal, group
        // info for share group, family cloud for family. Backup status is computed locally by
        // doMobileBackup.
        if (mAdapter != null) {
            List<SdkCardFunctionBean> data = mAdapter.getData();
            for (SdkCardFunctionBean bean : data) {
                switch (bean.id) {
                    case ID_PERSONAL:
                        requestDiskInfo();
                        break;
                    case ID_SHARE_GROUP:
                        requestGroupInfo();
                        break;
                    case ID_FAMILY:
                        queryFamilyCloud();
                        break;
                }
            }
        }

        // The subscription relation is queried only when the member link is showing.
        if (mTvMember != null && mTvMember.getVisibility() == VISIBLE) {
            requestSubscribeRelation();
        }

        doMobileBackup();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Every lifecycle hook repeats this guard, because mAdapter and mTvMember are null when
        // the view was built without login.
        if (!mLoginAndInit) {
            Logger.e("==" + CloudSdkFunctionCardView.class.getSimpleName() + ".onLayout==", "卡片使用错误(SDK未初始化或登录失败)");
            return;
        }

        // Only the first positive-width layout starts loading. For example, l=0 and r=1080 give
        // mWith=1080, fire request() and then hand the width to the adapter in a posted task.
        if (isFirstLayout) {
            if (r - l > 0) {
                mWith = r - l;
                isFirstLayout = false;
                request();
                post(() -> {
                    if (mAdapter != null) {
                        mAdapter.setWith(mWith);
                    }
                });
            }
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        // Reports the card's page load while visible and a pause otherwise, using the visibility
        // passed for changedView.
        super.onVisibilityChanged(changedView, visibility);
        if (!mLoginAndInit) {
            Logger.e("==" + CloudSdkFunctionCardView.class.getSimpleName() + ".onVisibilityChanged==", "卡片使用错误(SDK未初始化或登录失败)");
            return;
        }

        if (visibility == VISIBLE) {
            CloudSdkRecordUtil.onPageLoad("SDK.Android.card.mainpage.load");
        } else {
            CloudSdkRecordUtil.onPagePauseSimple(getContext(), "SDK.Android.card.mainpage.load");
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Non-visible window states are ignored.
        super.onWindowVisibilityChanged(visibility);
        if (!mLoginAndInit) {
            Logger.e("==" + CloudSdkFunctionCardView.class.getSimpleName() + ".onWindowVisibilityChanged==", "卡片使用错误(SDK未初始化或登录失败)");
            return;
        }

        if (visibility != VISIBLE) {
            return;
        }

        // The first visible window event only clears the flag, since onLayout sends the first
        // request. Each later visible event re-requests everything and refreshes the read flags.
        if (mFirstWindowVisibility) {
            mFirstWindowVisibility = false;
        } else {
            request();
            isHasNoRead();
        }
    }

    private void addFamilyCount() {
    }

    private void addShareGroupCount() {
    }

    //是否有更新
    private void isHasNoRead() {
        String familyCloudDate = SharePreferencesUtil.getString("key_card_family_cloud_date", "100");
        String shareGroupDate = SharePreferencesUtil.getString("key_card_share_group_date", "100");
        String mobileBackUpDate = SharePreferencesUtil.getString("key_card_mobile_backup_date", "100");
        String today = DateUtil.format(System.currentTimeMillis(), "yyyyMMdd");

        if (!today.equals(familyCloudDate)) {
            setNoRead(ID_FAMILY);
        } else {
            setRead(ID_FAMILY);
        }

        if (!today.equals(shareGroupDate)) {
            setNoRead(ID_SHARE_GROUP);
        } else {
            setRead(ID_SHARE_GROUP);
        }

        if (!today.equals(mobileBackUpDate)) {
            setNoRead(ID_BACKUP);
        } else {
            setRead(ID_BACKUP);
        }

        // The flags are changed on the beans in place, so a posted full redraw is needed to show
        // them.
        post(() -> {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Marks the first entry with this id; nothing happens when the adapter is null or no entry has
     * the id.
     */
    private void setRead(int id) {
        if (mAdapter == null) {
            return;
        }
        List<SdkCardFunctionBean> data = mAdapter.getData();
        for (SdkCardFunctionBean bean : data) {
            if (bean.id == id) {
                bean.isRead = true;
                break;
            }
        }
    }

    /**
     * Mirror of setRead: clears the flag on the first matching entry, with the same no-op cases.
     */
    private void setNoRead(int id) {
        if (mAdapter == null) {
            return;
        }
        List<SdkCardFunctionBean> data = mAdapter.getData();
        for (SdkCardFunctionBean bean : data) {
            if (bean.id == id) {
                bean.isRead = false;
                break;
            }
        }
    }

    /**
     * Applies one status reply to the matching entry in a posted task. Each branch redraws a
     * single item and stops at the first entry with that id.
     */
    private void notifyState(int id, Object object) {
        if (mAdapter == null) {
            return;
        }
        post(() -> {
            // The member branch never touches the list. The member-right text is shown only when
            // contractSubscriptions is non-empty; a null object, as sent on failure, shows the
            // plain member text.
            if (id == ID_MEMBER) {
                boolean vip = false;
                if (object instanceof McsQuerySubscribeRelationRsp) {
                    McsQuerySubscribeRelationRsp rsp = (McsQuerySubscribeRelationRsp) object;
                    if (rsp.querySubscribeRelationResp != null && rsp.querySubscribeRelationResp.contractSubscriptions != null && !rsp.querySubscribeRelationResp.contractSubscriptions.isEmpty()) {
                        vip = true;
                    }
                }
                mTvMember.setText(getContext().getResources().getString(vip ? R.string.comm_sdk_member_right : R.string.comm_sdk_member));
                return;
            }
            List<SdkCardFunctionBean> data = mAdapter.getData();
            for (int i = 0; i < data.size(); i++) {
                SdkCardFunctionBean bean = data.get(i);
                if (bean.id == id) {
                    // Used space is diskSize minus freeDiskSize, scaled by 1024*1024 in long
                    // arithmetic before formatting. For example, 2048 and 1024 give 1073741824.
                    if (id == ID_PERSONAL && object instanceof McsGetDiskInfoRsp) {
                        McsDiskInfo diskInfo = ((McsGetDiskInfoRsp) object).diskInfo;
                        bean.message = String.format("已用空间：%1$s", SystemUtil.formatSize((diskInfo.diskSize - diskInfo.freeDiskSize) * 1024L * 1024L));
                        SharePreferencesUtil.putString("function_card_personal_message", bean.message);
                        mAdapter.notifyItemChanged(i);
                        break;
                    } else if (id == ID_SHARE_GROUP) {
                        // A latest-flag reply only redraws the entry. A group reply rewrites the
                        // name and message and saves both to preferences.
                        if (object instanceof McsQueryGroupLatestFlagRsp) {
                            mAdapter.notifyItemChanged(i);
                        } else if (object instanceof McsQueryGroupRsp) {
                            McsQueryGroupRsp rsp = (McsQueryGroupRsp) object;
                            bean.name = String.format("共享群：%1$s个", rsp.totalAmount);
                            if (rsp.totalAmount == 0) {
                                bean.message = "创建群组后轻松共享各类文件";
                            } else if (rsp.groupList == null || rsp.groupList.isEmpty()) {
                                bean.message = "最近更新：暂无";
                            } else {
                                // Shows the group whose parsed createTime is largest. Groups
                                // without dynamic info, or with times of 0 or less, are never
                                // picked. For example, times 100 and 250 select the second group;
                                // if none qualifies, the "none yet" text stays.
                                long latestTime = 0;
                                String content = "最近更新：暂无";
                                for (McsShareGroup group : rsp.groupList) {
                                    if (group.userLatestDynamicInfo == null) {
                                        continue;
                                    }
                                    long createTime = NumberUtil.parseLong(group.userLatestDynamicInfo.createTime);
                                    if (createTime > latestTime) {
                                        latestTime = createTime;
                                        McsUserLatestDynamicInfo info = group.userLatestDynamicInfo;
                                        content = String.format("《%1$s》新增%2$s个文件", group.groupName == null ? "" : group.groupName, TextUtils.isEmpty(info.contentAmount) ? "" : info.contentAmount);
                                    }
                                }
                                bean.message = content;
                            }
                            SharePreferencesUtil.putString("function_card_share_group_name", bean.name);
                            SharePreferencesUtil.putString("function_card_share_group_message", bean.message);
                            mAdapter.notifyItemChanged(i);
                        }
                        break;
                    } else if (id == ID_FAMILY) {
                        if (object instanceof QueryDynamicInfoListRsp) {
                            QueryDynamicInfoListRsp rsp = (QueryDynamicInfoListRsp) object;
                            // This depends on mFamilyCount set by an earlier QueryFamilyCloudRsp,
                            // whose handler asks for dynamics only when the count is positive.
                            // Only the first dynamic is shown, prefixed by cloudNickName, else
                            // nickname, else nothing.
                            if (mFamilyCount == 0) {
                                bean.message = "创建家庭后轻松共享各类文件";
                            } else if (rsp.totalCount <= 0) {
                                bean.message = "最近更新：暂无";
                            } else {
                                if (!rsp.dynamicInfoList.isEmpty()) {
                                    DynamicInfo info = rsp.dynamicInfoList.get(0);
                                    String nick = "";
                                    if (!TextUtils.isEmpty(info.cloudNickName)) {
                                        nick = info.cloudNickName;
                                    } else if (!TextUtils.isEmpty(info.nickname)) {
                                        nick = info.nickname;
                                    }
                                    bean.message = String.format("%1$s%2$s", nick, info.msgCotent);
                                }
                            }
                            mAdapter.notifyItemChanged(i);
                        } else if (object instanceof QueryFamilyCloudRsp) {
                            QueryFamilyCloudRsp rsp = (QueryFamilyCloudRsp) object;
                            // Negative totals clamp to zero; for example, totalCount -1 gives a
                            // family name with count 0 and no dynamics query.
                            mFamilyCount = Math.max(rsp.totalCount, 0);
                            bean.name = String.format("家庭云：%1$s个", mFamilyCount);
                            mAdapter.notifyItemChanged(i);
                            if (mFamilyCount > 0) {
                                queryFamilyDynamic();
                            }
                        }
                        // Name and message are saved after either family reply type, even when
                        // this reply changed neither.
                        SharePreferencesUtil.putString("function_card_family_name", bean.name);
                        SharePreferencesUtil.putString("function_card_family_message", bean.message);
                        break;
                    }
                    break;
                }
            }
        });
    }

    /**
     * One callback serves every card query. Success handlers pass the reply to notifyState with
     * the matching id. After a latest-flag reply, success or failure, group info is requested. A
     * failed family-cloud query still refreshes the read flags.
     */
    private CloudSdkCardManager.CloudSdkCardCallback mCardCallback = new CloudSdkCardManager.CloudSdkCardCallback() {

        @Override
        public void onGroupInfoSuccess(McsQueryGroupRsp rsp) {
            notifyState(ID_SHARE_GROUP, rsp);
        }

        @Override
        public void onGroupInfoFailed() {
            addShareGroupCount();
        }

        @Override
        public void onGroupSuccess(McsQueryGroupLatestFlagRsp rsp) {
            notifyState(ID_SHARE_GROUP, rsp);
            requestGroupInfo();
        }

        @Override
        public void onGroupFailed() {
            requestGroupInfo();
        }

        @Override
        public void onFamilyDynamicSuccess(QueryDynamicInfoListRsp rsp) {
            notifyState(ID_FAMILY, rsp);
        }

        @Override
        public void onFamilyDynamicFailed() {
        }

        @Override
        public void onFamilyCloudSuccess(QueryFamilyCloudRsp rsp) {
            notifyState(ID_FAMILY, rsp);
        }

        @Override
        public void onFamilyCloudFailed() {
            addFamilyCount();
            isHasNoRead();
        }

        @Override
        public void onSubscribeRelationSuccess(McsQuerySubscribeRelationRsp rsp) {
            notifyState(ID_MEMBER, rsp);
        }

        @Override
        public void onSubscribeRelationFailed() {
            notifyState(ID_MEMBER, null);
        }

        @Override
        public void onDiskInfoSuccess(McsGetDiskInfoRsp rsp) {
            notifyState(ID_PERSONAL, rsp);
        }

        @Override
        public void onDiskInfoFailed() {
        }

        @Override
        public void onTmpTicketSuccess() {
        }

        @Override
        public void onTmpTicketFailed() {
        }
    };
}
