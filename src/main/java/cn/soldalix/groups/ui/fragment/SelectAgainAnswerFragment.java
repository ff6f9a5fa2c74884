/*
 * Lets the user pick group members to receive a follow-up to an existing message, then sends that
 * follow-up. onCreate stores the original message id and a message type from the arguments.
 * removeExcluded narrows the candidates, and finishSelection turns the chosen members into "to"
 * receivers of a new message of type "1002" that points back at the original. dispatchResponse
 * closes the screen with a result once the send reply with request id 1026 reports code 1. When
 * the message type is "1129", members are not filtered and the title and empty-selection tip use
 * different strings.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MessageReceiver;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName("SelectAgainAnswerFragment")
public class SelectAgainAnswerFragment extends SelectGroupMembersFragment {

    /**
     * Id of the message being followed up; finishSelection parses it with Long.parseLong, so it
     * must hold a decimal number or sending throws NumberFormatException.
     */
    private String msgId;
    /**
     * Message type from the arguments; only the value "1129" changes behaviour, and a null or any
     * other value takes the default path.
     */
    private String messageType12;

    @Override
    protected void showSelectTip() {
        showShortToastResAlt(R.string.please_select_again_answer_student);
    }

    @Override
    protected void finishSelection(ArrayList<GroupRelationInfo> retList,
                                   boolean isAll) {
        // An empty or null selection sends nothing and keeps the screen open, showing the tip that
        // matches the message type.
        if (retList == null || retList.isEmpty()){
            showShortToastResAlt("1129".equals(messageType12)?R.string.please_select_task_answer_member:R.string.please_select_again_answer_student);
            return;
        }
        Message message = new Message();
        message.setRefId(MessageService.newRefId());
        message.setOriginalId(Long.parseLong(msgId));
        // initMessage runs before setupMessage, and the type and group id are set after both, so
        // these explicit values are the ones sent.
        Utility.initMessage(message);

        Utility.setupMessage(getActivity(), message, groupNumber, getCurrentUserId());
        message.setType("1002");
        message.setGroupId(groupNumber);
        List<MessageReceiver> toUsers = new ArrayList<MessageReceiver>();
        // Each selected member becomes one receiver with status "1"; duplicates in retList produce
        // duplicate receivers.
        for (GroupRelationInfo relation : retList) {
            MessageReceiver toUser = new MessageReceiver();
            toUser.setType("to");
            toUser.setName(relation.getName());
            toUser.setContactId(relation.getContactId());
            toUser.setAvatar(relation.getAvatar());
            toUser.setStatus("1");
            toUser.setUserType(relation.getUserType());
            toUsers.add(toUser);
        }
        message.setToUsers(toUsers);
        message.setIsPrivate(String.valueOf(Constants.StatusConstants.PRIVATE_MESSAGE));
        ensureHandler();
        MessageService mgr = MessageService.getInstance(getActivity().getApplicationContext());
        mgr.sendMessage(message, getCurrentUserId(), new WeakRefResponseListener(this));
    }

    @Override
    protected List<GroupRelationInfo> removeExcluded(List<GroupRelationInfo> retList) {
        // For a null or empty list the base implementation is still invoked, and the list itself
        // is returned as is.
        if (retList == null || retList.isEmpty()) {
            super.removeExcluded(retList);
            return retList;
        }
        if ("1129".equals(messageType12)){
            return retList;
        }
        // Outside the "1129" type only members whose user type is "4" are kept, collected into a
        // new list so the caller's list is not modified; for example, user types "4", "2", "4"
        // leave two members.
        List<GroupRelationInfo> list = new ArrayList<>();
        for (GroupRelationInfo s : retList) {
            if ("4".equals(s.getUserType())){
                list.add(s);
            }
        }
        return list;
    }

    @Override
    protected void dispatchResponse(Response resp) {
        // Replies arriving after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }

        Request r = resp.getRequestInfo();
        int requestId = r.getRequestId();
        if (requestId == 1026) {
            dismissLoadingDialog();
            MessageListResp response = (MessageListResp) resp.getData();
            // Only a reply with data and code 1 returns a result, carried by an empty intent;
            // anything else goes to the shared error handler and the screen stays open.
            if (response != null && response.getCode() == 1) {
                Intent intent = new Intent();
                returnResult(intent);
            } else {
                UIAction.handleResponseError(this, getActivity(), resp, 0);
            }
        } else {
            super.dispatchResponse(resp);
        }

    }

    @Override
    protected void updateTitle(String gn) {
        // The title follows the same "1129" switch as the tip, and a null group name shows as an
        // empty subtitle.
        UIAction.setTitle(this, "1129".equals(messageType12)?R.string.select_task_answer_member:R.string.select_again_answer_student);
        UIAction.setSubTitle(this, StringUtils.nullToEmpty(gn));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments() must be non-null here; both values are read as strings and may be null.
        msgId = bundle.getString("msg_id");
        messageType12 = bundle.getString("message_type");
    }

}
