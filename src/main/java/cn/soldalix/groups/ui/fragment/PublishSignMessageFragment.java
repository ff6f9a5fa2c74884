/*
 * Runs a screen for publishing a sign-in message: the user picks a sign type, an address, an
 * optional related client and copy recipients, then submits. Picker screens are opened from
 * onClick with a request code, and onActivityResult routes each result by that code into the
 * shared fields (category, position, client group, selected members). Location permission is
 * requested when the view is built; once granted, a LocationHelper fills the position and may be
 * restarted on resume. onActivityCreated decides whether address checking applies, and submit then
 * uses checkSignLocation to compare the position with stored addresses before saving and sending
 * the message.
 */
package cn.soldalix.groups.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.ContentSyncManager;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.location.LocationCallback;
import cn.soldalix.groups.logic.location.LocationHelper;
import cn.soldalix.groups.logic.location.LocationResult;
import cn.soldalix.groups.logic.transport.data.AddressInfo;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupBaseInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationList;
import cn.soldalix.groups.logic.transport.data.MessageContent;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.Position;
import cn.soldalix.groups.ui.BaseSearchLocation;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GeoUtils;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.PermissionHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@FragmentName("PublishSignMessageFragment")
public class PublishSignMessageFragment extends PublishMessageFragment implements LocationCallback {

    /**
     * Value views of the form rows; they are assigned in onViewCreated and written by
     * onActivityCreated, onActivityResult and onLocationResult.
     */
    private TextView signTypeView;
    private TextView clientView;
    private TextView membersView;
    private View clientItemView;
    private TextView addressView;

    private String categoryId;
    private String categoryName;
    /**
     * Set at the same points as categoryId and categoryName. Its extension decides which address
     * check runs and which message type is sent.
     */
    private CategoryResp.Category category;
    private String clientGroupId;
    private String clientGroupNumber;
    private String clientGroupName;

    /**
     * Set only by onActivityCreated. It is true only when every lookup there succeeds and the
     * compare-address switch setting equals Constants.AnswerFlags.YES.
     */
    private boolean addressCheckEnabled;
    private String addressClassId;
    /**
     * True when either of the two app entries checked in onActivityCreated is present for this
     * group. The client row is shown only when this is true and the category extension is "2".
     */
    private boolean clientSignEnabled = false;

    private LocationHelper locationHelper;

    /** 定位对象 */
    private Position position;

    private List<GroupRelationInfo> selectedMembers;
    // 抄送人的默认值等同于全选
    private boolean selectAllMembers = true;

    /**
     * Starts true so the first onResume after creation, which always follows the initial
     * permission request and location start, does not restart location.
     */
    private boolean skipNextResume = true;

    /**
     * Set in onPause with SystemClock.uptimeMillis, and compared in onResume to measure how long
     * the screen was away.
     */
    private long pausedAt;
    /**
     * Set when the address picker returns, so the following onResume does not replace the chosen
     * address with a fresh fix.
     */
    private boolean returningFromLocation;

    /**
     * Returns true when submission may go on. Checking is off, a missing class id, an empty client
     * number and an unknown extension all pass. For extension "1" or "2", a null or empty settings
     * list shows the matching not-set-up message and blocks. Otherwise the answer comes from
     * checkLocationInRange.
     */
    private boolean checkSignLocation() {
        if (!addressCheckEnabled) {
            return true;
        }

        CategoryResp.Category category = this.category;
        String extension = category.getExtension();
        String currentUserId = getCurrentUserId();

        if ("1".equals(extension)) {
            if (addressClassId == null) {
                return true;
            }

            // Reads the stored address settings of the class found in onActivityCreated, for the
            // current user.
            ArrayList<ContentHelper.GroupSetting> settings = ContentHelper.GroupSetting.queryList(getActivity(), addressClassId, new String[]{"m_school_address"}, currentUserId);

            // A null or empty list counts as "not set up", as in the client branch.
            if (settings != null && !settings.isEmpty()) {
                return checkLocationInRange(settings, true);
            }
            showShortToastResAlt(R.string.sign_in_fail_company_un_setting);
            return false;
        } else if ("2".equals(extension)) {
            if (StringUtils.isEmpty(clientGroupNumber)) {
                return true;
            }

            // For extension "2" the lookup key is the chosen client group number, so a client must
            // be picked before this check can block anything.
            List<ContentHelper.GroupSetting> settings = ContentHelper.GroupSetting.queryList(getActivity(), clientGroupNumber, new String[]{"m_client_address"}, currentUserId);
            if (settings == null || settings.isEmpty()) {
                showShortToastResAlt(R.string.sig_in_fail_client_un_setting);
                return false;
            }

            return checkLocationInRange(settings, false);
        }

        return true;
    }

    /**
     * Passes if any stored address lies strictly within the user's sign range of the current
     * position. Example: with a range of 500, a distance of 499.9 passes but exactly 500 does not.
     * Empty values and JSON that AddressInfo cannot parse are skipped. If nothing matches, the
     * isCompany flag picks which failure message is shown.
     */
    private boolean checkLocationInRange(List<ContentHelper.GroupSetting> settings, boolean isCompany) {
        int distance = UserManager.getSignRange(getActivity(), getCurrentUserId());
        // position holds coordinates as strings written with String.valueOf(double), so they parse
        // back here. Callers reach this only after submit has checked that position is not null.
        double latitude = Double.parseDouble(position.getLatitude());
        double longitude = Double.parseDouble(position.getLongitude());


        // Returns on the first match, so the order of settings only affects speed, not the result.
        for (ContentHelper.GroupSetting setting : settings) {
            String v = setting.getValue();
            if (StringUtils.isEmpty(v)) {
                continue;
            }
            AddressInfo addressInfo = AddressInfo.fromJson(v);

            if (addressInfo == null) {
                continue;
            }
            double statiDistance = GeoUtils.getDistance(addressInfo.latitude, addressInfo.longtitude, latitude, longitude);
            if (statiDistance < distance) {
                return true;
            }
        }

        showShortToastResAlt((isCompany ? R.string.sign_in_fail_company : R.string.sign_in_fail_client));
        return false;

    }

    @Override
    protected boolean isBlankContentAllowed() {
        // The sign text body may be left empty, because the type and address carry the message.
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_sign_message;
    }

    @Override
    protected int getTitleResId() {
        return R.string.new_sign_message_title;
    }

    @Override
    protected int getHintResId() {
        return R.string.sign_content_title;
    }

    @Override
    protected int getEmptyErrorResId() {
        return R.string.please_input_sign_content;
    }

    @Override
    protected boolean hasContent() {
        // A chosen type or a known position counts as content even when the text field is empty.
        return !StringUtils.isEmpty(categoryName) || position != null || super.hasContent();
    }

    /**
     * Guards run in order: already sending, no type, no position, then the address range check.
     * The range check needs position, so the null check must come first. A null from buildMessage
     * aborts without a message here.
     */
    @Override
    protected void submit() {
        if (isSending()) {
            return;
        }

        if (StringUtils.isEmpty(categoryId)) {
            showShortToastResAlt(R.string.please_select_sign_type);
            return;
        }

        if (null == position) {
            showShortToastResAlt(R.string.please_select_sign_address);
            return;
        }

        if (!checkSignLocation()) {
            return;
        }

        Message message = buildMessage(true);
        if (message == null) {
            return;
        }

        hideKeyboard();

        message.setTitle(categoryName);
        // categoryId is always set from a numeric category id, so it parses back to a long.
        message.setCategoryId(Long.parseLong(categoryId));
        message.setCategoryName(categoryName);
        ArrayList<Position> positions = new ArrayList<Position>(1);
        positions.add(position);
        message.setPositions(positions);
        message.setGroupId(getGroupNumber());

        // The device model is sent in the extension-type field, and the category extension becomes
        // the message type.
        message.setExtensionType(Build.MODEL);
        message.setMsgType(category.getExtension());
        Utility.applyDefaults(message);
        applyRecipientInfo(message);

        // The client is attached only while its row is visible and both the id and number are set.
        // Hiding the row after a client was chosen drops the client from the message, even though
        // the fields still hold it.
        if (clientItemView.getVisibility() == View.VISIBLE && !StringUtils.isEmpty(clientGroupId) &&
                !StringUtils.isEmpty(clientGroupNumber)) {
            GroupInfo groupInfo = new GroupInfo();
            groupInfo.setId(Long.parseLong(clientGroupId));
            groupInfo.setGroupIdCopy(clientGroupNumber);
            groupInfo.setName(clientGroupName);
            ArrayList<GroupBaseInfo> groups = new ArrayList<GroupBaseInfo>(1);
            groups.add(groupInfo);
            MessageContent content = new MessageContent();
            content.setGroups(groups);
            message.setMsgJson(content.toJson());
        }

        MessageService messageService = MessageService.getInstance(getActivity().getApplicationContext());
        String userId = getCurrentUserId();
        // A null record means the save failed. Then sending is not flagged and the screen stays
        // open.
        ContentHelper.ChannelRecord channelRecord = messageService.saveMessage(message, userId);
        if (channelRecord != null) {
            setSending(true);
            List<Media> medias = message.getMedias();
            // Messages with media go through the sync manager, which takes the saved record ids.
            // Text-only messages are dispatched at once. The draft is cleared and the screen
            // closed either way.
            if (medias != null && !medias.isEmpty()) {
                ContentSyncManager.getInstance(getActivity()).syncMessage(channelRecord.getLocalId(), channelRecord.getMsgId(), userId);
            } else {
                dispatchMessage(messageService, message, userId);
            }
            clearDraftAndFinish();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 类型
        View item = view.findViewById(R.id.sign_type_item);
        item.setOnClickListener(this);
        UIAction.setItemTitle(item, R.string.sign_type_title);
        signTypeView = (TextView) item.findViewById(R.id.value);
        UIAction.setItemHint(item, R.string.hint_should);

        //相关客户
        item = clientItemView = view.findViewById(R.id.client_item);
        clientItemView.setOnClickListener(this);
        clientItemView.setVisibility(View.GONE);
        clientView = (TextView) item.findViewById(R.id.value);
        UIAction.setItemTitle(clientItemView, R.string.publish_sign_client);
        UIAction.setItemHint(clientItemView, R.string.hint_optional);

        //抄送人
        item = view.findViewById(R.id.person_select_item);
        item.setOnClickListener(this);
        UIAction.setItemTitle(item, R.string.approval_cc_title);
        membersView = (TextView) item.findViewById(R.id.value);
        item.setVisibility(View.GONE);

        //地址
        item = view.findViewById(R.id.sign_address_item);
        item.setOnClickListener(this);
        addressView = (TextView) item.findViewById(R.id.value);
        UIAction.setItemTitle(item, R.string.sign_address_title);

        // Marks location permission as required. Location only starts when onPermissionsGranted is
        // called.
        PermissionHelper helper = PermissionHelper.getInstance();
        helper.setRequired(true);
        helper.requestPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Each handled row launches a picker with its own request code, and onActivityResult matches
     * on the same numbers. Any other view goes to the superclass handler.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent;
        int requestCode;
        if (id == R.id.sign_type_item) {
            intent = NormalActivity.createCategoryIntent(getActivity(), categoryId, categoryName, getMessageType(),
                    getGroupId(), getGroupNumber(), getGroupName());
            requestCode = 32768;
        } else if (id == R.id.sign_address_item) {
            intent = BaseSearchLocation.createIntent(getActivity());
            intent.putExtra("title", getString(R.string.sign_address_title));
            requestCode = 32769;
        } else if (id == R.id.person_select_item) {
            // Passes the current selection as a list of user ids with duplicates removed. An empty
            // or absent selection is sent as null.
            ArrayList<String> selectList = null;
            if (selectedMembers != null && !selectedMembers.isEmpty()) {
                selectList = new ArrayList<String>();
                for (GroupRelationInfo relation : selectedMembers) {
                    String userId = relation.getUserId();
                    if (!selectList.contains(userId)) {
                        selectList.add(userId);
                    }
                }
            }
            intent = GroupMembers.newIntent(getActivity(), getGroupId(), getGroupNumber(), getGroupName(), true, selectList, null);

            GroupMembers.setMode(intent, 7);
            GroupMembers.setSelectAll(intent, selectAllMembers);
            requestCode = 305;
        } else if (id == R.id.client_item) {
            intent = NormalActivity.newClientIntent(getActivity(), getGroupId(), getGroupNumber(), getGroupName());
            requestCode = 10009;
        } else {
            super.onClick(v);
            return;
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Runs after the views exist, so it can set signTypeView and the client row. Each failed
     * lookup clears address checking and returns early. That early return also skips restoring the
     * saved category, so the saved category is loaded only when the switch setting is found.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String userId = getCurrentUserId();

        //是否可以选择客户
        clientSignEnabled = ContentHelper.ContentCache.hasApp(getActivity(), getGroupNumber(), "1046", userId)
                || ContentHelper.ContentCache.hasApp(getActivity(), getGroupNumber(), "1062", userId);

        // Looks up the group's app record, then the record of type "5" under the same parent. The
        // number of that record is the class whose address settings checkSignLocation reads.
        ContentHelper.ContentRecord record = ContentHelper.ContentRecord.queryByNumber(getActivity(), ContentUris2.AppType.CONTENT_URI, groupNumber, userId);
        if (record == null) {
            addressCheckEnabled = false;
            return;
        }
        String fId = record.getParentId();
        if (StringUtils.isEmpty(fId)) {
            addressCheckEnabled = false;
            return;
        }

        record = ContentHelper.ContentRecord.queryByParentAndType(getActivity(), ContentUris2.AppType.CONTENT_URI, fId, userId, "5");
        if (record == null) {
            addressCheckEnabled = false;
            return;
        }

        addressClassId = record.getNumber();

        ContentHelper.GroupSetting setting = ContentHelper.GroupSetting.querySetting(getActivity(), addressClassId, "m_sign_compare_address_switch", userId);
        if (setting == null) {
            addressCheckEnabled = false;
            return;
        }

        addressCheckEnabled = String.valueOf(Constants.AnswerFlags.YES).equals(setting.getValue());

        // Restores the last category chosen for this user, group and message type. It was stored
        // by the category-picker result branch.
        CategoryResp.Category category = UserPreferences.getCategory(getActivity(), getCurrentUserId(), groupNumber, getMessageType());

        if (category == null) {
            return;
        }
        this.category = category;
        categoryId = String.valueOf(category.getId());
        categoryName = category.getName();
        signTypeView.setText(StringUtils.nullToEmpty(categoryName));

        // Extension "1" hides the client row. Extension "2" shows it only when client sign-in is
        // enabled. Any other extension leaves the row as it was.
        String extension = category.getExtension();
        if ("1".equals(extension)) {
            clientItemView.setVisibility(View.GONE);
        } else if ("2".equals(extension)) {
            if (clientSignEnabled) {
                clientItemView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results can arrive after the fragment is detached, and the branches below touch views
        // and getString.
        if (!isAdded()) {
            return;
        }

        // Cancelled or failed results all go to the superclass, so a cancelled picker leaves the
        // current choices unchanged.
        if (resultCode == Activity.RESULT_OK) {

            String groupId;
            switch (requestCode) {
                // Applies the chosen category and saves it so onActivityCreated can restore it
                // next time. An absent, empty or unparsable payload leaves the current category as
                // it was.
                case 32768: {
                    if (data == null) {
                        break;
                    }
                    String json = data.getStringExtra("text");
                    if (StringUtils.isEmpty(json)) {
                        break;
                    }
                    CategoryResp.Category category = CategoryResp.Category.fromJson(json);
                    if (category == null) {
                        break;
                    }
                    categoryId = String.valueOf(category.getId());
                    categoryName = category.getName();
                    signTypeView.setText(StringUtils.nullToEmpty(categoryName));
                    String extension = category.getExtension();
                    if ("1".equals(extension)) {
                        clientItemView.setVisibility(View.GONE);
                    } else if ("2".equals(extension)) {
                        if (clientSignEnabled) {
                            clientItemView.setVisibility(View.VISIBLE);
                        }
                    }

                    this.category = category;
                    UserPreferences.setCategory(getActivity(), getCurrentUserId(), groupNumber, getMessageType(), this.category);
                    break;
                }

                case 32769: {
                    // Set before the null check, so even an empty return suppresses the next
                    // resume relocation. Missing coordinates default to 0.0.
                    returningFromLocation = true;
                    if (data == null) {
                        break;
                    }
                    double longitude = data.getDoubleExtra("longitude", 0.0);
                    double latitude = data.getDoubleExtra("latitude", 0.0);
                    String addr = data.getStringExtra("address");
                    addressView.setText(StringUtils.nullToEmpty(addr));
                    if (position == null) {
                        position = new Position();
                    }
                    position.setLongitude(String.valueOf(longitude));
                    position.setLatitude(String.valueOf(latitude));
                    position.setName(addr);
                    break;
                }

                // A null intent, empty JSON, a JSON parse failure, an empty list or the select-all
                // flag all end as select-all with the all-members title. Example: select_all false
                // with 3 members gives the formatted title with 3 and stores those 3 members. The
                // result is saved through UserPreferences.
                case 305: {
                    String groupNumber = getGroupNumber();
                    String userId = getCurrentUserId();
                    String messageType = getMessageType();

                    String title;
                    if (data == null) {
                        selectedMembers = null;
                        title = getString(R.string.publish_notice_members_all);
                        selectAllMembers = true;
                    } else {
                        String json = data.getStringExtra("text");
                        if (StringUtils.isEmpty(json)) {
                            selectedMembers = null;
                            title = getString(R.string.publish_notice_members_all);
                            selectAllMembers = true;
                        } else {
                            selectAllMembers = data.getBooleanExtra("select_all", false);
                            Type type = new TypeToken<ArrayList<GroupRelationInfo>>() {
                            }.getType();
                            ArrayList<GroupRelationInfo> list = null;
                            try {
                                list = JsonUtils.getGson().fromJson(json, type);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            //全选或数据为null或长度0为全选.
                            selectedMembers = list;
                            if (!selectAllMembers && selectedMembers != null && !selectedMembers.isEmpty()) {
                                title = getString(R.string.publish_notice_members_fmt, selectedMembers.size());
                            } else {
                                title = getString(R.string.publish_notice_members_all);
                                selectAllMembers = true;
                            }
                        }
                    }
                    membersView.setText(title);

                    // Members are stored only for a partial selection. With select-all, only the
                    // flag is saved.
                    GroupRelationList gl = new GroupRelationList();
                    if (!selectAllMembers && selectedMembers != null && !selectedMembers.isEmpty()) {
                        gl.setMembers(selectedMembers);
                    }
                    gl.setSelectAll(selectAllMembers);

                    UserPreferences.setCcPersonInfo(getActivity(), userId, groupNumber, messageType, messageType, gl);
                    break;
                }

                // The client group number is read inside the condition. If it is missing, the id,
                // number and name are all cleared so that submit attaches no client.
                case 10009: {
                    String clientName;
                    if (data == null || StringUtils.isEmpty((clientGroupNumber = data.getStringExtra("group_number")))) {
                        groupId = null;
                        clientGroupNumber = null;
                        clientGroupName = null;
                        clientName = "";
                    } else {
                        groupId = data.getStringExtra("group_id");
                        clientGroupName = data.getStringExtra("group_name");
                        clientName = StringUtils.nullToEmpty(clientGroupName);
                    }
                    clientGroupId = groupId;
                    clientView.setText(clientName);
                    break;
                }
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Each fix overwrites the position, including an address picked by hand earlier. A null result
     * or a view not yet built is ignored.
     */
    @Override
    public void onLocationResult(int requestCode, LocationResult results) {
        if (!isAdded()) {
            return;
        }
        if (results != null && addressView != null) {
            if (position == null) {
                position = new Position();
            }

            position.setLatitude(String.valueOf(results.getLatitude()));
            position.setLongitude(String.valueOf(results.getLongitude()));
            position.setName(results.getAddress());
            addressView.setText(StringUtils.nullToEmpty(position.getName()));
        }
    }

    /**
     * Starts location after the superclass handles the grant. Each call creates a new helper and
     * replaces the field.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        startLocation();
    }


    protected void startLocation() {
        locationHelper = new LocationHelper(getActivity(), false, this);
        locationHelper.init();
        locationHelper.start();
    }

    /**
     * Stops the helper with the view, because its callbacks update addressView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (locationHelper != null) {
            locationHelper.stop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pausedAt = SystemClock.uptimeMillis();
    }

    /**
     * Skips the first resume after creation and the resume that follows the address picker.
     * Otherwise it restarts the existing helper only if the screen was away for more than 300000
     * ms. Example: 240000 ms away returns early, exactly 300000 also returns, and 360000 restarts.
     * uptimeMillis does not advance in deep sleep, so sleep time is not counted.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (skipNextResume) {
            skipNextResume = false;
            return;
        }
        if (returningFromLocation) {
            returningFromLocation = false;
            return;
        }
        // 超过 5 分钟未回到页面时重新定位
        if (SystemClock.uptimeMillis() - pausedAt <= 300000) {
            return;
        }
        if (locationHelper!=null){
            locationHelper.start();
        }

    }
}
