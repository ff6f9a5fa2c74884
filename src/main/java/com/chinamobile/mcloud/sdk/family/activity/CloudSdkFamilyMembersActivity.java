/*
 * Lists the members of one family cloud in a recycler view, headed by an "invite" action row and,
 * for the cloud's common account holder, a "delete" action row. Each resume runs requestData,
 * which resets paging and asks MemberPresenter for page 1. Each non-empty page callback appends to
 * mMemberList and requests the next page, until an empty or null page posts QUERY_MEMBER_SUCCESS
 * to mHandler, whose handleMessage builds the adapter rows. Tapping the invite row checks the
 * member limit, then queries a WeChat invitation whose result is posted back through mHandler and
 * opens a share-invite screen. mMemberList, mPageNum and mShownMemberCount are shared by these
 * callbacks and so depend on this order.
 */
package com.chinamobile.mcloud.sdk.family.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chinamobile.mcloud.sdk.base.base.NoDoubleItemClickListener;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudMember;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.FamilyCloud;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.PageInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycloudmember.QueryCloudMemberRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.wechatinvitation.WechatInvitationRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkBaseDialog;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkCommonMultiStatusLayout;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkPullRefreshLayout;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;
import com.chinamobile.mcloud.sdk.family.R;
import com.chinamobile.mcloud.sdk.family.adapter.FamilyMembersAdapter;
import com.chinamobile.mcloud.sdk.family.presenter.MemberPresenter;
import com.chinamobile.mcloud.sdk.family.util.FamilyCommonUtil;
import com.chinamobile.mcloud.sdk.family.view.IMemberView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Route(path = "/family/cloudSdk/CloudSdkFamilyMembersActivity")
public class CloudSdkFamilyMembersActivity extends FamilyBaseActivity implements IMemberView,CloudSdkPullRefreshLayout.onRefreshListener{

    /**
     * Message codes posted to mHandler by the presenter callbacks and dispatched in handleMessage.
     */
    final int QUERY_MEMBER_SUCCESS = 1;
    final int QUERY_MEMBER_FAILED = 2;

    final int INVITATION_SUCCESS = 6;
    final int INVITATION_FAILED = 7;


    /**
     * Relation values of the synthetic action rows built in setMemberData; the item click listener
     * tells those rows from real members by these values alone.
     */
    final int ACTION_INVITATION = -2;
    final int ACTION_DELETE = -3;

    private CloudSdkPullRefreshLayout mPullRefreshLayout; //上拉加载下拉刷新布局
    private CloudSdkCommonMultiStatusLayout mStatusLayout; //加载多状态布局
    private MemberPresenter mPresenter;
    /**
     * Next page to request: reset to 1 by requestData and queryMembersFailed, and advanced once
     * for each non-empty page.
     */
    private int mPageNum = 0x01;
    private String mCloudId;
    private FamilyMembersAdapter mAdapter;

    /**
     * Members gathered across all pages of the current load; cleared at the start of each load and
     * on failure, and reordered in place by setMemberData.
     */
    private List<CloudMember> mMemberList = new ArrayList<>();
    private int mShownMemberCount = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_members);

        CloudSdkTitleBar titleBar =findViewById(R.id.titleBar);
        SystemUtil.translucentStatusBar(getActivity()); //全透明状态栏
        SystemUtil.resizeTitleBar(titleBar); // 调整标题栏高度
        SystemUtil.refreshStatusBarTextColor(getActivity(), true); // 修改状态栏字体颜色
        titleBar.setBackClickListener((v)->  finish());

        mPullRefreshLayout = (CloudSdkPullRefreshLayout) findViewById(R.id.pullRefreshLayout);
        mPullRefreshLayout.setOnRefresh(this);

        mPresenter = new MemberPresenter(this, this);

        mStatusLayout = (CloudSdkCommonMultiStatusLayout) findViewById(R.id.statusLayout);
        // The retry button reruns the whole reload from page 1.
        mStatusLayout.setRefreshBtnClickListener((View v)->requestData());

        initData();
        initRecyclerView();
        initTranslucenceProgress();
    }

    @Override
    public void onClickNoDouble(View v) {
        super.onClickNoDouble(v);
    }

    @Override
    public void onDownRefresh() {

        // Pull-down does not reload data; it only ends the refresh indicator after 300. Reloading
        // happens in onResume instead.
        mPullRefreshLayout.stopRefresh(300);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refetches the list after returning from the delete or invite
        // screens this activity starts.
        requestData();
    }

    private void initData() {
        // The cloud id comes from the launching intent and is passed unchanged to every presenter
        // query and to the delete screen.
        mCloudId = getIntent().getStringExtra("cloudId");
    }

    private void initRecyclerView() {
        RecyclerView recyclerView= (RecyclerView) findViewById(R.id.recyclerView);

        mAdapter = new FamilyMembersAdapter();
        mAdapter.setOnItemClickListener(new NoDoubleItemClickListener() {
            @Override
            public void onNoDoubleItemClick(View view, int position) {
                 // Only the two action rows react to taps; rows of real members have other
                 // relation values and fall through both branches.
                 int relation = mAdapter.getItem(position).relation;

                 if(relation == ACTION_INVITATION){
                     doInvitationMember();
                 }else if(relation == ACTION_DELETE){
                     Map<String, Object> params = new HashMap<>();
                     params.put("cloudId", mCloudId);
                     ActivityUtil.startActivity("/family/cloudSdk/CloudSdkFamilyMemberDeleteActivity",params);
                 }
            }
        });

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Every item gets 12dp on all four sides, so neighbouring items end up 24dp apart.
                int margin = SystemUtil.dip2px(parent.getContext(), 12f);
                outRect.left = margin;
                outRect.right = margin;
                outRect.top = margin;
                outRect.bottom = margin;
            }
        });

        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onUpRefresh() {
        mPullRefreshLayout.stopRefresh(300);
    }

    @Override
    public void queryMembersSuccess(QueryCloudMemberRsp rsp) {
        // Pages are chained: with 150 members and page size 99, page 1 returns 99, page 2 returns
        // 51, and page 3 comes back empty, which posts success with 150 members gathered.
        if( rsp.cloudMemberList == null || rsp.cloudMemberList.isEmpty()){
            mHandler.obtainMessage(QUERY_MEMBER_SUCCESS).sendToTarget();
            return;
        }
        mMemberList.addAll(rsp.cloudMemberList);
        mPageNum++;
        requestMembers(mPageNum);
    }

    @Override
    public void queryMembersFailed() {
        // A failure on any page drops the pages gathered so far; the handler only hides progress,
        // so the adapter keeps whatever rows it showed before.
        mPageNum = 0x01;
        mMemberList.clear();
        mHandler.obtainMessage(QUERY_MEMBER_FAILED).sendToTarget();
    }

    @Override
    public void queryWeChatInvitationSuccess(WechatInvitationRsp info) {
        // Results go through mHandler so that all view updates happen in handleMessage.
        mHandler.obtainMessage(INVITATION_SUCCESS,info).sendToTarget();
    }

    @Override
    public void queryWeChatInvitationFailed() {
        mHandler.obtainMessage(INVITATION_FAILED).sendToTarget();
    }

    //请求成员列表
    private void requestData(){
        // When offline, the request is skipped, the retry status is shown, and the list and page
        // counter keep their current state.
        if (!NetworkUtil.isActiveNetworkConnected(this)) {
            showToast(" 网络异常，请检查网络后重试");
            mStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.REFRESH);
            return;
        }
        // The reset has to come before the first request, so that a new chain never appends to
        // members from an earlier load.
        mPageNum = 0x01;
        mMemberList.clear();
        showProgress();
        requestMembers(mPageNum);
    }

    private void requestMembers(int pageNum){
        PageInfo pageInfo = new PageInfo();
        pageInfo.setPageNum(pageNum);
        // Each page asks for 99 members; the chain ends only when a page comes back empty or null.
        pageInfo.setPageSize(99);
        mPresenter.queryMembers(mCloudId,pageInfo);
    }


    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what){
            case QUERY_MEMBER_SUCCESS:
               hideProgress();
               mStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.NONE);
               setMemberData();
                break;
            case QUERY_MEMBER_FAILED:
                hideProgress();
                break;
            case INVITATION_SUCCESS:
                // The instanceof check also rejects a null obj, so doInvitation always gets a
                // response object.
                if(msg.obj instanceof WechatInvitationRsp){
                    WechatInvitationRsp rsp = (WechatInvitationRsp)msg.obj;
                    doInvitation(rsp);
                }
                break;
            case INVITATION_FAILED:
                showToast("查询邀请链接失败");
                break;
        }
    }

    //处理 请求邀请数据
    private void doInvitationMember(){
        // For example, with a limit of 10, nine shown members lead to an invitation query, and ten
        // lead to the "family full" dialog.
        int menberLimit = FamilyCommonUtil.getMemberLimit();
        // mShownMemberCount counts only the real members last shown, not the action rows, so the
        // limit is compared against the true member count.
        if(menberLimit > mShownMemberCount){
            mPresenter.queryWeChatInvitation(mCloudId);
        }else{
            new CloudSdkBaseDialog.Builder(getContext())
                    .setTitle("邀请失败")
                    .setMessage("当前家庭成员已满，暂时无法邀请")
                    .showLeft(false)
                    .setRight("好的，我知道了")
                    .setWidthScale(0.7f)
                    .create()
                    .show();
        }
    }

    private void doInvitation(WechatInvitationRsp rsp){
        FamilyCloud familyCloud = FamilyCommonUtil.getFamilyCloud();

        Map<String, Object> params = new HashMap<>();
        params.put("INTENT_CLOUD_TYPE", 2);
        // The family cloud's name is used as the title; when no family cloud is available, a fixed
        // default title is used.
        params.put("title", (familyCloud != null ? familyCloud.cloudName : "家庭相册"));
        // The code is appended as a query parameter: URL U and code C give "U?invitationCode=C".
        String invitationUrl = rsp.invitationURL + "?invitationCode=" + rsp.invitationCode;
        params.put("qrCodeUrl", invitationUrl);
        ActivityUtil.startActivity("/community/cloudSdk/CloudSdkShareGroupInviteActivity", params);
    }

    private void setMemberData( ){
        List<CloudMember> list =  new ArrayList<>();
        CloudMember inviter = new CloudMember();
        inviter.relation = ACTION_INVITATION;
        inviter.cloudNickName = "邀请成员";
        inviter.nickname = "邀请成员";
        list.add(inviter);

        FamilyCloud familyCloud =  FamilyCommonUtil.getFamilyCloud();
        String commonAccountID = "";
        if(familyCloud != null && familyCloud.commonAccountInfo != null){
            commonAccountID = familyCloud.commonAccountInfo.account;
        }

        String userAccountID = CloudSdkAccountManager.getUserInfo().getAccount();
        // The delete row appears only when the signed-in account equals the cloud's common account
        // and the list holds at least two members.
        if(commonAccountID.equals(userAccountID) && mMemberList.size()> 1){
            CloudMember deleter = new CloudMember();
            deleter.relation = ACTION_DELETE;
            deleter.cloudNickName = "删除成员";
            deleter.nickname = "删除成员";
            list.add(deleter);
        }
        //房主排在最先
        for(int index= 0;index < mMemberList.size();index++){
            if(mMemberList.get(index).relation == 0){
                Collections.swap(mMemberList,index,0);
                break;
            }
        }

        list.addAll(mMemberList);
        // Recorded only when rows are rendered, so the invitation check uses the count last shown,
        // not a load still in progress.
        mShownMemberCount = mMemberList.size();
        mAdapter.setData(list);
        mAdapter.notifyDataSetChanged();
    }
}
