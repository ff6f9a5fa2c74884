/*
 * Shows one CRM channel record, a message read from the local content store by msgId, as a detail
 * page. The page fills from the stored record first, then refreshes it from the network. onCreate
 * reads the group and message ids from the arguments, and onViewCreated binds the views.
 * onActivityCreated loads and shows the record, then sends a MessageService request; responses
 * with id 1034 re-read the store. The first showChannelInfo that has parsed content also shows a
 * cached summary and requests a fresh one, answered under id 3859. onClick routes taps by view id,
 * and list rows also by a view-type tag: 1 for contact rows, 2 for summary rows.
 */
package cn.soldalix.architecture.crm;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupRequestSender;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.AddressInfo;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.ChannelData;
import cn.soldalix.groups.logic.transport.data.ClientContact;
import cn.soldalix.groups.logic.transport.data.ClientSummary;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.fragment.BaseListFragment2;
import cn.soldalix.groups.ui.view.LinkTextFormatter;
import cn.soldalix.groups.utils.AudioPlayer;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader2;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 渠道信息主页
 */
@FragmentName("CrmChannelInfoFragment")
public class ChannelInfoFragment extends BaseResponseFragment implements View.OnClickListener {

    /**
     * The five group and message strings come from the fragment arguments in onCreate. They are
     * passed unchanged into the intents started from onClick.
     */
    private String groupId;
    private String groupName;
    private String groupNumber;
    private String groupType;
    /**
     * Key of the channel record and its members in the content store. When it is empty, nothing is
     * loaded and the "to" row is not made clickable.
     */
    private String msgId;
    /**
     * Created on the first tap of the mobile row, then stopped and cleared in onDestroy.
     */
    private AudioPlayer audioPlayer;

    /**
     * Same view as the one given to onViewCreated. showChannelInfo uses it to find the region row.
     */
    private View rootView;
    private TextView channelInfoType;
    private TextView crmTo;
    private TextView crmCc;
    private TextView contactName;
    private TextView contactMobile;
    private TextView address;
    private TextView channelWx;
    private TextView remark;
    private TextView contactEmail;
    private TextView website;
    private TextView sectionTitle;
    private LinearLayout summaryItem;
    private TextView channelAddress;
    /**
     * Container for the contact rows; showContacts rebuilds it on every call.
     */
    private LinearLayout contactList;
    private View contactView;
    private View levelItem;
    private TextView levelValue;
    private TextView wxGroupValue;
    private TextView progressValue;
    private TextView staffSizeValue;
    private TextView yearProfitValue;
    private TextView areaPlaceValue;
    private TextView mainProductValue;
    private LinearLayout wxGroupItem;
    private LinearLayout progressItem;
    private LinearLayout staffSizeItem;
    private LinearLayout yearProfitItem;
    private LinearLayout areaPlaceItem;
    private LinearLayout mainProductItem;
    private TextView sourceValue;
    private LinearLayout sourceItem;
    private LinearLayout onlineProductManagerItem;
    private LinearLayout offlineProductManagerItem;

    /**
     * One-shot flag, so the cached summary is shown and a summary is requested only on the first
     * showChannelInfo that has parsed content. Later reloads, after a 1034 response or an edit,
     * skip that step. The flag is set even when the content id is null, so no later call retries.
     */
    private boolean summaryRequested = false;
    /**
     * Record last passed to showChannelInfo, stored before the view check. The contact-row click
     * reads sender, message id and create time from it.
     */
    private ContentHelper.ChannelRecord channelInfo;
    /**
     * String form of the content id, set just before the summary request. Untyped summary rows use
     * it as the search target.
     */
    private String channelId;
    private TextView toItemKey;
    private TextView onlineProductManagerValue;
    private TextView offlineProductManagerValue;
    private TextView clientCount;

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is attached by the caller.
        return inflater.inflate(R.layout.crm_channel_info, container, false);
    }

    @Override
    protected void dispatchResponse(Response r) {
        // WeakRefResponseListener can deliver after the fragment is detached. Without this guard,
        // getActivity() and the view fields below would be used without an activity.
        if (!isAdded()) {
            return;
        }

        switch (r.getRequestInfo().getRequestId()) {
            // channel summary
            case 3859: {
                // The progress indicator is hidden before the code check, so it also goes away
                // when the request fails.
                hideProgress();
                ClientSummary clientSummary = (ClientSummary) r.getData();
                // Only code 1 counts as success. On any other result the summary rows already
                // shown, for example from the cache, stay as they are.
                if (clientSummary == null || clientSummary.getCode() != 1) {
                    return;
                }

                showSummary(clientSummary);
            }
            break;
            // message detail
            case 1034: {
                hideProgress();
                // The body is read only for its code. The shown data is re-read from the content
                // store, and the checks below rely on the response having updated it.
                BaseResp resp = (MessageListResp) r.getData();
                if (resp == null || resp.getCode() != 1) {
                    return;
                }

                ContentHelper.ChannelRecord channelRecord = ContentHelper.ChannelRecord.load(getActivity(),
                        MessageService.getMessageUri(groupNumber),
                        msgId, getCurrentUserId());
                if (channelRecord != null) {
                    showChannelInfo(channelRecord);
                }
            }
            break;
            default: {
                // Any other request id is left to the base fragment.
                super.dispatchResponse(r);
            }
            break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a message id there is no record to load and no request is sent.
        if (StringUtils.isEmpty(msgId)) {
            return;
        }

        // The stored copy is shown before the network request, so the page is filled while the
        // request runs.
        ContentHelper.ChannelRecord channelRecord = ContentHelper.ChannelRecord.load(getActivity(),
                MessageService.getMessageUri(groupNumber),
                msgId, getCurrentUserId());
        if (channelRecord != null) {
            showChannelInfo(channelRecord);
        }
        showProgress();
        MessageService.getInstance(getActivity().getApplicationContext()).requestParentGroup(msgId, groupNumber,
                getCurrentUserId(), new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        // Cancelled or failed results go to the base class unhandled.
        if (resultCode != android.app.Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // Code 1 is the request code used when the edit screen is started from onClick. After
            // an OK result the record is re-read to show the edits.
            case 1: {
                // A result with no data intent is ignored even when it is RESULT_OK.
                if (data == null) {
                    return;
                }

                ContentHelper.ChannelRecord channelRecord = ContentHelper.ChannelRecord.load(getActivity(),
                        MessageService.getMessageUri(groupNumber),
                        msgId, getCurrentUserId());
                if (channelRecord != null) {
                    showChannelInfo(channelRecord);
                }
            }
            break;
            default: {
                super.onActivityResult(requestCode, resultCode, data);
            }
            break;
        }
    }


    @Override
    public void onClick(View v) {

        int id = v.getId();
        // The back image button is set up in onViewCreated with this fragment as its listener.
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
            return;
        }

        // The right text button exists only when showChannelInfo found that the user can edit. The
        // edit screen gets msgId as an extra.
        if (id == R.id.title_right_btn) {
            Intent intent = NormalActivity
                    .newEditChannelIntent(getActivity(), groupId, groupNumber, groupName, groupType);
            intent.putExtra("msg_id", msgId);
            startActivityForResult(intent, 1);
            return;
        }


        // Branches that do not open a screen, such as the mobile row or a row without a tag, leave
        // intent null, so nothing is started below.
        Intent intent = null;
        // "to" and "cc" match the member types that showChannelInfo uses to split the member list.
        // The to row gets this listener only when msgId is non-empty.
        if (id == R.id.crm_to_item) {
            intent = NormalActivity.newMessageMembersIntent(getActivity(), msgId, "to", false,
                    groupNumber, groupId, groupName, groupType, getString(R.string.crm_client_info_managers));
        } else if (id == R.id.crm_cc_item) {
            intent = NormalActivity.newMessageMembersIntent(getActivity(), msgId, "cc", false,
                    groupNumber, groupId, groupName, groupType, getString(R.string.approval_cc_title));
        } else if (id == R.id.item) {
            // The tag is set to 1 in addContactView and to 2 in addSummaryRow. Any other view with
            // id item and no tag is ignored.
            Integer viewType = (Integer) v.getTag(R.id.tag_item_view_type);
            if (viewType == null) {
                return;
            }

            switch (viewType) {
                case 1: {
                    ClientContact contact = (ClientContact) v.getTag();
                    if (contact == null) {
                        return;
                    }
                    // Contact rows are built only from channelInfo's content, so channelInfo is
                    // already set when one is tapped.
                    intent = NormalActivity.newContactInfoIntent(getActivity(), groupNumber, groupName,
                            channelInfo.getSenderId(), contact.getId(),
                            channelInfo.getMessageId(), channelInfo.getSenderName(),
                            String.valueOf(channelInfo.getCreateTime()), "1087");
                }
                break;
                case 2: {
                    ClientSummary.SummaryItem item = (ClientSummary.SummaryItem) v.getTag();
                    if (item == null) {
                        return;
                    }
                    // A row with a type id searches by that id, for example typeId 12 gives search
                    // type 7 and target "12". A row without one searches with type 9, channelId as
                    // the target, and the row key.
                    Long projTypeId = item.getTypeId();
                    BaseListFragment2.HonorRecordArgs args = new BaseListFragment2.HonorRecordArgs(groupId,
                            groupNumber, groupType, groupName);
                    if (projTypeId != null) {
                        args.setSearchType(7);
                        args.setTargetId(String.valueOf(projTypeId));
                    } else {
                        args.setSearchType(9);
                        args.setTargetId(channelId);
                        args.setKey(item.getKey());
                    }
                    args.setTitle(item.getName());

                    intent = SearchMessage.newIntent(getActivity(), args);
                }
                break;
            }
        } else if (id == R.id.mobile_item) {
            if (contactMobile == null) {
                return;
            }
            // The number is taken from the text shown, trimmed; a row showing only spaces does
            // nothing.
            String mobile = contactMobile.getText().toString().trim();
            if (StringUtils.isEmpty(mobile)) {
                return;
            }

            if (audioPlayer == null) {
                audioPlayer = new AudioPlayer();
            }
            audioPlayer.play(mobile, getActivity());
        }


        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required: getArguments() returning null would make the next line throw.
        Bundle args = getArguments();
        groupId = args.getString("group_id");
        groupName = args.getString("group_name");
        groupNumber = args.getString("group_number");
        msgId = args.getString("msg_id");
        groupType = args.getString("group_type");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any playback started from the mobile row and drops the player, so a later tap
        // would create a new one.
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title is fixed, and the subtitle shows the group name, or empty when the argument is
        // missing.
        UIAction.setTitle(this, R.string.crm_channel_detail);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setSubtitle(this, StringUtils.nullToEmpty(groupName));

        channelInfoType = (TextView) view.findViewById(R.id.crm_channel_info_type);
        crmTo = (TextView) view.findViewById(R.id.crm_to);
        // The to row opens the member list only for a real message, and only then shows its arrow.
        if (!StringUtils.isEmpty(msgId)) {
            View toView = view.findViewById(R.id.crm_to_item);
            toView.setOnClickListener(this);
            toView.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
        }
        crmCc = (TextView) view.findViewById(R.id.crm_cc);
        view.findViewById(R.id.crm_cc_item).setOnClickListener(this);
        contactName = (TextView) view.findViewById(R.id.crm_contact_info_name);
        contactMobile = (TextView) view.findViewById(R.id.crm_contact_info_mobile);
        address = (TextView) view.findViewById(R.id.crm_contact_info_address);
        channelWx = (TextView) view.findViewById(R.id.crm_channel_info_wx);
        remark = (TextView) view.findViewById(R.id.crm_contact_info_remark);
        contactEmail = (TextView) view.findViewById(R.id.crm_contact_info_email);
        website = (TextView) view.findViewById(R.id.crm_contact_info_website);
        sectionTitle = (TextView) view.findViewById(R.id.section_title);
        summaryItem = (LinearLayout) view.findViewById(R.id.summary_item);
        clientCount = (TextView) view.findViewById(R.id.crm_channel_client_count);
        channelAddress = (TextView) view.findViewById(R.id.crm_channel_address);
        TextView area = view.findViewById(R.id.crm_channel_area);
        contactList = (LinearLayout) view.findViewById(R.id.contact_list);
        contactView = view.findViewById(R.id.contact_view);
        levelItem = view.findViewById(R.id.level_item);
        levelValue = (TextView) view.findViewById(R.id.level_value);
        // Lookups below go through rootView, which is the same view as view.
        rootView = view;
        sourceValue = rootView.findViewById(R.id.source_value);
        wxGroupValue = rootView.findViewById(R.id.wx_group_value);
        progressValue = rootView.findViewById(R.id.progress_value);
        clientCount = rootView.findViewById(R.id.crm_channel_client_count);
        staffSizeValue = rootView.findViewById(R.id.crm_contact_staff_size);
        yearProfitValue = rootView.findViewById(R.id.crm_contact_year_profit);
        areaPlaceValue = rootView.findViewById(R.id.crm_contact_area_place);
        mainProductValue = rootView.findViewById(R.id.crm_contact_main_product);
        onlineProductManagerValue = rootView.findViewById(R.id.crm_online_product_manager_value);
        offlineProductManagerValue = rootView.findViewById(R.id.crm_offline_product_manager_value);
        sourceItem = (LinearLayout) rootView.findViewById(R.id.crm_channel_source);
        wxGroupItem = rootView.findViewById(R.id.crm_channel_wx_group);
        progressItem = rootView.findViewById(R.id.crm_channel_progress_of_cooperation);
        staffSizeItem = rootView.findViewById(R.id.crm_contact_staff_size_item);
        yearProfitItem = rootView.findViewById(R.id.crm_contact_year_profit_item);
        areaPlaceItem = rootView.findViewById(R.id.crm_contact_area_place_item);
        mainProductItem = rootView.findViewById(R.id.crm_contact_main_product_item);
        onlineProductManagerItem = rootView.findViewById(R.id.crm_online_product_manager);
        offlineProductManagerItem = rootView.findViewById(R.id.crm_offline_product_manager);
        toItemKey = rootView.findViewById(R.id.crm_to_item_key);
    }

    /**
     * 展示渠道详情信息
     */
    private void showChannelInfo(ContentHelper.ChannelRecord channelRecord) {
        // The record is kept even if the view is already gone, so onClick still has it.
        this.channelInfo = channelRecord;
        View v = getView();
        if (v == null) {
            return;
        }

        channelInfoType.setText(StringUtils.nullToEmpty(channelRecord.getTypeName()));


        // When the JSON is empty or does not parse, the fields below are left as they were. The
        // to/cc members and the creator title further down are still filled.
        String channel = channelRecord.getDataJson();
        if (!StringUtils.isEmpty(channel)) {
            ChannelData channelData = ChannelData.fromJson(channel);
            if (channelData != null) {
                ChannelData.ChannelDataContent channelDataContent = channelData.getContent();
                if (channelDataContent != null) {
                    contactName.setText(StringUtils.nullToEmpty(channelDataContent.getContactName()));
                    // Each optional row follows the same pattern: hidden when its value is empty,
                    // otherwise filled and shown. A reload can therefore hide a row that was shown
                    // before.
                    if (StringUtils.isEmpty(channelDataContent.getMobile())) {
                        v.findViewById(R.id.mobile_item).setVisibility(View.GONE);
                    } else {
                        contactMobile.setText(StringUtils.nullToEmpty(channelDataContent.getMobile()));
                        v.findViewById(R.id.mobile_item).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.mobile_item).setOnClickListener(this);
                    }

                    if (StringUtils.isEmpty(channelDataContent.getEmail())) {
                        v.findViewById(R.id.email_item).setVisibility(View.GONE);
                    } else {
                        contactEmail.setText(StringUtils.nullToEmpty(channelDataContent.getEmail()));
                        v.findViewById(R.id.email_item).setVisibility(View.VISIBLE);
                    }

                    AddressInfo addressInfo = channelDataContent.getLocation();
                    String place;
                    // place is assigned inside the condition. It is read only when addressInfo is
                    // non-null, so a missing location never dereferences null.
                    if (addressInfo == null || StringUtils.isEmpty((place = addressInfo.place))) {
                        v.findViewById(R.id.crm_channel_address_item).setVisibility(View.GONE);
                    } else {
                        channelAddress.setText(StringUtils.nullToEmpty(place));
                        v.findViewById(R.id.crm_channel_address_item).setVisibility(View.VISIBLE);
                    }

                    if (StringUtils.isEmpty(channelDataContent.getAddress())) {
                        v.findViewById(R.id.address_item).setVisibility(View.GONE);
                    } else {
                        address.setText(StringUtils.nullToEmpty(channelDataContent.getAddress()));
                        v.findViewById(R.id.address_item).setVisibility(View.VISIBLE);
                    }

                    if (StringUtils.isEmpty(channelDataContent.getRemark())) {
                        v.findViewById(R.id.remark_item).setVisibility(View.GONE);
                    } else {
                        remark.setText(StringUtils.nullToEmpty(channelDataContent.getRemark()));
                        v.findViewById(R.id.remark_item).setVisibility(View.VISIBLE);
                    }

                    String wx;
                    if (!StringUtils.isEmpty((wx = channelDataContent.getWechat()))) {
                        channelWx.setText(StringUtils.nullToEmpty(wx));
                    }
                    // The WeChat row is set to GONE in every case, after its text may have been
                    // filled.
                    v.findViewById(R.id.wx_item).setVisibility(View.GONE);

                    if (StringUtils.isEmpty(channelDataContent.getWebsite())) {
                        v.findViewById(R.id.website_item).setVisibility(View.GONE);
                    } else {
                        v.findViewById(R.id.website_item).setVisibility(View.VISIBLE);
                        String url = channelDataContent.getWebsite();
                        // The website text is passed through LinkTextFormatter instead of being
                        // set as plain text.
                        CharSequence s = LinkTextFormatter.format(getActivity(), url);
                        website.setText(s);
                    }

                    // Visibility follows the level value, but the text shown is the level name,
                    // which may be empty.
                    if (channelDataContent.getLevel() == null) {
                        levelItem.setVisibility(View.GONE);
                    } else {
                        levelItem.setVisibility(View.VISIBLE);
                        levelValue.setText(StringUtils.nullToEmpty(channelDataContent.getLevelName()));
                    }
                    if (channelDataContent.getClientCount() == null) {
                        v.findViewById(R.id.crm_channel_client_count_item).setVisibility(View.GONE);
                    } else {
                        v.findViewById(R.id.crm_channel_client_count_item).setVisibility(View.VISIBLE);
                        clientCount.setText(String.valueOf(channelDataContent.getClientCount()));
                    }


                    if (!summaryRequested) {
                        summaryRequested = true;
                        Long id = channelDataContent.getId();
                        if (id != null) {
                            channelId = String.valueOf(id);
                            String userId = getCurrentUserId();
                            // Cache key for the summary, built from the user, the
                            // "channel_summary" type and the channel id.
                            final String url = GroupRequestSender.buildCacheKey(userId,
                                    null, "channel_summary", null,
                                    channelId, null, null);
                            ClientSummary clientSummary = Utility.readCache(getActivity(),
                                    userId, url, ClientSummary.class);
                            // A cached summary with code 1 is shown at once. The network request
                            // below still runs, and its 3859 response replaces these rows.
                            if (clientSummary != null &&
                                    clientSummary.getCode() == 1) {
                                showSummary(clientSummary);
                            }

                            showProgress();
                            new GroupRequestSender(getActivity().getApplicationContext()).requestSummary(userId,
                                    channelId, "channel_summary", true,
                                    new WeakRefResponseListener(this));
                        }
                    }

                    // Contacts are rebuilt on every call that has parsed content, not only the
                    // first.
                    showContacts(channelDataContent.getContacts());

                }

                // 合作进度
                if(channelDataContent != null && channelDataContent.coopProgress != null) {
                    progressItem.setVisibility(View.VISIBLE);
                    // The null check above keeps coopProgress from throwing when it is unboxed
                    // into coopProgressText's int parameter.
                    progressValue.setText(coopProgressText(channelDataContent.coopProgress));
                } else {
                    progressItem.setVisibility(View.GONE);
                }

                // 是否有微信群
                if(channelDataContent != null && channelDataContent.weChatGroupJoined != null) {
                    wxGroupItem.setVisibility(View.VISIBLE);
                    // Only the value 1 shows "have"; any other non-null value shows "not have".
                    wxGroupValue.setText((channelDataContent.weChatGroupJoined == 1 ? R.string.have_wx_group: R.string.not_have_wx_group));
                } else {
                    wxGroupItem.setVisibility(View.GONE);
                }

                // 渠道来源
                if(channelDataContent != null && channelDataContent.sourceType != null) {
                    sourceItem.setVisibility(View.VISIBLE);
                    // sourceTypeText maps 1 and 2 to fixed labels and any other value to the
                    // market label.
                    sourceValue.setText(sourceTypeText(channelDataContent.sourceType));
                } else {
                    sourceItem.setVisibility(View.GONE);
                }

                // 人员规模
                if(channelDataContent != null && channelDataContent.companySize != null) {
                    staffSizeItem.setVisibility(View.VISIBLE);
                    // companySize is passed to setText as it is; the null check above decides
                    // whether the row appears.
                    staffSizeValue.setText(channelDataContent.companySize);
                } else {
                    staffSizeItem.setVisibility(View.GONE);
                }

                // 年利润规模
                if(channelDataContent != null && channelDataContent.salesAmount != null) {
                    yearProfitItem.setVisibility(View.VISIBLE);
                    yearProfitValue.setText(channelDataContent.salesAmount);
                } else {
                    yearProfitItem.setVisibility(View.GONE);
                }

                // 代理区域
                if(channelDataContent != null && channelDataContent.region != null) {
                    areaPlaceItem.setVisibility(View.VISIBLE);
                    areaPlaceValue.setText(StringUtils.nullToEmpty(channelDataContent.region));
                } else {
                    areaPlaceItem.setVisibility(View.GONE);
                }

                // 主营产品
                if(channelDataContent != null && channelDataContent.majorProduct != null) {
                    mainProductItem.setVisibility(View.VISIBLE);
                    mainProductValue.setText(StringUtils.nullToEmpty(channelDataContent.majorProduct));
                } else {
                    mainProductItem.setVisibility(View.GONE);
                }

                // 所属区域
                if(channelDataContent != null && channelDataContent.province != null) {
                    // Only province must be non-null for the row to show. City and area default to
                    // empty, and the parts are joined with no separator, so province "A", null
                    // city and area "C" shows "AC".
                    rootView.findViewById(R.id.crm_channel_area_item).setVisibility(View.VISIBLE);
                    ((TextView)rootView.findViewById(R.id.crm_channel_area))
                            .setText(StringUtils.nullToEmpty(channelDataContent.province) +
                                StringUtils.nullToEmpty(channelDataContent.city) +
                                StringUtils.nullToEmpty(channelDataContent.area));
                } else {
                    rootView.findViewById(R.id.crm_channel_area_item).setVisibility(View.GONE);
                }
            }
        }

        // Members come from a separate store query, whether or not the JSON parsed. A null list
        // returns before the to/cc rows, the edit button and the creator title are set.
        List<ContentHelper.ApprovalMemberRecord> list = ContentHelper.ApprovalMemberRecord.query(
                MessageService.memberUri(groupNumber), getActivity(), msgId, getCurrentUserId());
        if (list == null) {
            return;
        }

        List<ContentHelper.ApprovalMemberRecord> toList = new ArrayList<ContentHelper.ApprovalMemberRecord>();
        List<ContentHelper.ApprovalMemberRecord> ccList = new ArrayList<ContentHelper.ApprovalMemberRecord>();
        ContentHelper.ApprovalMemberRecord onlineContact = null;
        ContentHelper.ApprovalMemberRecord offlineContact = null;
        // Each "to" member with role "2" or "3" fills one single slot, so when several match, the
        // last one wins. Members of any other type are skipped.
        for (ContentHelper.ApprovalMemberRecord m : list) {
            if ("cc".equals(m.getType())) {
                ccList.add(m);
            } else if ("to".equals(m.getType())) {
                if ("2".equals(m.role)) {
                    // 线上联系人
                    onlineContact = m;
                } else if ("3".equals(m.role)) {
                    // 线下联系人
                    offlineContact = m;
                } else {
                    toList.add(m);
                }
            }
        }
        // Only message type "1079" changes the label of the to row; other types keep the layout's
        // label.
        if ("1079".equals(channelRecord.getMessageType())) {
            // 负责人
            toItemKey.setText(R.string.crm_client_info_v1p1_managers);
        }

        if (toList.isEmpty()) {
            crmTo.setText("");
            v.findViewById(R.id.crm_to_item).setVisibility(View.GONE);
        } else {
            v.findViewById(R.id.crm_to_item).setVisibility(View.VISIBLE);
            int size = toList.size();
            // One member shows that member's name. More than one shows a count, for example three
            // members format group_info_count_fmt with 3.
            if (size == 1) {
                crmTo.setText(toList.get(0).getName());
            } else {
                crmTo.setText(getString(R.string.group_info_count_fmt, size));
            }
        }

        if (onlineContact != null) {
            // 线上产品管理
            onlineProductManagerItem.setVisibility(View.VISIBLE);
            onlineProductManagerValue.setText(StringUtils.nullToEmpty(onlineContact.getName()));
        } else {
            onlineProductManagerItem.setVisibility(View.GONE);
        }

        if (offlineContact != null) {
            // 线下产品管理
            offlineProductManagerItem.setVisibility(View.VISIBLE);
            offlineProductManagerValue.setText(StringUtils.nullToEmpty(offlineContact.getName()));
        } else {
            offlineProductManagerItem.setVisibility(View.GONE);
        }

        if (ccList.isEmpty()) {
            v.findViewById(R.id.crm_cc_item).setVisibility(View.GONE);
            crmCc.setText("");
        } else {
            v.findViewById(R.id.crm_cc_item).setVisibility(View.VISIBLE);
            int size = ccList.size();
            if (size == 1) {
                crmCc.setText(ccList.get(0).getName());
            } else {
                crmCc.setText(getString(R.string.group_info_count_fmt, size));
            }
        }

        String sponsor = channelRecord.getSenderId();
        long createTime = channelRecord.getCreateTime();
        String userId = getCurrentUserId();
        String name = channelRecord.getSenderName();
        // Editing is allowed for the record's sender or when isAdmin returns true for the current
        // user in this group.
        boolean canEdit = StringUtils.isEqual(sponsor, userId) ||
                ContentHelper.GroupMember.isAdmin(getActivity(), groupNumber, userId, userId);
        if (canEdit) {
            UIAction.setRightTextButton(this.getView(), R.string.edit, this);
        }
        // Shows the create time, formatted by DateUtils, and the sender name in the section title.
        String date = DateUtils.formatTime(getActivity(), createTime);
        sectionTitle.setText(getString(R.string.crm_contact_info_create_fmt, date, name));
    }

    private void addContactView(ClientContact contact, LayoutInflater inflater, boolean last) {
        // Inflated without attaching, so the layout params of contactList apply. It is added by
        // hand below.
        View v = inflater.inflate(R.layout.group_member_list_item, contactList, false);
        View item = v.findViewById(R.id.item);

        // The contact object is the plain tag and 1 is the view-type tag; onClick reads both to
        // open the contact screen.
        item.setTag(contact);
        item.setTag(R.id.tag_item_view_type, 1);
        item.setOnClickListener(this);

        ImageView avatar = (ImageView) v.findViewById(R.id.icon);
        TextView name = (TextView) v.findViewById(R.id.name);
        TextView subjects = (TextView) v.findViewById(R.id.subjects);
        TextView mobile = (TextView) v.findViewById(R.id.mobile_num);

        // The shared member row layout has a checkbox that this page does not use.
        v.findViewById(R.id.checkbox).setVisibility(View.GONE);

        contactList.addView(v);


        ImageLoader2.displayAvatar(avatar, contact.getAvatar());
        name.setText(StringUtils.nullToEmpty(contact.getName()));
        subjects.setText(StringUtils.nullToEmpty(contact.getSubjects()));
        mobile.setText(StringUtils.nullToEmpty(contact.getMobile()));
        // Only the last row drops its divider, so the list does not end with a line.
        UIAction.setBackground(item, last ? R.drawable.bg_pref_item_divider_none
                : R.drawable.bg_pref_item_divider);
    }

    private void showContacts(List<ClientContact> list) {
        // Existing rows are removed first, so repeated calls do not stack duplicate contacts.
        contactList.removeAllViews();

        if (list == null || list.isEmpty()) {
            contactView.setVisibility(View.GONE);
            return;
        }
        contactView.setVisibility(View.VISIBLE);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        int index = 0;
        for (ClientContact c : list) {
            // index counts from 0, so with three contacts only the third, at index 2, is marked
            // last.
            addContactView(c, inflater, index == list.size() - 1);
            index++;
        }
    }

    /**
     * 添加总结
     */
    private void addSummaryRow(ClientSummary.SummaryItem item, boolean last, LayoutInflater inflater) {
        // Inflated against summaryItem for layout params only; it is added explicitly below.
        View v = inflater.inflate(R.layout.pref_item_a, summaryItem, false);
        View topView = v.findViewById(R.id.item);
        // View type 2 sends taps on this row to the summary search branch of onClick.
        topView.setTag(R.id.tag_item_view_type, 2);

        TextView key = (TextView) v.findViewById(R.id.key);
        TextView value = (TextView) v.findViewById(R.id.value);

        summaryItem.addView(v);
        // Only the last row gets the divider-free background; the others keep the layout's own.
        if (last) {
            UIAction.setBackground(topView, R.drawable.bg_pref_item_divider_none);
        }

        topView.setTag(item);
        topView.setOnClickListener(this);

        key.setText(StringUtils.nullToEmpty(item.getName()));
        // The count is written first, and a non-empty value then overwrites it. For example, count
        // 5 with an empty value shows "5", and count 5 with value "abc" shows "abc".
        if (item.getCount() != null) {
            value.setText(String.valueOf(item.getCount()));
        }
        if (!StringUtils.isEmpty(item.getValue())) {
            value.setText(item.getValue());
        }
    }

    /**
     * 展示总结
     */
    private void showSummary(ClientSummary clientSummary) {
        // summaryItem is null until onViewCreated has run; in that case the summary is not shown.
        if (summaryItem == null) {
            return;
        }

        // Old rows are cleared each time, so a network response replaces the cached rows instead
        // of adding to them.
        summaryItem.removeAllViews();
        List<ClientSummary.SummaryItem> list = clientSummary.getItems();
        if (list == null || list.isEmpty()) {
            summaryItem.setVisibility(View.GONE);
        } else {
            summaryItem.setVisibility(View.VISIBLE);
            LayoutInflater inflater = LayoutInflater.from(getActivity());

            // position starts at 1, so the row with position equal to the list size is the last.
            // With a single item, that item is the last row.
            int position = 1;
            for (ClientSummary.SummaryItem item : list) {
                addSummaryRow(item, position == list.size(), inflater);
                position++;
            }
        }
    }

    /**
     * 转化合作进度
     * @param coopProgress progress
     * @return String
     */
    public String coopProgressText(int coopProgress) {
        // The default branch is listed first, but a switch still matches cases 1 to 4 first. Any
        // other value, such as 0, 5 or a negative number, gives the try-service label.
        int progressId;
        switch (coopProgress) {
            default: {
                // 试用服务
                progressId = R.string.try_service;
                break;
            }
            case 1: {
                // 未拜访
                progressId = R.string.no_visit;
                break;
            }
            case 2: {
                // 已演示
                progressId = R.string.already_demo;
                break;
            }
            case 3: {
                // 已培训
                progressId = R.string.already_train;
                break;
            }
            case 4: {
                // 购买产品
                progressId = R.string.buy_demo_product;
                break;
            }
        }
        return getString(progressId);
    }

    /**
     * 转化渠道来源
     * @param type type
     * @return String
     */
    public String sourceTypeText(int type) {
        // Types 1 and 2 get their own labels; every other value, 0 included, falls to the default
        // market label.
        int sourceId;
        switch (type) {
            default: {
                // 市场开发
                sourceId = R.string.market;
                break;
            }
            case 1: {
                // 公司内部
                sourceId = R.string.corporation;
                break;
            }
            case 2: {
                // 展会
                sourceId = R.string.exhibition;
                break;
            }
        }
        return getString(sourceId);
    }
}
