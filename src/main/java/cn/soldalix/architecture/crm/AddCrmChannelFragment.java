/*
 * Shows a form for creating or editing a channel record in a group, then sends it as a message of
 * type "1079" through MessageService. onCreate reads the group and optional message id from the
 * arguments, and onViewCreated binds the views. onActivityCreated then either presets the current
 * user as recipient (new record, empty msgId) or fills the form from the locally stored record and
 * its member rows (edit mode). Taps launch pickers with startActivityForResult, and
 * onActivityResult writes each result into shared fields such as contacts, selectedIndex and the
 * manager infos. submit validates those fields, builds the message and sends or updates it, and
 * dispatchResponse returns the server's first message to the caller.
 */
package cn.soldalix.architecture.crm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.school.data.RegionResponse;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.ChannelData;
import cn.soldalix.groups.logic.transport.data.ClientContact;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MessageReceiver;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditCRMClientInfoField;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.OptionPicker;
import cn.soldalix.groups.utils.ConditionChecker;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader2;
import cn.soldalix.groups.utils.LoadingDialog;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 增加CRM渠道
 */
@FragmentName("AddCrmChannelFragment")
public class AddCrmChannelFragment extends BaseResponseFragment implements View.OnClickListener,
        ConditionChecker {
    /**
     * Assigned near the end of onViewCreated, which uses it for the later view lookups;
     * onActivityCreated declares a local of the same name, read from getView(), instead.
     */
    protected View rootView;

    private String groupId;
    /**
     * Used as the group key for member queries, message URIs and the message's group id, while
     * groupId is only passed on to the pickers.
     */
    private String groupNumber;
    private String groupName;
    private String groupType;
    /**
     * Empty means a new record; otherwise it is the id of the stored message being edited, and it
     * switches title, picker targets, back-press checks and send versus update.
     */
    private String msgId;
    /**
     * Prefills the name input in onViewCreated.
     */
    private String initialText;
    /**
     * Sent as the message extension when non-empty; read only when the arguments also carry
     * "text".
     */
    private String gradeId;
    /**
     * Leave-confirm dialog shown by onBackPressed; dismissed and cleared in onDestroyView.
     */
    private LoadingDialog loadingDialog3;

    /**
     * CC members picked with request code 2; turned into "cc" receivers only when a new record is
     * submitted.
     */
    private List<GroupRelationInfo> ccList;

    private TextView ccText;
    private TextView toText;

    private TextView typeText;
    private EditText nameInput;
    private EditText emailInput;
    private EditText mobileInput;
    private EditText addressInput;
    private EditText remarkInput;
    private EditText websiteInput;     //网址
    private EditText clientCountInput; //负责客户数量

    protected EditText staffSizeInput; // 员工人数
    protected EditText profitInput; // 年利润
    protected TextView sourceText; //来源
    protected TextView wxGroupText; //是否有微信群
    private TextView progressText; //合作进度
    protected EditText areaInput; //所在地区
    protected EditText productInput; //主打产品

    private View areaItem;
    private TextView areaText; //选择地区显示

    private TextView addressText;

    private LinearLayout contactListLayout; //联系人列表
    /**
     * Primary recipient, sent with role type "1"; preset to the current user for new records or
     * taken from the stored members in edit mode.
     */
    private GroupRelationInfo toInfo;
    /**
     * The three region levels come either from the region picker (request 10) or are rebuilt from
     * the loaded record; submit sends each name with its id converted to a string.
     */
    private RegionResponse.AreaItem area; //区
    private RegionResponse.CityItem city; //市
    private RegionResponse.ProvinceItem province; //省

    /**
     * Place name returned by the place picker (request 36866) and only displayed in addressText.
     */
    private String placeName;
    /**
     * The three pickers are built on first tap and reused afterwards, so their items and listeners
     * are set up once.
     */
    private OptionPicker sourcePicker; //客户来源
    private OptionPicker wxGroupPicker;
    private OptionPicker progressPicker; //合作进度
    /**
     * Sent as a receiver with role type "2"; in edit mode restored from the member rows with that
     * role.
     */
    private GroupRelationInfo onlineManagerInfo; //线上产品经理
    private TextView onlineManagerText;
    /**
     * Sent as a receiver with role type "3"; in edit mode restored from the member rows with that
     * role.
     */
    private GroupRelationInfo offlineManagerInfo; //线下产品经理
    private TextView offlineManagerText;
    /**
     * Rows shown in contactListLayout; each row's tag is its index here, so the list and the views
     * must be rebuilt together.
     */
    private List<ClientContact> contacts; //联系人
    /**
     * Contacts that already had a server id and were deleted in the editor; submit sends them
     * again with action "d".
     */
    private List<ClientContact> removedContacts; //删除了的联系人
    /**
     * Index of the contact open in the editor, or -1 when the editor was opened to add one; it
     * decides whether a request-5 result replaces or appends.
     */
    private int selectedIndex = -1;
    private TextView levelText;
    /**
     * Holds -1 when the level result had no id, and submit skips both -1 and null.
     */
    private Long categoryId;
    private String categoryName;
    /**
     * Left null until a picker choice or a loaded record sets them, and copied to the content as
     * they are.
     */
    private Integer sourceType;
    private Integer coopProgress;
    private Integer wxGroupFlag;

    /**
     * Set after member lists were edited for an existing record, so that the back button returns a
     * result the caller can react to.
     */
    private boolean needRefresh = false;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the whole form; every view lookup in onViewCreated depends on this layout.
        return inflater.inflate(R.layout.add_crm_channel, container, false);
    }

    //客户来源label
    public String sourceTypeLabel(Integer sourceType) {
        // Null input yields null, which callers turn into empty text. Otherwise 1 maps to
        // corporation, 2 to exhibition, and any other value, such as the picker's 3, falls back to
        // market.
        if (sourceType == null) {
            return null;
        }
        int resId = R.string.market;
        switch (sourceType) {
            case 1:
                resId = R.string.corporation;
                break;
            case 2:
                resId = R.string.exhibition;
                break;
        }
        return getString(resId);
    }

    /**
     * 合作进度label
     */
    public String progressLabel(int progress) {
        // Values 1 to 4 have their own strings and every other value, such as the picker's 5,
        // falls back to try_service.
        int resId = R.string.try_service;
        switch (progress) {
            case 1:
                resId = R.string.no_visit;
                break;
            case 2:
                resId = R.string.already_demo;
                break;
            case 3:
                resId = R.string.already_train;
                break;
            case 4:
                resId = R.string.buy_demo_product;
                break;
        }
        return getString(resId);
    }

    @Override
    protected void dispatchResponse(Response response) {
        // A response can arrive after the fragment has been detached, when getActivity() and the
        // views are unusable, so it is dropped then.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        // Only these two request ids are handled here: close the loading dialog, report an error
        // for a missing body or a code other than 1, and otherwise finish.
        if (requestId == 1026 || requestId == 1027) {
            dismissLoadingDialog();
            MessageListResp r = (MessageListResp) response.getData();
            if (r == null || r.getCode() != 1) {
                UIAction.handleErrorResponse(this, getActivity(), response, 0);
                return;
            }
            Intent data = new Intent();
            List<Message> messages = r.getMessages();
            // The caller gets the first returned message as JSON under "text", or an empty Intent
            // when the list is null or empty.
            if (messages != null && !messages.isEmpty()) {
                data.putExtra("text", messages.get(0).toJson());
            }
            returnResult(data);
        } else {
            // Any other request id is left to the base fragment.
            super.dispatchResponse(response);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (StringUtils.isEmpty(msgId)) {
            ContentHelper.GroupMember member = ContentHelper.GroupMember.query(getActivity(),
                    groupNumber, getCurrentUserId(), getCurrentUserId());
            if (member == null) {
                // A user with no membership row leaves toInfo null, and the early return also
                // skips the manager check below, so the recipient row stays inert.
                return;
            }
            GroupRelationInfo info = new GroupRelationInfo();
            info.setUserId(member.getUserId());
            info.setAvatar(member.getAvatar());
            info.setName(member.getName());
            info.setUserType(member.getUserType());
            toInfo = info;

            toText.setText(member.getName());
        } else {
            loadChannelDetail();
        }
        String userId = getCurrentUserId();
        boolean isGroupTeacher = ContentHelper.GroupMember.isManager(getActivity(), groupNumber, userId, userId);
        View rootView = getView();

        // getView() can be null here, so the row is only wired when the view exists and the user
        // is a manager.
        if (isGroupTeacher && rootView != null) {
            View toItem = rootView.findViewById(R.id.crm_to_item);
            toItem.setOnClickListener(this);
            View arrow = toItem.findViewById(R.id.arrow);
            arrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Cancelled or failed pickers change nothing; the result is passed to the base class
        // untouched.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // Result of the place picker started from the address row.
            case 36866: { //地址
                ReverseGeoCodeResult.AddressComponent detail = data.getParcelableExtra("address_parcel");
                LatLng location = data.getParcelableExtra("location");
                placeName = data.getStringExtra("place");
                addressText.setText(StringUtils.nullToEmpty(placeName));
                break;
            }
            // CC picker result: the previous selection is cleared first, so the new list replaces
            // it instead of adding to it. An empty result leaves the text blank; otherwise names
            // are shown with group_info_count_fmt.
            case 2: { //选择抄送
                if (ccList != null) {
                    ccList.clear();
                }
                String text = data.getStringExtra("text");
                List<GroupRelationInfo> cc = Utility.parseList(text, GroupRelationInfo.class);
                if (Utility.isEmpty((Collection) cc)) {
                    ccText.setText("");
                    return;
                }
                if (ccList == null) {
                    ccList = new ArrayList<GroupRelationInfo>();
                }
                ccList.addAll(cc);
                if (Utility.isEmpty((Collection) ccList)) {
                    ccText.setText("");
                    return;
                }
                Utility.showMemberNames(getActivity(), ccText, ccList, R.string.group_info_count_fmt);
            }
            break;
            // Recipient picker result: a JSON member that parses replaces toInfo, and a missing or
            // unparsable one keeps the old recipient.
            case 6: { //选择接受人
                if (data == null) {
                    return;
                }
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                GroupRelationInfo info = GroupRelationInfo.fromJson(text);
                if (info == null) {
                    return;
                }
                toInfo = info;
                toText.setText(info.getName());
            }
            break;
            case 7: { //修改等级
                if (data == null) {
                    return;
                }
                // Defaults to -1 when the extra is absent, which submit treats as no level.
                categoryId = data.getLongExtra("category_id_long", -1);
                categoryName = data.getStringExtra("category_name");
                levelText.setText(StringUtils.nullToEmpty(categoryName));
            }
            break;
            // The online and offline manager results are handled alike; each replaces its info
            // only when the JSON parses.
            case 8: { //线上
                if (data == null) {
                    return;
                }
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                GroupRelationInfo info = GroupRelationInfo.fromJson(text);
                if (info == null) {
                    return;
                }
                onlineManagerInfo = info;
                onlineManagerText.setText(StringUtils.nullToEmpty(info.getName()));
            }
            break;
            case 9: { //线下
                if (data == null) {
                    return;
                }
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                GroupRelationInfo info = GroupRelationInfo.fromJson(text);
                if (info == null) {
                    return;
                }
                offlineManagerInfo = info;
                offlineManagerText.setText(StringUtils.nullToEmpty(info.getName()));
            }
            break;
            // Region picker result: the area JSON is required. Province and city are replaced only
            // when their extras are present, so earlier values survive otherwise.
            case 10: { //选择地区
                if (data == null) {
                    return;
                }
                String text = data.getStringExtra("text");
                String proviceText = data.getStringExtra("provice");
                String cityText = data.getStringExtra("city");
                if (StringUtils.isEmpty(text)) {
                    return;
                }

                if (StringUtils.isNotEmpty(proviceText)) {
                    province = RegionResponse.ProvinceItem.fromJson(proviceText);
                }
                if (StringUtils.isNotEmpty(cityText)) {
                    city = RegionResponse.CityItem.fromJson(cityText);
                }

                String proviceName = data.getStringExtra("provice_name");
                area = RegionResponse.AreaItem.fromJson(text);
                if (area == null) {
                    areaText.setText("");
                    return;
                }

                String areaName = StringUtils.nullToEmpty(area.getArea());
                if (area != null) {
                    // The province prefix is added unless it is unknown or already in the area
                    // name. Province "P" with area "Q" shows "PQ"; area "P Q" with province "P"
                    // shows "P Q".
                    if (StringUtils.isEmpty(proviceName) || areaName.contains(proviceName)) {
                        areaText.setText(areaName);
                    } else {
                        areaText.setText(proviceName + areaName);
                    }
                }
            }
            break;
            // Contact editor result, for both new and existing contacts; which one it is follows
            // from selectedIndex set before the editor opened.
            case 5: { //编辑联系人
                if (data == null) {
                    return;
                }
                boolean isDeleted = data.getBooleanExtra("IS_DELETED", false);
                // Deletion removes the contact at selectedIndex and rebuilds the rows. Only
                // contacts with a server id are remembered in removedContacts; unsaved ones simply
                // disappear.
                if (isDeleted) {
                    if (selectedIndex != -1 && contacts != null && !contacts.isEmpty()
                            && contacts.size() > selectedIndex) {
                        ClientContact contact = contacts.get(selectedIndex);
                        if (contact != null && contact.getId() != null) {
                            if (removedContacts == null) {
                                removedContacts = new ArrayList<ClientContact>();
                            }
                            removedContacts.add(contact);
                        }
                        contacts.remove(selectedIndex);
                        selectedIndex = -1;
                        refreshContactViews();
                    }
                    return;
                }

                String text = data.getStringExtra("text");
                if (!StringUtils.isEmpty(text)) {
                    ClientContact contact = ClientContact.fromJson(text);
                    if (contacts == null) {
                        contacts = new ArrayList<ClientContact>();
                    }
                    // Editing replaces in place: with [a, b, c] and selectedIndex 1, the result b2
                    // gives [a, b2, c]. With -1 it is appended.
                    if (selectedIndex != -1) {
                        contacts.remove(selectedIndex);
                        contacts.add(selectedIndex, contact);
                    } else {
                        contacts.add(contact);
                    }
                    refreshContactViews();
                }
            }
            break;
            // Member lists of an existing record were edited on their own screen, so the stored
            // data is reloaded and the caller is told to refresh on exit.
            case 3:
            case 4: {
                loadChannelDetail();
                needRefresh = true;
            }
            break;
            default:
                break;
        }
    }

    /**
     * Tells whether leaving would discard typed input. It is false for edit mode, and true for a
     * new record once any of the seven text inputs has non-blank text. Picker choices, region and
     * contacts are not considered.
     */
    public boolean check() {
        if (!StringUtils.isEmpty(msgId)) { //不是新建的
            return false;
        }
        if (nameInput.getText().toString().trim().length() > 0) { //名称不为空
            return true;
        }
        String countText = clientCountInput.getText().toString().trim();
        if (!StringUtils.isEmpty(countText) && countText.length() > 0) { //客户数量不为空
            return true;
        }

        if (mobileInput.getText().toString().trim().length() > 0) { //手机不为空
            return true;
        }
        String address = addressInput.getText().toString().trim();
        if (!StringUtils.isEmpty(address)) {   //地址不为空
            return true;
        }
        String email = emailInput.getText().toString().trim();
        if (!StringUtils.isEmpty(email)) {   //email不为空
            return true;
        }

        String remark = remarkInput.getText().toString().trim();
        if (!StringUtils.isEmpty(remark)) { //备注不为空
            return true;
        }

        String webite = websiteInput.getText().toString().trim();
        if (!StringUtils.isEmpty(webite)) { //网址不为空
            return true;
        }

        return false;
    }

    @Override
    public boolean onBackPressed() {
        if (check()) {
            loadingDialog3 = UIAction.createLeaveConfirmDialog(getActivity(), this);
            loadingDialog3.show();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            // When member lists changed, an empty result is returned so the caller can reload;
            // otherwise it is a plain back.
            if (!needRefresh) {
                getActivity().onBackPressed();
            } else {
                returnResult(new Intent());
            }
        } else if (id == R.id.crm_cc_item) {
            // New records pick CC members locally (code 2) with the current CC ids preselected;
            // edit mode opens the stored message's CC list (code 3).
            if (StringUtils.isEmpty(msgId)) {
                Intent intent = GroupMembers.createIntent(getActivity(), groupId, groupNumber, groupName, true,
                        Utility.getUserIds(ccList), null);
                startActivityForResult(intent, 2);
            } else {
                Intent intent = NormalActivity.createMemberListIntent(getActivity(), msgId, "cc", true, groupNumber, groupId
                        , groupName, groupType, getString(R.string.approval_cc_title));
                startActivityForResult(intent, 3);
            }
        } else if (id == R.id.title_right_img_btn) {
            //完成 添加
            submit();
        } else if (id == R.id.crm_offline_product_manager) { //选择线下产品经理
            Intent intent = GroupMembers.createIntent(getActivity(), String.valueOf(groupId), groupNumber, groupName, false, null, null);
            startActivityForResult(intent, 9);
        } else if (id == R.id.crm_online_product_manager) { //选择线上产品经理
            Intent intent = GroupMembers.createIntent(getActivity(), String.valueOf(groupId), groupNumber, groupName, false, null, null);
            startActivityForResult(intent, 8);
        } else if (id == R.id.crm_to_item) {
            // New records pick one recipient (code 6) with the current one preselected; edit mode
            // opens the stored message's recipient list (code 4).
            if (StringUtils.isEmpty(msgId)) { //新建的
                ArrayList<String> ids = null;
                if (toInfo != null) {
                    ids = new ArrayList<String>();
                    ids.add(toInfo.getUserId());
                }
                Intent intent = GroupMembers.createIntent(getActivity(), String.valueOf(groupId), groupNumber, groupName, false, null, ids);
                startActivityForResult(intent, 6);
            } else {
                Intent intent = NormalActivity.createMemberListIntent(getActivity(), msgId, "to", true, groupNumber, groupId
                        , groupName, groupType, getString(R.string.crm_client_info_managers));
                startActivityForResult(intent, 4);
            }
        } else if (id == R.id.crm_channel_address_item) {
            //地址
            Intent intent = NormalActivity.createPlaceIntent(getActivity(), getString(R.string.crm_client_info_v1p1_address));
            startActivityForResult(intent, 36866);
        } else if (id == R.id.add_contact_item) {
            // Reset so that the editor result is appended instead of overwriting an existing
            // contact.
            selectedIndex = -1;
            Intent intent = NormalActivity.createMessageIntent(getActivity(), groupNumber, groupName, "1087",
                    null, null, null, true);
            startActivityForResult(intent, 5);
        } else if (id == R.id.item) { //编辑联系人
            // The tag is the row's index, set in addContactView; an index beyond the list does
            // nothing.
            Integer idx = (Integer) v.getTag();
            if (contacts == null || contacts.size() <= idx) {
                return;
            }
            ClientContact contact = contacts.get(idx);
            if (contact == null) {
                return;
            }
            selectedIndex = idx;
            Intent intent = NormalActivity.createMessageIntent(getActivity(), groupNumber, groupName, "1087",
                    null, null, contact.toJson(), true);
            startActivityForResult(intent, 5);
        } else if (id == R.id.level_item) {
            // Preselects the current category, if any, in the level picker (request 7).
            ArrayList<String> ids = null;
            if (categoryId != null) {
                ids = new ArrayList<String>(1);
                ids.add(String.valueOf(categoryId));
            }
            Intent intent = EditCRMClientInfoField.createIntent(getActivity(), "169", groupNumber,
                    false, getString(R.string.level_title), ids);
            intent.putExtra("message_type", "1079");
            startActivityForResult(intent, 7);
        } else if (id == R.id.crm_channel_wx_group) { //是否建立微信群
            // Options 1 and 0 become wxGroupFlag directly when chosen.
            if (wxGroupPicker == null) {
                wxGroupPicker = OptionPicker.create(getActivity());
                wxGroupPicker.addItem(1, R.string.have_wx_group);
                wxGroupPicker.addItem(0, R.string.not_have_wx_group);
                wxGroupPicker.setOnOptionSelectedListener(new OptionPicker.OnOptionSelectedListener() {
                    @Override
                    public void onOptionSelected(OptionPicker sender, OptionPicker.OptionItem item) {
                        wxGroupText.setText(item.getText());
                        wxGroupFlag = item.getId();
                    }
                });
            }
            wxGroupPicker.show();
        } else if (id == R.id.crm_channel_source) { //客户来源
            // The three source options use the ids 1 to 3 that sourceTypeLabel maps.
            if (sourcePicker == null) {
                sourcePicker = OptionPicker.create(getActivity());
                sourcePicker.addTextItem(1, sourceTypeLabel(1));
                sourcePicker.addTextItem(2, sourceTypeLabel(2));
                sourcePicker.addTextItem(3, sourceTypeLabel(3));
                sourcePicker.setOnOptionSelectedListener(new OptionPicker.OnOptionSelectedListener() {
                    @Override
                    public void onOptionSelected(OptionPicker sender, OptionPicker.OptionItem item) {
                        sourceType = item.getId();
                        sourceText.setText(item.getText());
                    }
                });
            }
            sourcePicker.show();
        } else if (id == R.id.crm_channel_progress_of_cooperation) { //合作进度
            // The five progress options use the ids 1 to 5 that progressLabel maps.
            if (progressPicker == null) {
                progressPicker = OptionPicker.create(getActivity());
                progressPicker.addTextItem(1, progressLabel(1));
                progressPicker.addTextItem(2, progressLabel(2));
                progressPicker.addTextItem(3, progressLabel(3));
                progressPicker.addTextItem(4, progressLabel(4));
                progressPicker.addTextItem(5, progressLabel(5));
                progressPicker.setOnOptionSelectedListener(new OptionPicker.OnOptionSelectedListener() {
                    @Override
                    public void onOptionSelected(OptionPicker sender, OptionPicker.OptionItem item) {
                        progressText.setText(item.getText());
                        coopProgress = item.getId();
                    }
                });
            }
            progressPicker.show();
        } else if (id == R.id.crm_channel_area_item) {
            // The region picker result comes back as request 10.
            Intent intent = NormalActivity.createRegionIntent(getActivity(), "1", null, getString(R.string.select_province));
            startActivityForResult(intent, 10);
        }
    }

    /**
     * Checks name, client count, mobile and at least one contact in that order, toasting and
     * stopping at the first one missing. It then builds the content and message and sends a new
     * message, or updates the stored one in edit mode.
     */
    private void submit() {
        //名称
        String name = nameInput.getText().toString().trim();
        if (name.length() < 1) {
            showShortToast(getFormattedString(R.string.hint_input_what, R.string.crm_channel_name));
            return;
        }
        //客户数量
        String countText = clientCountInput.getText().toString().trim();
        if (StringUtils.isEmpty(countText)) {
            showShortToast(getFormattedString(R.string.hint_input_what, R.string.crm_channel_client_count));
            return;
        }

        //手机
        String mobile = mobileInput.getText().toString().trim();

        if (StringUtils.isEmpty(mobile)) {
            showShortToast(getFormattedString(R.string.hint_input_what, R.string.crm_contact_info_mobile));
            return;
        }

        //联系人列表至少需要一项
        if (contacts == null || contacts.isEmpty()) {
            showShortToastResAlt(R.string.add_crm_contact_empty_toast);
            return;
        }

        ChannelData.ChannelDataContent content = new ChannelData.ChannelDataContent();
        content.setName(name);
        // The number-only input is parsed as a long and narrowed to int; "120" becomes 120.
        content.setClientCount(Integer.valueOf(Long.valueOf(countText).intValue()));
        if (!StringUtils.isEmpty(mobile)) {
            content.setMobile(mobile);
        }
        String email = emailInput.getText().toString().trim();
        if (!StringUtils.isEmpty(email)) {
            content.setEmail(email);
        }

        // These stay null when neither the loaded channel nor the matching picker set them.
        content.sourceType = sourceType;
        content.coopProgress = coopProgress;
        content.weChatGroupJoined = wxGroupFlag;
        // These four free-text fields are copied untrimmed, even when empty, unlike the other
        // inputs.
        content.companySize = staffSizeInput.getText().toString();
        content.salesAmount = profitInput.getText().toString();
        content.region = areaInput.getText().toString();
        content.majorProduct = productInput.getText().toString();
        // Each id is converted with String.valueOf; a null region level leaves both its fields
        // unset.
        if (province != null) {
            content.province = province.getProvince();
            content.provinceId = String.valueOf(province.getProvinceId());
        }
        if (city != null) {
            content.city = city.getCity();
            content.cityId = String.valueOf(city.getCityId());
        }
        if (area != null) {
            content.area = area.areaName;
            content.areaId = String.valueOf(area.getAreaId());
        }
        String address = addressInput.getText().toString().trim();
        if (!StringUtils.isEmpty(address)) {
            content.setAddress(address);
        }

        String remark = remarkInput.getText().toString().trim();
        if (!StringUtils.isEmpty(remark)) {
            content.setRemark(remark);
        }

        String webite = websiteInput.getText().toString().trim();
        if (!StringUtils.isEmpty(webite)) {
            content.setWebsite(webite);
        }

        //联系人列表
        if (contacts != null && !contacts.isEmpty()) {
            content.setContacts(contacts);
        }

        //删除了的也要提交
        if (removedContacts != null && !removedContacts.isEmpty()) {
            List<ClientContact> contacts = new ArrayList<ClientContact>();
            if (content.getContacts() != null) {
                contacts.addAll(content.getContacts());
            }

            for (ClientContact removed : removedContacts) {
                removed.setAction("d");
                contacts.add(removed);
            }
            content.setContacts(contacts);
        }

        // -1 is what the level result yields when no id came back.
        if (categoryId != null && categoryId != -1) { //等级类别
            content.setCategoryId(categoryId);
            content.setCategoryName(categoryName);
        }


        ChannelData data = new ChannelData();
        data.setContent(content);

        // The content becomes JSON inside a message of type "1079" with a new ref id, then gets
        // the common sender setup.
        Message message = new Message();
        Utility.initMessage(message);
        message.setType("1079");
        message.setGroupId(groupNumber);
        message.setRefId(MessageService.newRefId());
        message.setMsgJson(data.toJson());
        Utility.setupMessage(getActivity(), message, groupNumber, getCurrentUserId());

        // Receivers are attached only for new records; in edit mode they are changed through the
        // member-list screens opened with codes 3 and 4.
        if (StringUtils.isEmpty(msgId)) {
            List<MessageReceiver> toUsers = new ArrayList<MessageReceiver>();
            if (toInfo != null) {
                MessageReceiver to = new MessageReceiver();
                to.setUserId(toInfo.getUserIdAsLong());
                to.setName(toInfo.getName());
                to.setUserType(toInfo.getUserType());
                to.setAvatar(toInfo.getAvatar());
                to.setState("1");
                to.setReceiverType("to");
                to.setRoleType("1");
                toUsers.add(to);
            }
            if (onlineManagerInfo != null) {
                MessageReceiver to = new MessageReceiver();
                to.setUserId(onlineManagerInfo.getUserIdAsLong());
                to.setName(onlineManagerInfo.getName());
                to.setUserType(onlineManagerInfo.getUserType());
                to.setAvatar(onlineManagerInfo.getAvatar());
                to.setState("1");
                to.setReceiverType("to");
                to.setRoleType("2");
                toUsers.add(to);
            }
            if (offlineManagerInfo != null) {
                MessageReceiver to = new MessageReceiver();
                to.setUserId(offlineManagerInfo.getUserIdAsLong());
                to.setName(offlineManagerInfo.getName());
                to.setUserType(offlineManagerInfo.getUserType());
                to.setAvatar(offlineManagerInfo.getAvatar());
                to.setState("1");
                to.setReceiverType("to");
                to.setRoleType("3");
                toUsers.add(to);
            }
            //抄送
            if (ccList != null && !ccList.isEmpty()) {
                // CC receivers carry no role type, unlike the three "to" receivers above.
                for (GroupRelationInfo groupRelationInfo : ccList) {
                    MessageReceiver cc = new MessageReceiver();
                    cc.setUserId(groupRelationInfo.getUserIdAsLong());
                    cc.setName(groupRelationInfo.getName());
                    cc.setUserType(groupRelationInfo.getUserType());
                    cc.setAvatar(groupRelationInfo.getAvatar());
                    cc.setState("1");
                    cc.setReceiverType("cc");
                    toUsers.add(cc);
                }
            }
            message.setToUsers(toUsers);
        }
        // Sent on every message, whether or not gradeId is present.
        message.setExtensionType(String.valueOf(191231));
        if (!StringUtils.isEmpty(gradeId)) {
            message.setExtension(gradeId);
        }

        ensureHandler();
        showLoadingById(R.string.submitting_data, false);
        // Edit mode sends the parsed msgId as the message id to updateMessage, while new records
        // go through sendMessage. Either reply arrives in dispatchResponse.
        if (!StringUtils.isEmpty(msgId)) {
            message.setId(Long.valueOf(Long.parseLong(msgId)));
            MessageService.getInstance(getActivity().getApplicationContext()).updateMessage(message, getCurrentUserId(), 1,
                    new WeakRefResponseListener(this), MessageService.getMessageUri(groupNumber));
        } else {
            MessageService.getInstance(getActivity().getApplicationContext()).sendMessage(message, getCurrentUserId(),
                    new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        groupName = bundle.getString("group_name");
        groupType = bundle.getString("group_type");

        if (bundle.containsKey("msg_id")) {
            msgId = bundle.getString("msg_id");
        }
        if (bundle.containsKey("text")) {
            initialText = bundle.getString("text");
            gradeId = bundle.getString("grade_id");
        }
    }

    /**
     * Fills the form from the locally stored record for msgId, then splits its member rows into
     * CC, recipients and the two managers. It is called on start in edit mode and again after
     * member lists are edited.
     */
    private void loadChannelDetail() {
        ContentHelper.ChannelRecord r = ContentHelper.ChannelRecord.query(getActivity(),
                MessageService.getMessageUri(groupNumber), msgId, getCurrentUserId());
        if (r != null) {
            typeText.setText(StringUtils.nullToEmpty(r.getTypeName()));
            String content = r.getContent();
            if (!StringUtils.isEmpty(content)) {
                ChannelData data = ChannelData.fromJson(content);
                if (data != null) {
                    ChannelData.ChannelDataContent dataContent = data.getContent();
                    if (dataContent != null) {
                        nameInput.setText(StringUtils.nullToEmpty(dataContent.getName()));
                        mobileInput.setText(StringUtils.nullToEmpty(dataContent.getMobile()));
                        emailInput.setText(StringUtils.nullToEmpty(dataContent.getEmail()));

                        if (dataContent.getCategoryId() != null) { //等级
                            categoryId = dataContent.getCategoryId();
                            categoryName = dataContent.getCategoryName();
                            levelText.setText(StringUtils.nullToEmpty(categoryName));
                        }

                        remarkInput.setText(StringUtils.nullToEmpty(dataContent.getRemark()));
                        websiteInput.setText(StringUtils.nullToEmpty(dataContent.getWebsite()));
                        addressInput.setText(StringUtils.nullToEmpty(dataContent.getAddress()));


                        // Raw values are kept so that an unchanged record is submitted with the
                        // same values.
                        sourceType = dataContent.sourceType;
                        coopProgress = dataContent.coopProgress;
                        wxGroupFlag = dataContent.weChatGroupJoined;
                        sourceText.setText(StringUtils.nullToEmpty(sourceTypeLabel(dataContent.sourceType)));  //客户来源
                        progressText.setText(dataContent.coopProgress != null ? progressLabel(dataContent.coopProgress) : ""); // 合作进度
                        // Only the YES flag shows "has group"; any other value, null included,
                        // shows the opposite text.
                        wxGroupText.setText(Constants.AnswerFlags.YES.equals(dataContent.weChatGroupJoined) ? //是否有微信群
                                R.string.have_wx_group : R.string.not_have_wx_group);
                        staffSizeInput.setText(StringUtils.nullToEmpty(dataContent.companySize)); //员工人数
                        profitInput.setText(StringUtils.nullToEmpty(dataContent.salesAmount)); //年利润
                        areaInput.setText(StringUtils.nullToEmpty(dataContent.region));
                        productInput.setText(StringUtils.nullToEmpty(dataContent.majorProduct)); //主打产品

                        // Region objects are rebuilt from the stored names and id strings, so a
                        // later submit sends them back unchanged unless the region picker replaces
                        // them.
                        if (StringUtils.isNotEmpty(dataContent.province)) {
                            province = new RegionResponse.ProvinceItem();
                            province.province = dataContent.province;
                            province.provinceId = Long.valueOf(dataContent.provinceId);
                        }
                        if (StringUtils.isNotEmpty(dataContent.city)) {
                            city = new RegionResponse.CityItem();
                            city.setCity(dataContent.city);
                            city.setCityId(Long.valueOf(dataContent.cityId));
                        }
                        if (StringUtils.isNotEmpty(dataContent.area)) {
                            area = new RegionResponse.AreaItem();
                            area.areaName = dataContent.area;
                            area.areaId = Long.valueOf(dataContent.areaId);
                        }
                        // Shows province, city and area joined with no separator, with missing
                        // parts as empty strings.
                        areaText.setText(StringUtils.nullToEmpty(dataContent.province) + StringUtils.nullToEmpty(dataContent.city)
                                + StringUtils.nullToEmpty(dataContent.area));
                        if (dataContent.getClientCount() != null) {
                            clientCountInput.setText(String.valueOf(dataContent.getClientCount()));
                        }
                        // Takes the stored list itself, so later edits change it directly and the
                        // rows are rebuilt to match.
                        contacts = dataContent.getContacts();
                        refreshContactViews();
                    }
                }
            }
        }

        List<ContentHelper.ApprovalMemberRecord> members = ContentHelper.ApprovalMemberRecord.query(
                MessageService.getMembersUri(groupNumber), getActivity(), msgId, getCurrentUserId());
        // With no member rows the recipient, manager and CC texts keep their current values.
        if (members == null) {
            return;
        }
        List<ContentHelper.ApprovalMemberRecord> tos = new ArrayList<ContentHelper.ApprovalMemberRecord>();
        List<ContentHelper.ApprovalMemberRecord> ccs = new ArrayList<ContentHelper.ApprovalMemberRecord>();
        for (ContentHelper.ApprovalMemberRecord member : members) {
            if ("cc".equals(member.getReceiverType())) {
                ccs.add(member);
            } else if ("to".equals(member.getReceiverType())) { //接收人
                if ("to".equals(member.getReceiverType())) {
                    // Role "2" rows become the online manager and role "3" rows the offline
                    // manager; each later row of a role replaces the earlier one.
                    if ("2".equals(member.roleType)) { //线上负责人
                        onlineManagerInfo = new GroupRelationInfo();
                        onlineManagerInfo.setUserType(member.getUserType());
                        onlineManagerInfo.setName(member.getName());
                        onlineManagerInfo.setUserId(member.getUserId());
                    } else if ("3".equals(member.roleType)) { //线下负责人
                        offlineManagerInfo = new GroupRelationInfo();
                        offlineManagerInfo.setUserType(member.getUserType());
                        offlineManagerInfo.setName(member.getName());
                        offlineManagerInfo.setUserId(member.getUserId());
                    } else {
                        // Other "to" rows count toward the recipient text, and toInfo ends up as
                        // the last of them.
                        tos.add(member);

                        toInfo = new GroupRelationInfo();
                        toInfo.setUserType(member.getUserType());
                        toInfo.setName(member.getName());
                        toInfo.setUserId(member.getUserId());
                    }
                }
            }
        }

        if (offlineManagerInfo != null) {
            offlineManagerText.setText(StringUtils.nullToEmpty(offlineManagerInfo.getName()));
        }
        if (onlineManagerInfo != null) {
            onlineManagerText.setText(StringUtils.nullToEmpty(onlineManagerInfo.getName()));
        }

        if (tos.isEmpty()) {
            toText.setText("");
        } else {
            int size = tos.size();
            // One recipient shows its name; several show the count, so three become
            // group_info_count_fmt with 3.
            if (size == 1) {
                toText.setText(tos.get(0).getName());
            } else {
                toText.setText(getString(R.string.group_info_count_fmt, size));
            }
        }

        if (ccs.isEmpty()) {
            ccText.setText("");
        } else {
            int size = ccs.size();
            // CC text follows the same rule: one name, otherwise the count.
            if (size == 1) {
                ccText.setText(ccs.get(0).getName());
            } else {
                ccText.setText(getString(R.string.group_info_count_fmt, size));
            }
        }
    }

    /**
     * Rebuilds every row from contacts so that each row's tag matches its current index after an
     * add, edit or delete.
     */
    private void refreshContactViews() {
        contactListLayout.removeAllViews();
        if (contacts == null || contacts.isEmpty()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        int index = 0;
        for (ClientContact contact : contacts) {
            addContactView(contact, index, inflater);
            index++;
        }
    }

    /**
     * Inflates one member-list row with its checkbox hidden and its index as the tag. The row's
     * click goes to onClick's R.id.item branch, which opens the contact editor.
     */
    private void addContactView(ClientContact contact, int position, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.group_member_list_item, contactListLayout, false);
        View item = view.findViewById(R.id.item);
        item.setTag(position);
        item.setOnClickListener(this);
        ImageView iconView = (ImageView) view.findViewById(R.id.icon);
        TextView nameView = (TextView) view.findViewById(R.id.name);
        TextView subjectsView = (TextView) view.findViewById(R.id.subjects);
        TextView mobileView = (TextView) view.findViewById(R.id.mobile_num);
        view.findViewById(R.id.checkbox).setVisibility(View.GONE);
        contactListLayout.addView(view);

        ImageLoader2.loadAvatar(iconView, contact.getAvatar());
        nameView.setText(StringUtils.nullToEmpty(contact.getName()));
        subjectsView.setText(StringUtils.nullToEmpty(contact.getTitle()));
        mobileView.setText(StringUtils.nullToEmpty(contact.getMobile()));

        UIAction.setItemBackground(item, R.drawable.bg_pref_item_divider);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title reflects new versus edit mode, so msgId must already be set by onCreate.
        UIAction.setTitle(this, StringUtils.isEmpty(msgId) ? R.string.add_channel_title : R.string.crm_channel_detail);
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        UIAction.setRightButton(view, R.drawable.ic_ok, this);
        UIAction.setSubtitle(this, StringUtils.nullToEmpty(groupName));

        typeText = (TextView) view.findViewById(R.id.crm_channel_info_type);

        toText = (TextView) view.findViewById(R.id.crm_to);
        View toView = view.findViewById(R.id.crm_type_item);
        // In edit mode this row's arrow is hidden and it gets no click listener.
        if (!StringUtils.isEmpty(msgId)) { //不是新建的
            toView.findViewById(R.id.arrow).setVisibility(View.GONE);
        } else {
            toView.setOnClickListener(this);
        }

        ccText = (TextView) view.findViewById(R.id.crm_cc);
        view.findViewById(R.id.crm_cc_item).setOnClickListener(this);

        nameInput = (EditText) view.findViewById(R.id.crm_contact_info_name);
        emailInput = (EditText) view.findViewById(R.id.crm_contact_info_email);
        mobileInput = (EditText) view.findViewById(R.id.crm_contact_info_mobile);
        addressInput = (EditText) view.findViewById(R.id.crm_contact_info_address);
        remarkInput = (EditText) view.findViewById(R.id.crm_contact_info_remark);
        websiteInput = (EditText) view.findViewById(R.id.crm_contact_info_website);
        view.findViewById(R.id.crm_channel_address_item).setOnClickListener(this);

        clientCountInput = (EditText) view.findViewById(R.id.crm_channel_client_count);
        // Restricts input to digits, which the long parse in submit relies on.
        clientCountInput.setInputType(InputType.TYPE_CLASS_NUMBER);


        addressText = (TextView) view.findViewById(R.id.crm_channel_address);


        TextView sectionTitleText = (TextView) view.findViewById(R.id.section_title);
        sectionTitleText.setText(R.string.crm_dynamic_contact);
        contactListLayout = (LinearLayout) view.findViewById(R.id.contact_list);
        view.findViewById(R.id.add_contact_item).setOnClickListener(this);
        view.findViewById(R.id.level_item).setOnClickListener(this);
        levelText = (TextView) view.findViewById(R.id.level_value);
        // initialText may be null, in which case the name starts empty.
        nameInput.setText(StringUtils.nullToEmpty(initialText));

        rootView = view;

        sourceText = (TextView) rootView.findViewById(R.id.source_value);
        wxGroupText = (TextView) rootView.findViewById(R.id.wx_group_value);
        progressText = (TextView) rootView.findViewById(R.id.progress_value);
        rootView.findViewById(R.id.crm_channel_wx_group).setOnClickListener(this);
        rootView.findViewById(R.id.crm_channel_source).setOnClickListener(this);
        rootView.findViewById(R.id.crm_channel_progress_of_cooperation).setOnClickListener(this);
        clientCountInput = (EditText) rootView.findViewById(R.id.crm_channel_client_count);

        staffSizeInput = (EditText) rootView.findViewById(R.id.crm_contact_staff_size); //员工人数
        profitInput = (EditText) rootView.findViewById(R.id.crm_contact_year_profit); //年利润
        areaInput = (EditText) rootView.findViewById(R.id.crm_contact_area_place);
        productInput = (EditText) rootView.findViewById(R.id.crm_contact_main_product);

        rootView.findViewById(R.id.crm_offline_product_manager).setOnClickListener(this);
        rootView.findViewById(R.id.crm_online_product_manager).setOnClickListener(this);
        onlineManagerText = (TextView) rootView.findViewById(R.id.crm_online_product_manager_value);
        offlineManagerText = (TextView) rootView.findViewById(R.id.crm_offline_product_manager_value);

        areaItem = rootView.findViewById(R.id.crm_channel_area_item);
        areaItem.setOnClickListener(this);
        areaText = (TextView) rootView.findViewById(R.id.crm_channel_area);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadingDialog3 != null) {
            if (loadingDialog3.isShowing()) {
                loadingDialog3.dismiss();
            }
            loadingDialog3 = null;
        }
    }
}
