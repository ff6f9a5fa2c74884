/*
 * Edits or shows one contact. onViewCreated parses the "text" argument into contact and fills the
 * four fields from it, or only the name from "name" when there is none. It enables the fields and
 * the OK and delete buttons only when "editable" is true. OK runs submit, which checks name and
 * mobile and builds the result on top of the existing contact. It either returns the result at
 * once or sends it as a message and returns it only when dispatchResponse sees request 1026
 * succeed.
 */
package cn.soldalix.architecture.crm;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.transport.data.ClientContact;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

/**
 * 联系人: adds or edits a contact of a CRM client (NormalActivity.createContactIntent): its name ("name" to start
 * from), position, subjects and mobile; the contact being edited comes as JSON under "text" and may be deleted
 * (IS_DELETED). OK gives the contact back as JSON under "text"; with "submit_enable" it is first sent as a message of
 * "message_type" (1080) to the CRM group ("group_number"), its msgJson naming the client ("group_id") and the contact
 * (request 1026). Without "editable" it is shown only.
 */
@FragmentName("ContactInfoFragment")
public class ContactInfoFragment extends BaseResponseFragment implements View.OnClickListener {

    private ClientContact contact;
    private EditText nameEdit;
    private EditText titleEdit;
    private EditText subjectsEdit;
    private EditText mobileEdit;
    /**
     * Holds the JSON built by submit so dispatchResponse can return it after the send succeeds; it
     * stays null until submit gets past validation.
     */
    private JsonObject result;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.crm_contact_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A missing argument bundle is replaced by an empty one, so the lookups below get null or
        // false defaults.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        contact = ClientContact.fromJson(args.getString("text"));
        UIAction.setTitle(this, R.string.crm_dynamic_contact);
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        nameEdit = (EditText) view.findViewById(R.id.name);
        titleEdit = (EditText) view.findViewById(R.id.title);
        subjectsEdit = (EditText) view.findViewById(R.id.subjects);
        mobileEdit = (EditText) view.findViewById(R.id.mobile_num);
        // With no contact, only the name may be prefilled, from the "name" argument; title,
        // subjects and mobile are left untouched.
        nameEdit.setText(contact == null ? StringUtils.emptyIfNull(args.getString("name")) : StringUtils.emptyIfNull(contact.getName()));
        if (contact != null) {
            titleEdit.setText(StringUtils.emptyIfNull(contact.getTitle()));
            subjectsEdit.setText(StringUtils.emptyIfNull(contact.getSubjects()));
            mobileEdit.setText(StringUtils.emptyIfNull(contact.getMobile()));
        }
        // Read-only is the default: without "editable" all four fields are disabled and neither
        // the OK nor the delete listener is set.
        boolean editable = args.getBoolean("editable", false);
        for (EditText edit : new EditText[]{nameEdit, titleEdit, subjectsEdit, mobileEdit}) {
            edit.setEnabled(editable);
        }
        if (editable) {
            UIAction.setRightButton(view, R.drawable.ic_ok, this);
            View delete = view.findViewById(R.id.delete);
            // Delete is shown only when an existing contact was passed in, since a new contact has
            // nothing to remove.
            delete.setVisibility(contact == null ? View.GONE : View.VISIBLE);
            delete.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.delete) {
            // The returned intent carries only the IS_DELETED flag, no contact JSON.
            returnResult(new Intent().putExtra("IS_DELETED", true));
        } else if (id == R.id.title_right_img_btn) {
            submit();
        }
    }

    private void submit() {
        String name = nameEdit.getText().toString().trim();
        String mobile = mobileEdit.getText().toString().trim();
        // Name and mobile are required; the toast names the first missing one, so with both empty
        // it asks for the name.
        if (StringUtils.isEmpty(name) || StringUtils.isEmpty(mobile)) {
            showShortToast(getFormattedString(R.string.hint_input_what,
                    StringUtils.isEmpty(name) ? R.string.crm_contact_name : R.string.crm_contact_mobile));
            return;
        }
        // Starting from the Gson tree of the existing contact keeps fields this form does not
        // show; only the four edited keys are overwritten.
        result = contact == null ? new JsonObject() : JsonUtils.getGson().toJsonTree(contact).getAsJsonObject();
        result.addProperty("name", name);
        result.addProperty("title", titleEdit.getText().toString().trim());
        result.addProperty("subjects", subjectsEdit.getText().toString().trim());
        result.addProperty("mobile", mobile);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        String groupNumber = args.getString("group_number");
        // The result is returned directly, with no network call, unless "submit_enable" is true
        // and a group number is present.
        if (!args.getBoolean("submit_enable", false) || StringUtils.isEmpty(groupNumber)) {
            returnResult(new Intent().putExtra("text", result.toString()));
            return;
        }
        JsonObject data = new JsonObject();
        // The message body links the contact to its client as {"clientId": group_id argument,
        // "contact": result}, while the message content is just the contact name.
        data.addProperty("clientId", args.getString("group_id"));
        data.add("contact", result);
        Message message = new Message();
        Utility.initMessage(message);
        message.setType(args.getString("message_type"));
        message.setGroupId(groupNumber);
        message.setRefId(MessageService.newRefId());
        message.setContent(name);
        message.setMsgJson(data.toString());
        Utility.setupMessage(getActivity(), message, groupNumber, getCurrentUserId());
        ensureHandler();
        showLoadingDialog();
        MessageService.getInstance(getAppContext()).sendMessage(message, getCurrentUserId(), new WeakRefResponseListener(this));
    }

    @Override
    protected void dispatchResponse(Response response) {
        // A response after the fragment is detached, or for another request, goes to the base
        // handler instead of touching this form.
        if (!isAdded() || response.getRequestInfo().getRequestId() != 1026) {
            super.dispatchResponse(response);
            return;
        }
        dismissLoadingDialog();
        MessageListResp resp = (MessageListResp) response.getData();
        // On failure the form stays open with the entered data, and result is not returned.
        if (resp == null || resp.getCode() != 1) {
            showResponseError(response);
            return;
        }
        returnResult(new Intent().putExtra("text", result.toString()));
    }
}
