/*
 * Extends the message publish form with a required client and an optional client contact. Tapping
 * the client row starts a picker with request code 306, and tapping the contact row starts one
 * with 307. onActivityResult parses the returned JSON into selectedClient and selectedContact and
 * shows their names. buildMessage then refuses a new message without a client, and copies the
 * client id and contact id onto the message built by the parent form.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.ClientContact;
import cn.soldalix.groups.logic.transport.data.CrmClientInfoResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

@FragmentName("PublishClientDynamicFragment")
public class PublishClientDynamicFragment extends PublishMessageFragment {

    private TextView clientNameView;
    private TextView clientContactView;

    private CrmClientInfoResp.ClientInfo selectedClient;
    /**
     * Picking a different client clears this, because the contact picker is opened for one
     * client's id.
     */
    private ClientContact selectedContact;

    @Override
    protected int getLayoutId() {
        return R.layout.publish_client_dynamic;
    }

    @Override
    protected boolean hasContent() {
        // Either pick alone counts as content, even when the text is empty.
        return selectedClient != null ||
                selectedContact != null || super.hasContent();
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected Message buildMessage(boolean isAdd) {
        // Only adding needs a client; an edit without one continues and just sets no client id.
        if(isAdd) {
            if(selectedClient == null) {
                showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.publish_contract_client));
                return null;
            }
        }
        Message m = super.buildMessage(isAdd);
        // A null from the parent form means it already rejected the input, so the null is passed
        // on unchanged.
        if (m == null) return null;
        m.setGroupId(groupNumber);
        Utility.prepareMessage(m);
        // Each build gets a fresh ref id from MessageService.
        m.setRefId(MessageService.newRefId());
        applyRecipientInfo(m);

        if (selectedClient != null) {
            m.setClientId(selectedClient.getId());
        }
        if (selectedContact != null) {
            // The contact id is stored in the message's category id field.
            m.setCategoryId(selectedContact.getContactId());
        }

        return m;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ContentHelper.PlanInfo planInfo = ContentHelper.PlanInfo.query(
                getActivity(), getCurrentUserId(), getMessageType());
        if (planInfo != null) {
            // The title changes only when a plan matches the current user and message type.
            UIAction.setTitle(this, getString(R.string.add_option_fmt, planInfo.getName()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        // Cancelled or failed results go straight to the parent handler.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {

            // Every path in this case returns without calling the parent, so code 306 is handled
            // only here, even when data or the JSON is missing.
            case 306: {
                if (data == null) {
                    return;
                }
                String textJson = data.getStringExtra("text");
                if (StringUtils.isEmpty(textJson)) {
                    return;
                }
                CrmClientInfoResp.ClientInfo clientInfo = CrmClientInfoResp.ClientInfo.fromJson(textJson);
                if (clientInfo == null) {
                    return;
                }
                selectedClient = clientInfo;
                clientNameView.setText(StringUtils.nullToEmpty(selectedClient.getName()));
                // A new client makes any earlier contact invalid, so both the field and the row
                // text are cleared.
                selectedContact = null;
                clientContactView.setText("");
            }
            return;

            case 307: {
                String textJson = data != null ? data.getStringExtra("text") : null;
                ClientContact clientContact = StringUtils.isEmpty(textJson) ? null : ClientContact.fromJson(textJson);
                // No data, empty text or JSON that does not parse clears the optional contact, and
                // the parent handler is skipped.
                if(clientContact == null) {
                    clientContactView.setText("");
                    selectedContact = null;
                    return;
                }
                selectedContact = clientContact;
                clientContactView.setText(selectedContact.getName());
            }
            // A successful contact pick, like any unmatched request code, falls through to the
            // parent handler.
            break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.client_item:
                startActivityForResult(NormalActivity.createClientSelectIntent(getActivity(), getGroupNumber(), getGroupName()), 306);
                break;

            case R.id.client_contact_item:
                // The contact picker needs the chosen client's id, so a client has to be picked
                // first.
                if(selectedClient == null) {
                    showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.publish_contract_client));
                    return;
                }
                startActivityForResult(NormalActivity.createClientContactSelectIntent(getActivity(), String.valueOf(selectedClient.getId())), 307);
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View clientItemView = view.findViewById(R.id.client_item);
        UIAction.setItemKey(clientItemView, R.string.publish_contract_client);
        clientItemView.setOnClickListener(this);
        clientNameView = (TextView) clientItemView.findViewById(R.id.value);
        UIAction.setItemValueHint(clientItemView, R.string.hint_should);

        View clientContectView = view.findViewById(R.id.client_contact_item);
        clientContectView.setOnClickListener(this);
        UIAction.setItemKey(clientContectView, R.string.crm_dynamic_contact);
        clientContactView = (TextView) clientContectView.findViewById(R.id.value);
        UIAction.setItemValueHint(clientContectView, R.string.hint_optional);

        // This form hides the visual range, at and tag rows of the parent layout.
        view.findViewById(R.id.visual_range).setVisibility(View.GONE);
        view.findViewById(R.id.at).setVisibility(View.GONE);
        view.findViewById(R.id.tag).setVisibility(View.GONE);
    }
}
