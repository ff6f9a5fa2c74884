/*
 * Shows one group message in detail: a header view loads the message, and below it a two-page
 * pager lists its comments and its likes under tab titles that carry the counts. onCreate reads
 * the group and message ids from the arguments. onViewCreated picks and inflates one header
 * layout, builds the tabs and pages, registers a content observer and sets up the reply footer.
 * onActivityCreated sets the footer's visibility from the user's rights and starts the header
 * load. Changes to the message reach handleMessage through the observer and refresh the counts,
 * and onDestroyView unregisters the observer.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Dialog;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RatingBar;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupRequestSender;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.logic.transport.data.LinkInfo;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.CountPagerAdapter;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.ui.view.ImFooterPanel;
import cn.soldalix.groups.ui.view.KeyboardListener;
import cn.soldalix.groups.ui.view.MediaPanel;
import cn.soldalix.groups.ui.view.MentionHelper;
import cn.soldalix.groups.ui.view.OptionPicker;
import cn.soldalix.groups.ui.view.PagerSlidingTabStrip;
import cn.soldalix.groups.ui.view.ReplyFooterPanel;
import cn.soldalix.groups.ui.view.ScrollableHelper;
import cn.soldalix.groups.ui.view.ScrollableLayout;
import cn.soldalix.groups.ui.view.ShowMessageHeaderView;
import cn.soldalix.groups.utils.FooterPanel;
import cn.soldalix.groups.utils.FragmentBuilder;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.LinkSpan;
import cn.soldalix.groups.utils.ListenerCallback;
import cn.soldalix.groups.utils.MessageObserver;
import cn.soldalix.groups.utils.StringUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息详情
 *
 */
@FragmentName("ShowMessageDetailFragment")
public class ShowMessageDetailFragment extends BaseMessageFragment implements View.OnClickListener,
        Handler.Callback, LinkSpan.LinkClickListener, FooterPanel.MediaPanelCallback, ListenerCallback.Callback,
        FaceEditText.InputListener, KeyboardListener {

    /**
     * Bound in onViewCreated, loaded in onActivityCreated and released in onDestroyView.
     */
    private ShowMessageHeaderView headerView;
    /**
     * Taken from the arguments, or in onCreate falls back to the group's messages uri from
     * MessageService.
     */
    private Uri contentUri;
    private String msgId;
    // 群类型
    private String groupType;
    private MessageService messageService;
    /**
     * Copied from the header when the more button is clicked; the option menu and its handling
     * need it.
     */
    private MessageModel simpleMessage;
    /**
     * Built once on first use, so its items are fixed by the rights checked at that time.
     */
    private OptionPicker optionPicker;
    /**
     * Result of setupFooter: true for a manager, or when the group's content record has send
     * permission 1.
     */
    private boolean canSend;
    private boolean isManager;
    private String groupName;
    // 是否是超大群
    private boolean isOverGroupNum;

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private CountPagerAdapter pagerAdapter;
    /**
     * Tab titles: index 0 is the comment count and index 1 the like count, matching the page order
     * set in initPages.
     */
    private String[] countTexts;
    /**
     * Indexed by pager position, so the page-change listener can look up the visible page's scroll
     * callback.
     */
    private ArrayList<Fragment> fragments;
    private ScrollableLayout scrollLayout;
    /**
     * Non-null only while registered, which keeps registration and unregistration paired.
     */
    private MessageObserver msgObserver;
    private FooterPanel footerPanel;
    private FaceEditText editText;
    private MessageFragment messageFragment;
    /**
     * The dialog last opened by showRatingDialog; the ok and cancel clicks act on this one.
     */
    private Dialog ratingDialog;

    // 刷新评论和赞
    private void updateCounts() {
        // Falls back to the group's messages uri if contentUri was never set.
        Uri uri = contentUri == null ? MessageService.getContentUri(groupNumber) : contentUri;
        // A null record means the message is not stored locally, and the titles keep their current
        // text.
        ContentHelper.ChannelRecord r = ContentHelper.ChannelRecord.query(getActivity(), uri, msgId, getCurrentUserId());
        if (r == null) {
            return;
        }
        int likeCount = r.getLikeCount();
        int commentCount = r.getCommentCount();

        countTexts = new String[2];
        countTexts[0] = getString(R.string.v_show_comment_count_fmt, formatCount(commentCount));
        countTexts[1] = getString(R.string.v_show_like_count_fmt, formatCount(likeCount));
        // The adapter is built in initPages; before that, only the array is updated.
        if (pagerAdapter != null) {
            pagerAdapter.setTitles(countTexts);
            pagerAdapter.notifyDataSetChanged();
            // The strip keeps its own tab views, so it must be told separately to redraw the new
            // titles.
            tabStrip.notifyDataSetChanged();
        }
    }

    /**
     * 关注消息变化, 刷新评论和赞
     */
    private void registerObserver() {
        // Guards against registering a second observer for the same view.
        if (msgObserver == null) {
            // The 1 passed here matches the case that handleMessage turns into updateCounts; the
            // handler runs this fragment's handleMessage.
            msgObserver = new MessageObserver(new Handler(this), 1);
            // True asks for notifications on descendant uris as well, so changes below the message
            // uri also refresh the counts.
            getActivity().getContentResolver().registerContentObserver(MessageManager.getMessageUri(
                    groupNumber, msgId), true, msgObserver);
        }
    }

    private void showOptionMenu() {
        if (simpleMessage == null) {
            return;
        }
        // A second tap while the picker is open does nothing.
        if (optionPicker != null && optionPicker.isShowing()) {
            return;
        }

        if (optionPicker == null) {
            optionPicker = new OptionPicker(getActivity());
            optionPicker.setListener(this);
            // Item ids are handed to handleMessageOption: 1 for share and 3 for delete.
            optionPicker.addItem(1, R.string.card_message_list_share);
            String fromId = getCurrentUserId();
            // Delete is offered only to the message's author or to a group manager.
            if (StringUtil.equals(simpleMessage.getUserId(), fromId)
                    || ContentHelper.GroupMember.isManager(getActivity(), groupNumber, fromId, fromId)) {
                optionPicker.addItem(3, R.string.delete);
            }

        }
        optionPicker.show();
    }

    private void unregisterObserver() {
        if (msgObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(msgObserver);
            msgObserver = null;
        }
    }

    private void initPages(Bundle savedInstanceState) {
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        // Page 0 shows the comments and page 1 the likes; both pages get this fragment's
        // arguments.
        messageFragment = FragmentBuilder.newInstance(MessageFragment.class, getArguments());
        fragments.add(messageFragment);
        fragments.add(FragmentBuilder.newInstance(LikeListFragment.class, getArguments()));
        this.fragments = fragments;
        pagerAdapter = new CountPagerAdapter(getChildFragmentManager(), fragments, countTexts);
        viewPager.setAdapter(pagerAdapter);

        // The pager starts on page 0, so its fragment drives the scroll layout first; each page
        // must implement ScrollCallback or the cast fails.
        scrollLayout.getHelper()
                .setScrollCallback((ScrollableHelper.ScrollCallback) fragments.get(0));
        tabStrip.setViewPager(viewPager);

        // On a page switch the scroll layout delegates to the newly visible list.
        tabStrip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                scrollLayout.getHelper().setScrollCallback(
                        (ScrollableHelper.ScrollCallback) ShowMessageDetailFragment.this.fragments.get(position));
            }
        });
    }

    /**
     * Static, so it holds across instances until it is set again; the value 1048 hides the more
     * button in onViewCreated.
     */
    private static String sCategory;

    public static void setCategory(String category) {
        ShowMessageDetailFragment.sCategory = category;
    }

    private void showRatingDialog(final MessageModel messageModel) {
        Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        ratingDialog = dialog;
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.evaluate_course, null);

        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
        ratingBar.setNumStars(5);
        // An empty rating shows as 0 stars; a non-numeric rating makes parseFloat throw.
        final float rate = StringUtil.isEmpty(messageModel.getRating()) ? 0f : Float.parseFloat(messageModel.getRating());
        ratingBar.setRating(rate);
        // Whole-star steps; the ok handler relies on this when it casts the rating to an int.
        ratingBar.setStepSize(1);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        View ok = view.findViewById(R.id.ok);
        // The tag carries the rated message to the ok branch of onClick.
        ok.setTag(messageModel);
        ok.setOnClickListener(this);

        dialog.setContentView(view);
        dialog.show();
    }

    private void setupTabs() {
        tabStrip.setAllCaps(false);
        tabStrip.setShouldExpand(false);
        tabStrip.setDrawLine(false);
        Resources r = getResources();
        tabStrip.setIndicatorColor(r.getColor(R.color.tab_line_color));
        tabStrip.setIndicatorHeight(r.getDimensionPixelOffset(R.dimen.tab_line_height));
        tabStrip.setTabTextSelectColor(r.getColor(R.color.tab_line_color));
        tabStrip.setTextColor(r.getColor(R.color.second_text_color));
        tabStrip.setTextSize(r.getDimensionPixelSize(R.dimen.ts_30));

        // Tabs use a fixed width from resources, and setShouldExpand(false) keeps them from
        // stretching.
        int tabWidth = r.getDimensionPixelOffset(R.dimen.show_tab_width);
        tabStrip.setTabWidth(tabWidth);
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.show_message_detail, container, false);
    }

    @Override
    public void onOptionSelected(OptionPicker parent, OptionPicker.OptionItem data) {
        // Only this fragment's picker is handled here; any other picker goes to the base class.
        if (parent == optionPicker) {
            if (simpleMessage == null) {
                return;
            }
            handleMessageOption(data, simpleMessage);
        } else {
            super.onOptionSelected(parent, data);
        }
    }

    @Override
    public void onListenerCallback(ListenerCallback folderId, String path, long total, boolean finish) {

    }

    @Override
    public void onMediaPanel(FooterPanel which, MediaPanel data) {

    }

    @Override
    public void onLinkClick(Object value, View widget, LinkSpan link) {
        // The link's value must be a MessageModel, or the cast fails.
        MessageModel msg = (MessageModel) value;
        MessageActions.openLink(this, getActivity(), msg);
    }

    @Override
    public void onSelectMembers(String action, String selectValueIds, ArrayList<String> selectPersonList, MessageModel msg) {
        // The member picker opens for this group with the current user left out, and its result
        // comes back under request code 5.
        ArrayList<String> removeIds = new ArrayList<>();
        removeIds.add(getCurrentUserId());
        startActivityForResult(GroupMembers.newIntent(getActivity(), groupId, groupNumber,
                groupName, false, null, removeIds), 5);
    }

    @Override
    protected boolean isListMode() {
        // Passed to onActionItemClick, so action items behave as on a detail page, not in a list.
        return false;
    }

    @Override
    protected int getListType() {
        return 1;
    }

    @Override
    protected MessageService getMessageService() {
        return messageService;
    }

    @Override
    protected Uri getContentUri() {
        return contentUri;
    }

    /** A group's own message, not an official account's: source type 0, as the group message lists. */
    @Override
    protected int getSourceType() {
        return 0;
    }

    /** Changes to the message are told under its messages' content uri. */
    @Override
    protected Uri getNotifyUri() {
        return contentUri;
    }

    @Override
    public boolean isFooterVisible() {
        return false;
    }

    /** The root layout's keyboard events go to the footer panel, like its layout changes. */
    @Override
    public void onKeyboardShow(int height) {
        if (footerPanel != null) {
            footerPanel.onKeyboardShow(height);
        }
    }

    @Override
    public boolean onKeyboardHide(int height) {
        // Without a footer panel, the keyboard hide is reported as not handled.
        return footerPanel != null && footerPanel.onKeyboardHide(height);
    }

    @Override
    public void onLayoutChanged(boolean listenerRegistered, int l, int t, int r, int b) {
        if (footerPanel != null) {
            footerPanel.onLayoutChanged(listenerRegistered, l, t, r, b);
        }
    }

    @Override
    public void onPanelSwitch(int checkId) {
        if (footerPanel != null) {
            footerPanel.onPanelSwitch(checkId);
        }
    }

    @Override
    public boolean onPanelKey(int keyboardHeight) {
        if (footerPanel != null) {
            // The footer decides first; its return value is passed back unchanged.
            boolean show = footerPanel.onPanelKey(keyboardHeight);
            // When no media panel is shown and the keyboard is down, the footer is hidden after
            // 100 ms.
            if (footerPanel.getPanelsView().getShowViewIndex() < 0 && !footerPanel.isKeyboardShown()) {
                editText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment can be detached during the delay, so it checks before
                        // touching the view.
                        if (!isAdded()) {
                            return;
                        }
                        footerPanel.setVisibility(View.GONE);
                    }
                }, 100L);
            }
            return show;
        }
        // Without a footer panel, the key is reported as handled.
        return true;
    }

    @Override
    public void onPanelShown(int keyboardHeight) {

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> granted) {
        // The footer must be an ImFooterPanel here, or the cast fails.
        super.onPermissionsGranted(requestCode, granted);
        ((ImFooterPanel) footerPanel).onPermissionsGranted(requestCode, granted);
    }

    @Override
    protected void dispatchResponse(Response r) {
        // A response with request id 1029 clears the input box and reloads the comment page; every
        // other response goes to the base class.
        if (r.getRequestInfo().getRequestId() == 1029) {
            if (messageFragment != null) {
                editText.setText("");
                messageFragment.refresh();
            }
            return;
        } else {
            super.dispatchResponse(r);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages that arrive after detach are dropped, since updateCounts needs the activity and
        // resources.
        if (!isAdded()) {
            return false;
        }
        // Returning false lets the Handler run its own handleMessage after this one.
        switch (msg.what) {
            case 1: {
                updateCounts();
            } break;
        }
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prepareRequest();
        // Runs after onViewCreated because it needs footerPanel, which is bound there.
        setupFooter();
        messageService = MessageService.getInstance(getActivity().getApplicationContext());
        headerView.setMsgHeaderViewOnClicKListener(this);
        headerView.setApprovalListener(this);
        headerView.setSpanClickListener(this);
        headerView.setContentUri(contentUri);
        headerView.setIsOnlineGroup(isOnlineGroup);
        // Without a message id the header is left empty.
        if (msgId != null) {
            headerView.load(this, getCurrentUserId(), msgId, groupId, groupNumber, groupName, groupType);
        }
        // Replaces the zero placeholders set in onViewCreated with the stored counts.
        updateCounts();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.category_name) {
            // The category label's tag holds the message it belongs to.
            MessageModel linkMessage = (MessageModel) v.getTag();
            String category = linkMessage.getCategoryId();
            // For these category ids the label opens the linked content's detail page; for any
            // other category, openMessage handles it.
            if ("106501".equals(category) || "1081".equals(category) || "1084".equals(category)
                    || "1083".equals(category) || "1098".equals(category) || "108501".equals(category)
                    || "1095".equals(category) || "1119".equals(category) || "1126".equals(category)) {
                String do_link_id = linkMessage.getLinkId();
                String categoryContent = linkMessage.getExtension();
                // For category 1126, an id parsed from the extension JSON overrides the message's
                // link id.
                if ("1126".equals(category) && !StringUtil.isEmpty(categoryContent)) {
                    LinkInfo linkInfo = LinkInfo.fromJson(categoryContent);
                    if (linkInfo != null && linkInfo.getId() != null) {
                        do_link_id = String.valueOf(linkInfo.getId());
                    }
                }

                // An empty id or "0" means there is no link target, so the click does nothing.
                if (StringUtil.isEmpty(do_link_id) || "0".equals(do_link_id)) {
                    return;
                }
                ContentHelper.ContentRecord r = ContentHelper.ContentRecord.queryById(getActivity(), getMessageUri(),
                        do_link_id, getCurrentUserId());
                // A locally stored record opens its detail page at once; otherwise a loading
                // indicator shows while the detail is requested from the server.
                if (r != null) {
                    startActivity(NormalActivity.newDetailIntent(getActivity(), do_link_id,
                            r.getGroupId(), r.getName(), groupNumber));
                } else {
                    showLoadingById(R.string.loading_data, false);
                    prepareRequest();
                    GroupRequestSender s = new GroupRequestSender(getActivity().getApplication());
                    s.requestDetail(do_link_id, getCurrentUserId(), 0L, new WeakRefResponseListener(this));
                }
            } else {
                MessageActions.openMessage(this, getActivity(), linkMessage, groupId, groupNumber, groupName, groupType);
            }
        } else if (id == R.id.action_item) {
            onActionItemClick(v, isListMode());
        }
        // Live icons, the rating count and the title, dialog and footer buttons are handled in
        // this chain.
        if (id == R.id.live_icon || id == R.id.live_small_icon) {
            onLiveIconClick(v);
        } else if (id == R.id.rating_count) {
            MessageModel msg = (MessageModel) v.getTag();
            if (msg == null) {
                return;
            }
            showRatingDialog(msg);
        } else if (id == R.id.title_right_img_btn) {
            if (headerView == null) {
                return;
            }
            simpleMessage = headerView.getSimpleMessage();
            if (simpleMessage == null) {
                return;
            }
            showOptionMenu();
        } else if (id == R.id.ok) {
            MessageModel rated = (MessageModel) v.getTag();
            // The bar steps in whole stars, so the int cast loses nothing. 0 stars is rejected
            // with a toast and the dialog stays open.
            int score = (int) ((RatingBar) ratingDialog.findViewById(R.id.rating_bar)).getRating();
            if (score == 0) {
                showShortToastRes(R.string.evaluate_score_empty_toast);
                return;
            }
            ratingDialog.dismiss();
            showLoadingById(R.string.submitting_data, false);
            String t = rated.getType();
            // These three message types post their score to the homework endpoint; every other
            // type posts to the subject endpoint.
            String evalUrl = "1060".equals(t) || "1067".equals(t) || "120801".equals(t)
                    ? "/business/homework/score.json" : "/rest/subjectmerge/score.json";
            messageService.submitScore(rated.getMsgId(), groupNumber, score, null, getCurrentUserId(), evalUrl,
                    new WeakRefResponseListener(this));
        } else if (id == R.id.cancel) {
            // Closes the rating dialog without submitting.
            ratingDialog.dismiss();
        } else if (id == R.id.btn_ok) {
            // The footer's send button, wired up in onViewCreated.
            sendReply();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required; a fragment created without them fails here.
        Bundle bundle = getArguments();
        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        groupName = bundle.getString("group_name");
        groupType = bundle.getString("group_type");
        msgId = bundle.getString("msg_id");
        isOverGroupNum = bundle.getBoolean("is_Over_Group_Num");
        contentUri = bundle.getParcelable("content_uri");
        // Defaults to false, which selects the regular content uri in getMessageUri.
        isOnlineGroup = bundle.getBoolean("group_online", false);
        if (contentUri == null) {
            contentUri = MessageService.getContentUri(groupNumber);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops change notifications from posting count updates to a view that is gone.
        unregisterObserver();
        if (headerView != null) {
            headerView.release();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DetectKeyboardRelativeLayout root = (DetectKeyboardRelativeLayout) view.findViewById(R.id.window);
        // Keyboard and layout events from the root layout come to this fragment, which forwards
        // them to the footer.
        root.setCallback(this);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setTitle(this, R.string.view_message_title);
        if (!"1048".equals(sCategory)) {
            UIAction.setRightImageButton(view, R.drawable.ic_more, this);
        }

        ViewStub stub = (ViewStub) view.findViewById(R.id.v_show_stub);
        ViewStub overGroupNumStub = (ViewStub) view.findViewById(R.id.over_group_num_stub);
        ViewStub styleStub = (ViewStub) view.findViewById(R.id.style_stub);
        scrollLayout = (ScrollableLayout) view.findViewById(R.id.root_view);
        // The message's stored type picks the header layout: types 1163 and 1161 use the style
        // stub, otherwise the over-group stub or the standard one, so exactly one stub is
        // inflated.
        ContentHelper.ChannelRecord channelRecord = ContentHelper.ChannelRecord.query(
                getActivity(), contentUri, msgId, getCurrentUserId());
        if (channelRecord != null
                && ("1163".equals(channelRecord.getType())
                || "1161".equals(channelRecord.getType()))) {
            styleStub.inflate();
        } else if (isOverGroupNum) {
            overGroupNumStub.inflate();
        } else {
            stub.inflate();
        }

        // The header is looked up only after inflation, because it lives in the inflated layout.
        headerView = (ShowMessageHeaderView) view.findViewById(R.id.message_header_view);
        headerView.setRootView((DetectKeyboardRelativeLayout) view.findViewById(R.id.window));
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);

        // Zero placeholders let the tabs render before updateCounts reads the real numbers.
        countTexts = new String[2];
        countTexts[0] = getString(R.string.v_show_comment_count_fmt, formatCount(0));
        countTexts[1] = getString(R.string.v_show_like_count_fmt, formatCount(0));

        // Tab styling must come before initPages binds the strip to the pager.
        setupTabs();
        initPages(getArguments());
        registerObserver();

        footerPanel = (ReplyFooterPanel) view.findViewById(R.id.footer_panel_stub);
        footerPanel = (FooterPanel) view.findViewById(R.id.footer_panel_stub);
        // Setup steps run in this order: init, callbacks, root layout, media panels, then reset.
        footerPanel.init();
        footerPanel.setMediaPanelCallback(this);
        footerPanel.setDetectKeyboardRelativeLayout(root);
        footerPanel.setupMediaPanels();
        footerPanel.resetPanels();
        footerPanel.setRecordCallback(this);
        editText = footerPanel.getEditText();
        // Disables the soft keyboard for the edit box at setup.
        editText.disableSoftInput();
        editText.setInputListener(this);
        editText.addTextChangedListener(new MentionHelper.MentionWatcher(getActivity()));
        // Replies are capped at 1000 characters.
        editText.setMaxLength(1000);
        footerPanel.getOkBtn().setOnClickListener(this);
        footerPanel.enableReply();

        ((ReplyFooterPanel) footerPanel).setClosePanel(true);
    }

    @Override
    public void onMediaItemSelected(int action) {

    }

    /**
     * 解析不同的消息url
     */
    protected Uri getMessageUri() {
        // Online groups keep their content records under a separate uri.
        if (!isOnlineGroup) {
            return ContentUris2.AppType.CONTENT_URI;
        } else {
            return ContentUris2.AppType.ONLINE_CONTENT_URI;
        }
    }

    /**
     * 设置关注数和评论数文本格式化
     */
    protected String formatCount(int count) {
        // Examples: 999 shows as 999; 1500 uses the k format with 1, since integer division
        // truncates; 25000 uses the w format with 2.
        if (count > 999 && count < 10000) {
            return getString(R.string.count_k_fmt, count / 1000);
        } else if (count >= 10000) {
            return getString(R.string.count_w_fmt, count / 10000);
        } else {
            return String.valueOf(count);
        }
    }

    protected void setupFooter() {
        // Without a group number the method returns early and leaves the footer's visibility as it
        // is.
        if (StringUtil.isEmpty(groupNumber)) {
            isManager = false;
            return;
        }
        String currentUserId = getCurrentUserId();
        isManager = ContentHelper.GroupMember.isManager(getActivity(), groupNumber, currentUserId, currentUserId);
        if (headerView != null) {
            headerView.setManager(isManager);
        }
        // A manager can always send; anyone else needs send permission 1 on the group's content
        // record.
        boolean canSend = isManager;
        if (!canSend) {
            ContentHelper.ContentRecord content = ContentHelper.ContentRecord.queryByNumber(getActivity(), getMessageUri(), groupNumber, getCurrentUserId());
            canSend = content != null && 1 == content.getSendPermission();
        }
        this.canSend = canSend;
        // Guests never see the footer, even with send permission.
        footerPanel.setVisibility(canSend && !UserInfo.isGuest() ? View.VISIBLE : View.GONE);
    }

    /**
     * 发送评论
     */
    protected void sendReply() {
        if (editText == null) {
            //Do nothing
            return;
        }

        Editable gs = editText.getText();
        String content = gs.toString().trim();
        // Input that is only whitespace is not sent.
        if (content.length() < 1) {
            return;
        }
        String id = msgId;
        if (StringUtil.isEmpty(id)) {
            return;
        }

        String currentUserId = getCurrentUserId();
        Reply reply = new Reply();
        ArrayList<String> memberId = new ArrayList<String>();
        // Collects the ids of mentioned members into memberId; when it returns text, that text
        // becomes the reply body.
        String replyContent = MentionHelper.parseMentions(gs, memberId);
        if (replyContent != null) {
            content = replyContent.trim();
        }

        // Mentioned members are set to be notified only when at least one was found.
        if (!memberId.isEmpty()) {
            reply.setNotify(memberId);
        }
        try {
            // The message id must parse as a long, or the reply is dropped without a message; the
            // sender id is optional.
            reply.setParentId(Long.parseLong(id));
            if (!StringUtil.isEmpty(userId)) {
                reply.setUserId(Long.parseLong(userId));
            }
        } catch (NumberFormatException e) {
            //Do nothing
            return;
        }
        // The user name is set only together with a parsed user id.
        if (reply.getUserId() != null) {
            reply.setUserName(userName);
        }
        reply.setGroupId(groupNumber);
        reply.setContent(content);
        Utility.initReply(reply);
        // The sender's display name and avatar come from the local member record, when one exists.
        ContentHelper.GroupMember r = ContentHelper.GroupMember.query(getActivity(), groupNumber, getCurrentUserId(), getCurrentUserId());
        if (r != null) {
            reply.setFromUserName(r.getName());
            reply.setFromUserAvatar(r.getAvatar());
        }
        // The response comes back through dispatchResponse.
        messageService.sendReply(reply, currentUserId, new WeakRefResponseListener(this));

    }
}
