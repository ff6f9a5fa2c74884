/*
 * Builds the home screen on top of BaseMessageFragment by adding three headers to the inherited
 * list: a banner, a horizontal row of apps and a flipping notice bar. onViewCreated creates these
 * views first, then onActivityCreated and onHomeDataLoaded send the requests that fill them, and
 * every reply is routed by request id through dispatchResponse. Visitors skip the app row and the
 * guide, and are sent to the login screen from the publish and search entries. Local broadcasts
 * either reload the banners or store a new latest message for the current group.
 */
package cn.soldalix.oem;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.architecture.comm.CardTypeUtil;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.FileDownloader;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.MessageQuery;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.AppInfo;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageItem;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MessagesResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.Login;
import cn.soldalix.groups.ui.ViewOfficalAccountMessage;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader2;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.oem.base.BaseMessageFragment;
import cn.soldalix.oem.view.BannerView;
import cn.soldalix.oem.view.IndexBannerView;
import cn.soldalix.oem.view.NoticeView;

import com.app.hubert.guide.model.HighLight;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * 主页
 */
@FragmentName("LYHomeFragment")
public class LYHomeFragment extends BaseMessageFragment implements BannerView.OnBannerItemClickListener {

    /**
     * Created together with appContainer and appAdapter in initAppList, so those three fields are
     * null until onViewCreated has run.
     */
    private RecyclerView appRecyclerView;
    private View appContainer;
    private IndexAppAdapter appAdapter;

    /**
     * Set in initNoticeView and filled by the 1067 branch of dispatchResponse.
     */
    private NoticeView noticeView;

    private TextView hintView;

    /**
     * Created lazily on the first click on app id 1302 and then reused for later clicks.
     */
    private UserManager userManager;

    /**
     * Created lazily on the first latest-message broadcast and reused for later inserts.
     */
    private MessageQuery messageStore;
    /**
     * Receives its data in the 360 branch of dispatchResponse, and its clicks reach
     * onBannerItemClick.
     */
    private IndexBannerView bannerView;

    /**
     * 应用列表适配器
     */
    public class IndexAppAdapter extends BaseQuickAdapter<AppInfo, BaseViewHolder> {

        /**
         * Every row inflates index_app_item, the same layout that computeAppItemSpacing measures
         * to size the gaps.
         */
        public IndexAppAdapter() {
            super(R.layout.index_app_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, AppInfo item) {
            // A null app name is shown as an empty label.
            helper.setText(R.id.text, StringUtils.nullToEmpty(item.getName()));
            ImageLoader2.display((ImageView) helper.getView(R.id.icon), item.getIconUrl());
        }
    }

    /**
     * 设置应用列表的显示、隐藏
     */
    private void setAppsVisible(int visible) {
        // Both views change together, so a hidden list leaves no empty header frame behind.
        appRecyclerView.setVisibility(visible);
        appContainer.setVisibility(visible);
    }

    private void initAppList() {
        // The returned header view is kept so that setAppsVisible can hide the whole frame and not
        // just the list.
        appContainer = addHeader(R.layout.ly_index_app_view);
        appRecyclerView = (RecyclerView) appContainer.findViewById(R.id.recycle_view);
        appRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        appAdapter = new IndexAppAdapter();
        appRecyclerView.setAdapter(appAdapter);

        // The spacing is computed once from the current screen width and is not recomputed later.
        int appItemSpace = computeAppItemSpacing();
        final int marginLR = getResources().getDimensionPixelOffset(R.dimen.global_margin_left);
        // Offsets are set per adapter position. With three apps they come out as left m for item
        // 0, left s for item 1, and left s plus right m for item 2, where m is marginLR and s is
        // the spacing. A single app gets m on both sides.
        appRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                outRect.set(position == 0 ? marginLR : appItemSpace, 0, position == appAdapter.getItemCount() - 1 ? marginLR : 0, 0);
            }
        });

        appAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Two app ids are handled by fixed code: one opens attendance publishing and the
                // other asks UserManager for an enterprise app URL. Every other app with a
                // non-empty id goes through openApp.
                AppInfo appInfo = (AppInfo) adapter.getItem(position);
                String s = appInfo.getAppId();
                if ("1237".equals(s)) {
                    startActivity(PublishStaffAttendanceNoGroupFragment.newIntent(getActivity()));
                    return;
                } else if ("1302".equals(s)) {
                    if (userManager == null) {
                        userManager = new UserManager(getAppContext());
                    }
                    userManager.requestEntAppUrl(getCurrentUserId(), createResponseListener());
                    return;
                }
                if (appInfo != null) {
                    if (!StringUtils.isEmpty(appInfo.getAppId())) {
                        openApp(appInfo.getAppId());
                    }
                }
            }
        });
        //开始设置不可见
        setAppsVisible(View.GONE);
    }

    @Override
    public void onBannerItemClick(BannerView.BannerItem item) {
        // The banner items were set from resp.medias in the 360 branch, so the cast to Media
        // holds. The loading message shown here is dismissed in the 1086 branch, which opens the
        // message.
        showLoadingMessage(R.string.please_wait);
        Media banner = (Media) item;
        //通过消息id获取消息详情
        MessageService.getInstance(getAppContext()).requestMessage(banner.getMessageId(), createResponseListener());
    }

    @Override
    public void onBroadcastReceived(Intent intent) {
        super.onBroadcastReceived(intent);
        // Both broadcast actions need a current group, so nothing happens until the base class has
        // set one.
        if (currentGroup == null) {
            return;
        }

        String action = intent.getAction();
        if ("refrsh_banner".equals(action)) {
            loadBanners();
            return;
        }
        if ("action_lastest_message".equals(action)) {
            String msg = intent.getStringExtra("text");
            // If nothing is cached for the group, an empty Data object is used so the duplicate
            // check below still works.
            MessageItem.Data latestMessage = latestMessages.get(currentGroup.getGroupId());
            if (latestMessage == null) {
                latestMessage = new MessageItem.Data();
            }
            // Empty text is ignored, and so is text equal to the cached latest content, so a
            // repeated broadcast does not store the same message twice.
            if (!StringUtils.isNotEmpty(msg)) {
                return;
            }
            if (msg.equals(latestMessage.content)) {
                return;
            }
            // When the extra is missing, createTime is 0 and that value is formatted as the time.
            long createTime = intent.getLongExtra("create_course_by_apply ", 0);
            MessageItem.Data tempItem = new MessageItem.Data();
            ArrayList<MessageItem.Data> messageItems =new ArrayList<>();
            messageItems.add(tempItem);
            tempItem.content=msg;
            tempItem.groupId=currentGroup.getGroupId();
            tempItem.createTime= DateUtils.formatTime(getActivity(),createTime);
            if (messageStore==null){
                messageStore=new MessageQuery(getContext());
            }
            // The message is stored as a one-item list because insertMessages takes a list.
            messageStore.insertMessages(messageItems,getCurrentUserId(),1);
        }
    }

    public static LYHomeFragment newInstance() {
        // The bundle is empty, so the fragment reads no arguments.
        Bundle bundle = new Bundle();
        LYHomeFragment fragment = new LYHomeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void registerActions() {
        super.registerActions();
        // These are exactly the two actions handled in onBroadcastReceived. The base class's own
        // actions are registered first by super.
        registerLocalReceiver(new String[]{"action_lastest_message", "refrsh_banner"});
    }

    /**
     * 显示通知
     */
    private void initNoticeView() {
        View noticeContainer = addHeader(R.layout.notify_view);
        noticeView = (NoticeView) noticeContainer.findViewById(R.id.flipper);

        noticeContainer.findViewById(R.id.icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ViewWebPage.createIntent(getActivity(), "示例学校", "https://www.school.example"));
            }
        });
    }

    /**
     * 计算app间距
     */
    private int computeAppItemSpacing() {
        // Inflating with recyclerView as the parent but without attaching it gives the item real
        // layout params, and the measure then returns its natural size.
        View item = LayoutInflater.from(getActivity()).inflate(R.layout.index_app_item, recyclerView, false);
        //进行宽度、高度协商
        item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        //4.5个应用的总宽度
        int itemWidth = (int) (item.getMeasuredWidth() * 4.5f);

        //显示应用的屏幕宽度
        int width = KeyboardUtils.getScreenWidth(getActivity());

        // With the leading margin, 4.5 items and four gaps, the row fills the screen exactly. For
        // example, with a 100px item, a 1080px screen and a 30px margin: 1080 − 450 − 30 = 600,
        // and 600 / 4 = 150px per gap.
        int spacing = (int) ((width - itemWidth - getResources().getDimensionPixelOffset(R.dimen.global_margin_left)) / 4f);

        return spacing;
    }


    @Override
    protected int popBackStackSelf() {
        // Supplies the home_search_layout resource id through this base-class hook.
        return R.layout.home_search_layout;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.home_page_item;
    }

    @Override
    protected void onHomeDataLoaded(ArrayList<GroupInfo> list) {
        // The base class handles the group list first, and then the guide is shown over the rows
        // it has produced.
        super.onHomeDataLoaded(list);

        showHomeGuide(list);

        if (UserInfo.getInstance().visitor) {
            //游客
        } else {
            // onActivityCreated also calls requestHomeData, so a non-visitor can trigger it twice.
            // Each call shows the cached list and then queries again.
            requestHomeData();
        }
    }

    /**
     * 首次进入时显示新手引导，高亮首页第二个条目
     */
    private void showHomeGuide(ArrayList<GroupInfo> list) {
        // The guide needs the fragment attached, a signed-in user and at least one group. Posting
        // to recyclerView delays the rest until layout work already queued has run.
        if (isAdded() && !UserInfo.getInstance().visitor && Utility.isNotEmpty((Collection) list)) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    com.app.hubert.guide.model.HighlightOptions.Builder optionsBuilder = new com.app.hubert.guide.model.HighlightOptions.Builder();
                    // 80 即 Gravity.BOTTOM
                    optionsBuilder.setRelativeGuide(new com.app.hubert.guide.model.RelativeGuide(R.layout.home_fragment_guide, 80));
                    optionsBuilder.setOnHighlightDrewListener(new com.app.hubert.guide.listener.OnHighlightDrewListener() {
                        @Override
                        public void onHighlightDrew(Canvas canvas, RectF rectF) {
                            //在高亮区域外围画虚线圆角框
                            int padding = KeyboardUtils.dip2px(getActivity(), 5.0f);
                            // Each edge of the highlight rectangle is pushed outward by 5dp. The
                            // frame is then drawn in opaque white (-1) as a 1px stroke with 10px
                            // dashes and 10px gaps.
                            float top = rectF.top;
                            float offset = padding;
                            rectF.top = top - offset;
                            rectF.left -= offset;
                            rectF.right += offset;
                            rectF.bottom += offset;
                            Paint paint = new Paint();
                            paint.setColor(-1);
                            paint.setStyle(Paint.Style.STROKE);
                            paint.setStrokeWidth(1.0f);
                            paint.setPathEffect(new DashPathEffect(new float[]{10.0f, 10.0f}, 0.0f));
                            canvas.drawRoundRect(rectF, 5.0f, 5.0f, paint);
                        }
                    });
                    com.app.hubert.guide.model.HighlightOptions options = optionsBuilder.build();
                    // This needs at least two laid-out children when the posted runnable runs. A
                    // list not yet attached runs it on attach, before its first layout: no guide then.
                    View childAt = recyclerView.getChildAt(1);
                    if (childAt == null) {
                        return;
                    }
                    int[] location = new int[2];
                    // The highlighted area starts at the second row's on-screen position. It is
                    // narrowed by 10dp on each side and is three rows tall.
                    int inset = KeyboardUtils.dip2px(getActivity(), 10.0f);
                    childAt.getLocationOnScreen(location);
                    com.app.hubert.guide.core.Builder guideBuilder = com.app.hubert.guide.NewbieGuide.with(getActivity());
                    // This label is the name under which the guide is registered with the guide
                    // library.
                    guideBuilder.setLabel("LYHomeFragment");
                    com.app.hubert.guide.model.GuidePage guidePage = com.app.hubert.guide.model.GuidePage.newInstance();
                    guidePage.addHighLight(new RectF(location[0] + inset, location[1], location[0] + childAt.getWidth() - inset,
                                    location[1] + childAt.getHeight() * 3),
                            HighLight.Shape.ROUND_RECTANGLE, 5, options);
                    guideBuilder.addGuidePage(guidePage);
                    guideBuilder.show();
                }
            });
        }
    }

    /**
     * 请求主面板数据（应用、公告）
     */
    private void requestHomeData() {
        // The cached response is shown first so the app row appears before the network reply. Its
        // cache key pairs the user id with 368, the request id that dispatchResponse sends to
        // showAppList.
        showAppList(loadCachedResponse(GroupResp.class, new String[]{getCurrentUserId(), String.valueOf(368)}));
        // The listener is wrapped in WeakRefResponseListener, so the fragment is held only by a
        // weak reference while the request is pending.
        GroupManager.newInstance(getActivity()).queryWelcomeApp(getCurrentUserId(), new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Banners are requested for every user, including visitors.
        loadBanners();

        if (UserInfo.getInstance().visitor) {
            // Only visitors get the visitor data query.
            groupManager.queryVisitorDatas(getCurrentUserId(), this);
        }
        //获取最新消息
        MessageService.getInstance(getAppContext()).requestLatestMessages(createResponseListener());

        if (UserInfo.getInstance().visitor) {
            //游客
        } else {
            requestHomeData();
        }
    }

    private void loadBanners() {
        if (groupManager == null) {
            // groupManager is created with the application context if it is still null.
            groupManager = new GroupManager(getActivity().getApplication());
        }
        groupManager.getAllSchoolConver(createResponseListener());
    }

    @Override
    protected void onRightImageClick(View v, int index) {
        super.onRightImageClick(v, index);
        // Visitors are sent to login, and signed-in users open the publish entry.
        if (UserInfo.getInstance().visitor) {
            startActivity(Login.createIntent(getActivity()));
        } else {
            startActivity(PublishEntryFragment.createIntent(getActivity()));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The search container opens group search for signed-in users and login for visitors. Any
        // other click goes to the base class.
        if (id == R.id.container) {
            if (UserInfo.getInstance().visitor) {
                startActivity(Login.createIntent(getActivity()));
            } else {
                startActivity(SearchAllGroupFragment.newIntent(getActivity()));
            }
            return;
        }
        super.onClick(v);
    }

    /**
     * 展示应用列表
     */
    private void showAppList(GroupResp response) {
        // A missing response, or a code other than 1, hides the row. This also covers an empty
        // cache on the first start.
        if (response == null || response.getCode() != 1) {
            setAppsVisible(View.GONE);
            return;
        }
        List<AppInfo> appInfoList = response.getApps();

        if (Utility.isEmpty(appInfoList)) {
            setAppsVisible(View.GONE);
        } else {
            List<AppInfo> appList = new ArrayList<>();
            for (int i = 0; i < 10; i++) {
                appList.addAll(appInfoList);
            }
            setAppsVisible(View.VISIBLE);
            // The adapter receives the list from the response.
            appAdapter.setNewData(appInfoList);
        }
    }

    @Override
    protected void dispatchResponse(Response response) {
        // Each request id picks one branch, and any id not listed here is passed to the base
        // class.
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId == 46) {
            // The file is launched using the response's userName and path.
            FileResp resp = (FileResp) response.getData();
            if (resp == null) {
                return;
            }
            FileResp.FileData appFile = resp.data;
            FileDownloader.getInstance(getAppContext()).launch(getAppContext(), appFile.userName, appFile.path);
            return;
        } else if (requestId == 369) {//获取应用地址
            GroupResp resp = (GroupResp) response.getData();
            // Nothing happens unless the code is 1 and the URL is non-empty. The page opens with
            // an empty title and is flagged to open as an app.
            if (resp == null || resp.getCode() != 1) {
                return;
            }
            String appurl = resp.getAppUrl();
            if (!StringUtils.isEmpty(appurl)) {
                Intent intent = ViewWebPage.createIntent(getActivity(), "", appurl);
                ViewWebPage.setOpenAsApp(intent, true);
                startActivity(intent);
            }
            return;
        } else if (requestId == 368) {//应用列表
            showAppList((GroupResp) response.getData());
            return;
        } else if (requestId == 1086) {//打开消息详情
            // The loading message shown in onBannerItemClick is dismissed before the null checks,
            // so it also closes when no message comes back.
            dismissLoadingDialog();
            MessageListResp resp = (MessageListResp) response.getData();
            Message message = resp == null ? null : resp.getMessage();
            if (message == null) {
                return;
            }
            String appId = message.getAppId();
            // The message's app id is looked up in the local app-type content for the current
            // user, and nothing opens if no record is found.
            ContentHelper.ContentRecord contentRecord =
                    ContentHelper.ContentRecord.query(getActivity(), ContentUris2.AppType.CONTENT_URI,
                            appId, getCurrentUserId());

            if (contentRecord == null) {
                return;
            }

            Intent intent = ViewOfficalAccountMessage.createIntent(getActivity(),
                    contentRecord.getGroupId(), contentRecord.getAccountId(), contentRecord.getAccountName(), contentRecord.getAvatar(),
                    String.valueOf(message.getId()), MessageService.getMessageUri(contentRecord.getAccountId()), false);
            startActivity(intent);
        } else if (requestId == 1088) {//保存消息
            MessagesResp resp = (MessagesResp) response.getData();
            if (resp == null || resp.getCode() != 1) {
                return;
            }
            // Messages are saved only when the reply code is 1, using the same insertMessages call
            // as the broadcast path.
            MessageQuery messageQuery = new MessageQuery(getAppContext());
            messageQuery.insertMessages(resp.messages, getCurrentUserId(), 1);
        } else if (requestId == 1067) {//公告
            MessageListResp noticeResp = (MessageListResp) response.getData();
            if (noticeResp == null || noticeResp.getMessages() == null) {
                return;
            }
            final List<Message> messages = noticeResp.getMessages();
            //补齐为偶数条
            if (messages.size() % 2 != 0) {
                Message message = new Message();
                message.setContent("");
                messages.add(message);
            }
            // The provider tags each item view with its Message, so click handling can read the
            // message back from the view.
            noticeView.setNotices(this, messages.size(), 5000, new NoticeView.NoticeItemProvider() {
                @Override
                public String getItemText(View itemView, int index) {
                    Message message = messages.get(index);
                    itemView.setTag(message);
                    return message.getDisplayContent();
                }

                @Override
                public boolean isItemNew(int index) {
                    String publishTime = messages.get(index).getPublishTime();
                    // A notice is marked new when its publish time parses to today's date.
                    return DateUtils.isSameDay(DateUtils.parse(getActivity(), publishTime), new Date());
                }
            });
        } else if (requestId == 360) {//banner
            dismissLoadingDialog();
            MessageListResp resp = (MessageListResp) response.getData();
            // The banners are replaced only when medias is non-empty, so an empty reply leaves the
            // current banners in place.
            if (Utility.isNotEmpty((Collection) resp.medias)) {
                bannerView.setDatas((List) resp.medias);
            }
        } else {
            super.dispatchResponse(response);
        }
    }

    /**
     * 请求应用内容
     */
    private void openApp(String appId) {
        // The URL is requested through a GroupManager built on the application context.
        GroupManager manager = GroupManager.newInstance(getActivity().getApplicationContext());
        manager.getAppUrl(getCurrentUserId(), appId, this.createResponseListener());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The headers are added in order: banner first, then the app row, then the notice bar.
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
        //发布功能入口
        UIAction.setRightImage(view, R.drawable.ic_home_page_add, this);

        //banner
        View headerBanner = addHeader(R.layout.banner_view);
        //应用列表
        initAppList();
        //公告栏
        initNoticeView();
        hintView = (TextView) view.findViewById(R.id.hint);
        // The search hint names either the home page or the app, depending on
        // CardTypeUtil.isHomePageMode().
        hintView.setText(CardTypeUtil.isHomePageMode() ? getString(R.string.search_message_hint, getString(R.string.home_page)) : getString(R.string.search_message_hint, getString(R.string.app_name)));
        view.findViewById(R.id.container).setOnClickListener(this);

        bannerView = (IndexBannerView) headerBanner.findViewById(R.id.banner);
        bannerView.setItemClickListener(this);
        // This must come after initAppList, which creates appAdapter. The long-click handler is
        // this fragment itself.
        appAdapter.setOnItemLongClickListener(this);
    }
}
