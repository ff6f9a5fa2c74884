/*
 * Home screen listing the user's groups in a style read from UserPreferences. Style 0 keeps the
 * base list adapter, style 1 shows type icons in a two-column grid, style 2 shows avatars in that
 * grid, and any other value shows avatars in the list layout. createAdapter sets style and
 * gridStyle, and the layout manager, banner header or add footer, group loading and add-button
 * visibility all read those fields afterwards. refreshStyle redoes that whole setup when a
 * "style_change" broadcast arrives. An "action_lastest_message" broadcast stores a new latest
 * message for the current group through MessageQuery, and the camera permission grant leads into
 * scanning.
 */
package cn.soldalix.oem;

import android.Manifest;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.architecture.comm.CardTypeUtil;
import cn.soldalix.architecture.scan.SmartScanTabFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.MessageQuery;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageItem;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewOfficalAccountMessage;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.SimpleAdapter;
import cn.soldalix.groups.ui.adapter.SimpleAdapterWrapper;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.NumberUtils;
import cn.soldalix.groups.utils.PermissionHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.groups.utils.text.TextCompat;
import cn.soldalix.oem.base.BaseMessageFragment;
import cn.soldalix.oem.view.BannerView;
import cn.soldalix.oem.view.IndexBannerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
@FragmentName("CMCCHomeFragment")
public class HomeFragment extends BaseMessageFragment implements BannerView.OnBannerItemClickListener {
    /**
     * Present only in list style. The 360 response fills it with medias while it is shown.
     */
    private IndexBannerView bannerView;
    /**
     * Created on first use in sendMessage and reused after that.
     */
    private MessageQuery messageQuery;
    /**
     * Value read from UserPreferences, refreshed on every createAdapter call.
     */
    private int style;
    /**
     * True for styles 1 and 2. It selects the grid layout and the add footer instead of the
     * banner, and it skips group loading.
     */
    private boolean gridStyle;
    /**
     * The add-button row, visible only in style 0.
     */
    private View addButtonContainer;

    /**
     * List style adds a banner header to the current adapter. Grid style adds the add footer only
     * when the adapter has no footer yet, so repeated calls on one adapter do not stack footers.
     * The footer's clicks go to onClick.
     */
    private void initHeaderOrFooter() {
        if (!gridStyle) {
            bannerView = (IndexBannerView) addHeader(R.layout.banner_view).findViewById(R.id.banner);
            bannerView.setItemClickListener(this);
        } else if (adapter.getFooterLayoutCount() == 0) {
            addFooter(R.layout.blue_add_item).setOnClickListener(this);
        }
    }

    private void initGroupManager() {
        // Grid styles load nothing here. In list style, each call makes a new GroupManager and
        // calls loadGroups; it is called from onActivityCreated and from refreshStyle.
        if (!gridStyle) {
            groupManager = new GroupManager(getActivity().getApplication());
            groupManager.loadGroups(createResponseListener());
        }
    }

    private void initItemDecoration() {
        final int spacing = getResources().getDimensionPixelOffset(R.dimen.dp_15);

        // Added once, the decoration checks the layout manager on every layout pass. It therefore
        // follows later switches between grid and list without being re-added.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);

                if (HomeFragment.this.recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    // In the two-column grid, even positions (left column) get left spacing and
                    // positions 0 and 1 (first row) get top spacing. Any integer modulo 1 is zero,
                    // so every item gets right spacing. For example, position 3 gets only right
                    // spacing, and position 0 gets left, top and right.
                    outRect.set(
                            position % 2 == 0 ? spacing : 0,
                            position == 0 || position == 1 ? spacing : 0,
                            position % 1 == 0 ? spacing : 0,
                            0);
                } else {
                    outRect.set(0, 0, 0, 0);
                }

            }
        });

    }

    private void refreshStyle() {
        // createAdapter must run first. It re-reads style and sets gridStyle, which
        // createLayoutManager (which also sets the footer flow on the adapter),
        // initHeaderOrFooter, initGroupManager and the button visibility below all read.
        adapter = createAdapter();
        if (adapter instanceof SimpleAdapter) {
            ((SimpleAdapter) adapter).setListener(this);
        }
        adapter.setOnItemClickListener(this);
        adapter.setOnItemChildClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(createLayoutManager());

        // The existing groupList goes to the new adapter, so the groups show at once without
        // waiting for a reload.
        adapter.setNewData(groupList);
        initHeaderOrFooter();
        initGroupManager();
        addButtonContainer.setVisibility(style == 0 ? View.VISIBLE : View.GONE);

    }

    private void setHintText(BaseRVHolderWrapper holder, String key) {
        if (Utility.hasItems(todoCounts)) {
            Integer count = NumberUtils.orZero(todoCounts.get(key));
            if (count > 0) {
                holder.setText(R.id.hint, getString(R.string.wait_to_do_fmt, count));
                return;
            }
        }
        String s;

        // With no positive count in either map, the no-new-message text is shown.
        if (key != null && newMessageCounts != null && NumberUtils.orZero(newMessageCounts.get(key)) > 0) {
            s = getString(R.string.has_newest_mess);
        } else {
            s = getString(R.string.do_not_has_newest_mess);
        }

        holder.setText(R.id.hint, s);

    }


    @Override
    protected int popBackStackSelf() {
        return R.layout.home_search_layout;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.home_page_item;
    }

    private void sendMessage(Intent data) {
        // Ignored when no group is current, since the new message is attached to currentGroup.
        if (currentGroup == null) {
            return;
        }
        String text = data.getStringExtra("text");
        // The cached latest message for the group, or an empty one, only serves to skip text equal
        // to its content.
        MessageItem.Data result = latestMessages.get(currentGroup.getGroupId());
        if (result == null) {
            result = new MessageItem.Data();
        }
        if (StringUtils.isNotEmpty(text)) {
            if (!text.equals(result.content)) {
                // The long extra under "create_course_by_apply " (trailing space included) is
                // formatted by DateUtils.formatTime into the message's createTime. It defaults to
                // 0 when absent.
                long groupId = data.getLongExtra("create_course_by_apply ", 0L);
                MessageItem.Data msgItem = new MessageItem.Data();
                ArrayList<MessageItem.Data> list = new ArrayList<>();
                list.add(msgItem);
                msgItem.content = text;
                msgItem.groupId = currentGroup.getGroupId();
                msgItem.createTime = DateUtils.formatTime(getActivity(), groupId);

                if (messageQuery == null) {
                    messageQuery = new MessageQuery(getContext());
                }

                // The one-item list is written through MessageQuery under the current user id.
                messageQuery.insertMessages(list, getUserId(), 1);
            }
        }
    }

    public static HomeFragment newInstance() {
        // Arguments are an empty Bundle.
        Bundle bundle = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Two columns in grid styles. The footer flow flag is set on every call, so the adapter
        // matches whichever layout is returned.
        if (gridStyle) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            getAdapter().setFooterViewAsFlow(true);
            return gridLayoutManager;
        }
        getAdapter().setFooterViewAsFlow(false);
        return super.createLayoutManager();
    }

    @Override
    protected void registerActions() {
        super.registerActions();
        // Both actions are handled in onBroadcastReceived.
        registerLocalReceiver(new String[]{"action_lastest_message", "style_change"});
    }

    @Override
    public void onBannerItemClick(BannerView.BannerItem media) {
        //媒体文件
        showLoadingMessage(R.string.please_wait);
        // Banner items are cast to Media, and the link id selects the message to request while the
        // loading message is shown.
        Media m = (Media) media;
        MessageService.getInstance(getAppContext()).requestMessage(m.getLinkId(), createResponseListener());
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The branch depends only on the user type. Types "1" and "2" open SmartScanTabFragment
        // with the current group's school id, or null when no group is current. Other types open
        // the generic scan screen with scan_result set.
        String type = UserInfo.getInstance().getUserType();
        if (TextCompat.isEqual(type, "1") || TextCompat.isEqual(type, "2")) {
            SmartScanTabFragment.start(getActivity(), currentGroup != null ? currentGroup.getSchoolId() : null);
        } else {
            Intent intent = NormalActivity.createScanIntent(getActivity());
            intent.putExtra("scan_result", true);
            startActivity(intent);
        }
    }

    @Override
    public void onBroadcastReceived(Intent intent) {
        super.onBroadcastReceived(intent);
        String action = intent.getAction();
        // Other actions are left to the base class call above.
        switch (action) {
            case "action_lastest_message":
                sendMessage(intent);
                break;
            case "style_change":
                refreshStyle();
                break;
        }
    }

    @Override
    protected void onHomeDataLoaded(ArrayList<GroupInfo> list) {
        super.onHomeDataLoaded(list);
    }

    /**
     * Avatar card adapter, used for style 2 and for any style other than 0 and 1. The default
     * avatar depends on the group type.
     */
    private class ImageAdapter extends SimpleAdapter<GroupInfo> {
        public ImageAdapter() {
            super(R.layout.round_rect_image_item);
        }

        @Override
        protected void convert(BaseRVHolderWrapper holder, GroupInfo group) {
            String id = group.getGroupId();

            ImageLoader.displayAvatar(HomeFragment.this.getActivity(), group.getAvatar(), (ImageView) holder.getView(R.id.avatar), UIAction.getDefaultAvatar(group.getType()));
            holder.setText(R.id.name, StringUtils.nullToEmpty(group.getName()));
            setHintText(holder, id);
        }
    }

    /**
     * Icon card adapter for style 1. The icon comes from the card type instead of the group
     * avatar.
     */
    private class RoundRectAdapter extends SimpleAdapter<GroupInfo> {
        public RoundRectAdapter() {
            super(R.layout.round_rect_simple_item);
        }

        @Override
        protected void convert(BaseRVHolderWrapper holder, GroupInfo item) {
            String id = item.getGroupId();
            holder.setText(R.id.name, StringUtils.nullToEmpty(item.getName()));
            setHintText(holder, id);
            String type = item.getType();
            ImageView avatar = holder.getView(R.id.avatar);
            int resouceId = 0;
            if (CardTypeUtil.isSchool(type)) {
                resouceId = R.drawable.oem_ic_school;
            } else if (CardTypeUtil.isClass(type)) {
                resouceId = R.drawable.oem_ic_class;
            } else if (CardTypeUtil.isGroup(type)) {
                resouceId = R.drawable.oem_ic_group;
            } else if (CardTypeUtil.isCourse(type)) {
                resouceId = R.drawable.oem_ic_course;
            } else {
                // For a type outside school, class, group and course, the image view is not set at
                // all.
                return;
            }
            avatar.setImageResource(resouceId);
        }
    }

    @Override
    public BaseQuickAdapter createAdapter() {
        // Read fresh from preferences on each call, which is how refreshStyle picks up a new
        // style.
        style = UserPreferences.getStyle();
        gridStyle = (style == 2 || style == 1);
        if (style == 0) {
            return super.createAdapter();
        } else if (style == 1) {
            return new RoundRectAdapter();
        } else {
            return new ImageAdapter();
        }
    }

    @Override
    protected void dispatchResponse(Response r) {
        int requestId = r.getRequestInfo().getRequestId();
        switch (requestId) {
            // Response 360 fills the banner with its medias when the banner is shown. An empty
            // media list leaves the banner untouched.
            case 360:
                dismissLoadingDialog();
                MessageListResp messageListResp = (MessageListResp) r.getData();
                if (!Utility.isNotEmpty(messageListResp.medias)) {
                    break;
                }

                if (ViewUtil.isShown(bannerView)) {
                    bannerView.setDatas(messageListResp.medias);
                }
                break;
            case 1086:
                dismissLoadingDialog();
                MessageListResp detailResp = (MessageListResp) r.getData();
                Message message = detailResp.getMessage();
                // A missing message or missing account record stops here, with the dialog already
                // dismissed.
                if (message == null) {
                    return;
                }
                String mid = message.getAccountId();
                // The message's account id is looked up among local app records for the current
                // user. That record supplies the id, type, name and avatar passed to the viewer.
                ContentHelper.ContentRecord c = ContentHelper.ContentRecord.query(getActivity(), ContentUris2.AppType.CONTENT_URI, mid, getUserId());
                if (c == null) {
                    return;
                }
                startActivity(ViewOfficalAccountMessage.newIntent(getActivity(), c.getAccountId(),
                        c.getAccountType(), c.getName(), c.getAvatar(), String.valueOf(message.getId()),
                        MessageService.getMessageUri(c.getAccountType()), false));
                break;
            default:
                super.dispatchResponse(r);
                break;
        }
    }

    @Override
    protected void onRightImageClick(View v, int resId) {
        super.onRightImageClick(v, resId);
        // Opens the create-or-join class screen. Clicks on create_class_item reuse this path.
        startActivity(CreateClassJoinSchoolFragment.createIntent(getActivity()));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initGroupManager();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.container) {
            startActivity(SearchAllGroupFragment.newIntent(getActivity()));
        } else if (id == R.id.create_class_item) {
            onRightImageClick(v, v.getId());
        } else if (id == R.id.scan) {
            // Scanning continues in onPermissionsGranted once the camera permission is granted.
            PermissionHelper.getInstance().request(this, Manifest.permission.CAMERA);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
        addButtonContainer = view.findViewById(R.id.img_btn_container);
        // Uses the same style-0 rule as refreshStyle.
        addButtonContainer.setVisibility(style == 0 ? View.VISIBLE : View.GONE);
        UIAction.setRightImage(view, R.drawable.ic_home_page_add, this);

        initHeaderOrFooter();

        TextView tv = (TextView) view.findViewById(R.id.hint);
        // The search hint is formatted with the home page name.
        tv.setText(getString(R.string.search_message_hint, getString(R.string.home_page)));

        view.findViewById(R.id.container).setOnClickListener(this);
        view.findViewById(R.id.scan).setOnClickListener(this);

        // Added once here, since the decoration itself checks the current layout manager.
        initItemDecoration();
    }
}
