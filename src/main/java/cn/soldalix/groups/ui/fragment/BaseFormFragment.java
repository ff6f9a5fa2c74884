/*
 * Builds the receive-info form from the fragment arguments and fills it from the info passed in.
 * It returns a new AddressData.AddressInfo once the person, phone and address are present. The
 * person and the area are picked on other screens opened for a result, and onActivityResult writes
 * each pick back into the views and the person field. loadGroupData can fill in the group's
 * number, which the member picker is given, either from the phone's content or from a server reply
 * handled in handleResponse. Submit checks and returns the person field, not the text shown in
 * personView.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.AddressData;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.school.data.RegionResponse;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * The receive-info form (收货信息) of a CRM message, as NormalActivity.createAddressIntent opens it:
 * the person who receives (a member of the group "group_id" / "group_number" / "group_name"), the
 * phone, the area and the address, under the title "title"; "editable" false shows it read only.
 * The info so far comes as AddressData.AddressInfo JSON under "text", and the OK button returns the
 * form the same way. Subclasses fill in defaults through the views (phoneView, areaView,
 * addressView).
 */
public abstract class BaseFormFragment extends BaseFragment {

    /**
     * Request codes that let onActivityResult tell a member pick from an area pick; any other code
     * goes to the superclass.
     */
    private static final int REQUEST_PERSON = 1;
    private static final int REQUEST_AREA = 2;

    protected String groupNumber;
    protected String groupId;
    protected String groupName;

    protected TextView personView;
    protected EditText phoneView;
    protected TextView areaView;
    protected EditText addressView;

    private String title;
    /**
     * When false, no row gets a click listener, both text fields are disabled and no OK button is
     * added, so submit cannot be reached from the title bar.
     */
    private boolean editable;
    private AddressData.AddressInfo info;
    /**
     * Starts from the info's userInfo and is replaced by each valid member pick. Submit refuses
     * the form while it is null, even when personView shows a consignee name taken from the info.
     */
    private GroupRelationInfo person;

    @Override
    protected int popBackStackSelf() {
        return R.layout.base_form_fragment;
    }

    /**
     * True: the form keeps to what the phone holds; the group of groupId is not asked of the server
     * when the phone does not keep it (see loadGroupData).
     */
    protected boolean isLocalOnly() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments an empty Bundle is read, so every string is null and editable stays
        // true.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        groupNumber = args.getString("group_number");
        groupId = args.getString("group_id");
        groupName = args.getString("group_name");
        title = args.getString("title");
        editable = args.getBoolean("editable", true);
        info = AddressData.AddressInfo.fromJson(args.getString("text"));
        person = info == null ? null : info.userInfo;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (StringUtils.isEmpty(title)) {
            UIAction.setTitle(this, R.string.crm_contract_receiver_info);
        } else {
            UIAction.setTitle(this, title);
        }
        // The rows get this fragment as click listener only when editable, and onClick tells them
        // apart by view id.
        personView = UIAction.setupItem(view, R.id.consignee_item, R.string.receive_user, editable ? this : null, editable);
        areaView = UIAction.setupItem(view, R.id.area_item, R.string.shop_order_area, editable ? this : null, editable);
        phoneView = (EditText) view.findViewById(R.id.mobile_num);
        phoneView.setHint(R.string.crm_contact_info_mobile);
        addressView = (EditText) view.findViewById(R.id.address);
        addressView.setHint(R.string.form_detail_address);
        phoneView.setEnabled(editable);
        addressView.setEnabled(editable);
        if (editable) {
            UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        }

        if (info != null) {
            // The picked member's name wins over the stored consignee name; a null value is shown
            // as empty text.
            personView.setText(StringUtils.emptyIfNull(person != null ? person.getName() : info.getConsignee()));
            phoneView.setText(StringUtils.emptyIfNull(info.getMobile()));
            areaView.setText(StringUtils.emptyIfNull(info.getArea()));
            addressView.setText(StringUtils.emptyIfNull(info.getAddress()));
        }
    }

    /**
     * The number of the group of groupId as the phone keeps it. When the phone does not keep the
     * group and the form is not local only, the group is asked of the server (258) and its number
     * taken from the reply.
     */
    protected void loadGroupData() {
        if (StringUtils.isEmpty(groupId)) {
            return;
        }
        // The local record is tried first; a number found there replaces groupNumber and no
        // request is sent.
        String number = ContentHelper.ContentRecord.queryGroupNumber(getActivity(), groupId);
        if (!StringUtils.isEmpty(number)) {
            groupNumber = number;
            return;
        }
        if (!isLocalOnly()) {
            // The handler is set up before the request goes out so that its reply can reach
            // handleResponse.
            ensureHandler();
            new GroupManager(getAppContext()).findGroup(groupId, new WeakRefResponseListener(this));
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() == 258) {
            GroupResp resp = (GroupResp) response.getData();
            GroupInfo group = resp == null ? null : resp.getGroup();
            // The reply only fills a groupNumber that is still empty, so a number set meanwhile is
            // kept; this reply is consumed here and never reaches the superclass.
            if (group != null && StringUtils.isEmpty(groupNumber)) {
                groupNumber = GroupManager.getGroupNumber(group);
            }
            return;
        }
        super.handleResponse(response);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.consignee_item) {
            // The current person's user id is passed to the member picker as its preselected
            // entry, and select mode 1 is set on the picker's intent.
            ArrayList<String> selected = new ArrayList<>();
            if (person != null) {
                selected.add(person.getUserId());
            }
            Intent intent = GroupMembers.createIntent(getActivity(), groupId, groupNumber, groupName, false, null, selected);
            GroupMembers.setSelectMode(intent, 1);
            GroupMembers.setTitle(intent, getString(R.string.select_receive_user));
            startActivityForResult(intent, REQUEST_PERSON);
        } else if (id == R.id.area_item) {
            startActivityForResult(NormalActivity.createRegionIntent(getActivity(), "1", null,
                    getString(R.string.select_province)), REQUEST_AREA);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onRightImageClick(View v, int id) {
        submit();
    }

    /** Returns the form as AddressData.AddressInfo JSON under "text"; the person, phone and address must be given. */
    protected void submit() {
        // The three fields are trimmed. The checks run in the order person, phone, address and
        // stop at the first gap with a toast. For example, with a person picked, a phone of only
        // spaces and a filled address, the phone toast is shown.
        String phone = phoneView.getText().toString().trim();
        String area = areaView.getText().toString().trim();
        String address = addressView.getText().toString().trim();
        if (person == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.receive_user));
            return;
        }
        if (StringUtils.isEmpty(phone)) {
            showShortToast(getString(R.string.please_input_fmt, getString(R.string.crm_contact_info_mobile)));
            return;
        }
        if (StringUtils.isEmpty(address)) {
            showShortToast(getString(R.string.please_input_fmt, getString(R.string.form_detail_address)));
            return;
        }
        AddressData.AddressInfo result = new AddressData.AddressInfo();
        result.userInfo = person;
        result.setConsignee(person.getName());
        result.setMobile(phone);
        // The area is optional: empty text is stored as null rather than as an empty string.
        result.setArea(StringUtils.isEmpty(area) ? null : area);
        result.setAddress(address);
        returnObject(result);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result arriving after the fragment left its activity is dropped, since getString and
        // the views need an attached fragment.
        if (!isAdded()) {
            return;
        }
        // Cancelled picks and results without data go to the superclass and change nothing here.
        if (resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        String text = data.getStringExtra("text");
        if (requestCode == REQUEST_PERSON) {
            if (StringUtils.isEmpty(text)) {
                return;
            }
            // An empty or unparsable pick keeps the previous person and leaves the views
            // untouched.
            GroupRelationInfo picked = GroupRelationInfo.fromJson(text);
            if (picked == null) {
                return;
            }
            person = picked;
            personView.setText(StringUtils.emptyIfNull(person.getName()));
            // The member's own number stands in for an empty phone.
            if (StringUtils.isEmpty(phoneView.getText().toString().trim())
                    && !StringUtils.isEmpty(person.getMobileNum())) {
                phoneView.setText(person.getMobileNum());
            }
        } else if (requestCode == REQUEST_AREA) {
            RegionResponse.AreaItem area = StringUtils.isEmpty(text) ? null : RegionResponse.AreaItem.fromJson(text);
            if (area == null) {
                return;
            }
            // The province name is put in front unless the area text already contains it. For
            // example, area Hangzhou with province Zhejiang gives ZhejiangHangzhou, while area
            // ZhejiangHangzhou stays as it is.
            String value = StringUtils.nullToEmpty(area.getArea());
            String provinceName = data.getStringExtra("provice_name");
            if (!StringUtils.isEmpty(provinceName) && !value.contains(provinceName)) {
                value = provinceName + value;
            }
            areaView.setText(value);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
