/*
 * Lets the user link an existing group message to a chosen school and post a system reply about
 * it. onCreate reads the message id and group number from the arguments, and onActivityCreated
 * loads the stored record for that message. The school row opens SelectPesSchoolsFragment, and its
 * Parcelable "data" result fills selectedSchool. Tapping the right-hand image rebuilds the message
 * from the record, adds a school relation to its JSON and one reply, sets status "8" and sends it
 * through MessageService with this fragment as listener. A response with request id 1026 closes
 * the screen with an empty result intent.
 */
package cn.soldalix.architecture.crm.open_an_account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.data.MessageContent;
import cn.soldalix.groups.logic.transport.data.AppSession;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;

@FragmentName("OpenAnAccountExecuteFragment")
public class OpenAnAccountExecuteFragment extends BaseFragment {


    /**
     * Set from the picker result in onActivityResult; while it is null the confirm action does
     * nothing.
     */
    private GroupResp.PesSchool selectedSchool;
    /**
     * Stored copy of the message being acted on, loaded in onActivityCreated; its fields seed the
     * outgoing Message.
     */
    private ContentHelper.ChannelRecord schoolRecord;
    private String messageId;
    private String groupNumber;
    private TextView schoolView;
    private EditText contentInput;

    /**
     * Both extras are read back in onCreate under the same keys, and messageId must parse as a
     * long by the time the confirm action runs.
     */
    public static final Intent newIntent(Context context, String messageId,
                                         String groupNumber) {
        Intent intent = BaseFragment.newIntent(context, OpenAnAccountExecuteFragment.class);
        intent.putExtra("msg_id", messageId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    @Override
    protected int popBackStackSelf() {
        return R.layout.open_an_account_execute_fragment;
    }


    @Override
    protected boolean isResponseCheckEnabled() {
        return true;
    }

    @Override
    protected void dispatchResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();

        // Responses with any other request id go to the base class; 1026 dismisses the loading
        // dialog shown before sending and returns an empty intent as the result.
        if (requestId != 1026) {
            super.dispatchResponse(response);
            return;
        }

        dismissLoadingDialog();
        Intent intent = new Intent();
        returnResult(intent);
    }


    @Override
    protected void onRightImageClick(View v, int id) {
        super.onRightImageClick(v, id);
        // Silently ignored until the record has loaded and a school has been picked; the user gets
        // no message.
        if(schoolRecord==null){
            return;
        }

        if(selectedSchool==null){
            return;
        }

        Message message = new Message();
        // Long.valueOf throws NumberFormatException if the message id or the record's user id is
        // not numeric.
        message.setId(Long.valueOf(messageId));
        message.setType(schoolRecord.getType());
        message.setFromClientId(schoolRecord.getFromClientId());
        message.setFromUserName(schoolRecord.getFromUserName());
        message.setFromUserId(Long.valueOf(schoolRecord.getFromUserId()));
        message.setFromUserAvatar(schoolRecord.getFromUserAvatar());
        message.setCreateTime(""+schoolRecord.getCreateTime());
        message.setGroupId(schoolRecord.getGroupId());
        message.setStatus("8");

        String contentStr = schoolRecord.getMsgJson();
        // When the record holds no JSON nothing below runs, so no reply is built and nothing is
        // sent.
        if (StringUtils.isNotEmpty(contentStr)) {
            MessageContent content = MessageContent.fromJson(contentStr);
            // If the JSON cannot be parsed, the message gets no msgJson but the reply is still
            // attached and sent.
            if (content != null) {
                content.schoolClientRelation = new MessageContent.SchoolClientRelation();
                // The relation takes the client id already in the content plus the picked school's
                // id, name, group, type and area.
                content.schoolClientRelation.clientId = content.clientId;
                content.schoolClientRelation.peSchoolId = selectedSchool.id;
                content.schoolClientRelation.peSchoolName = selectedSchool.name;
                content.schoolClientRelation.peSchoolGroupId = selectedSchool.groupId;
                content.schoolClientRelation.peSchoolType = selectedSchool.schoolType;
                content.schoolClientRelation.areaId = selectedSchool.areaId;
                message.setMsgJson(content.toJson());
            }

            Reply reply = new Reply();
            reply.setUserId(Long.valueOf(getCurrentUserId()));

            StringBuilder sb = new StringBuilder();
            // Reply text is the user's display name in this group, falling back to the profile
            // name, then a full-width colon and the school name, plus a comma and the typed note
            // when one is given; for example Name：School A,call first.
            sb.append(StringUtils.firstNotEmpty(
                    ContentHelper.GroupMember.getDisplayName(getActivity(), groupNumber, getCurrentUserId(), getCurrentUserId()),
                    UserInfo.getInstance().getName())).append("：");
            sb.append(selectedSchool.name);

            String text =  contentInput.getText().toString();

            if(StringUtils.isNotEmpty(text)){
                sb.append(",");
                sb.append(text);
            }

            reply.setContent(sb.toString());
            reply.setFromUserAvatar(UserInfo.getInstance().getAvatar());
            reply.setParentId(Long.valueOf(messageId));
            reply.setFromUserName(UserInfo.getInstance().getName());
            reply.setType("system");
            // Each reply gets a fresh reference id from MessageService.
            reply.setRefId(MessageService.newRefId());

            // The reply list holds just this one reply.
            ArrayList<Reply> replyList = new ArrayList<>(1);
            replyList.add(reply);
            message.setReplys(replyList);
            showLoadingMessage(R.string.submitting_data);
            ensureHandler();
            // Sent with the current user id, the value 4 and the group's message URI; this
            // fragment is passed as the listener.
            MessageService.getInstance(getAppContext()).sendMessage(message, getCurrentUserId(), 4, this,
                    MessageService.getMessageUri(groupNumber));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // groupNumber is already set because onCreate runs earlier. When the group's message table
        // has no matching record the group members URI is queried instead, and schoolRecord may
        // still end up null.
        schoolRecord = ContentHelper.ChannelRecord.query(getActivity(), MessageService.getMessageUri(groupNumber), messageId,getCurrentUserId());
        if(schoolRecord ==null){
            schoolRecord = ContentHelper.ChannelRecord.query(getActivity(), ContentUris2.GroupMembersUri.CONTENT_URI, messageId,getCurrentUserId());
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arriving after the fragment is detached are dropped; cancelled results go to the
        // base class.
        if (!isAdded()) {
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // Request code 0 matches the school picker started in onClick; a result with no data
            // or no school leaves the earlier choice and label unchanged.
            case 0:
                if (data == null) {
                    break;
                }
                selectedSchool = data.getParcelableExtra("data");
                if (selectedSchool != null) {
                    schoolView.setText(selectedSchool.name);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (R.id.relevance_school_item == id) {
            Intent intent = SelectPesSchoolsFragment.newIntent(getActivity());
            startActivityForResult(intent, 0);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        messageId = bundle.getString("msg_id");
        groupNumber = bundle.getString("group_number");
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Clicks on the school row come back to onClick, which starts the picker.
        schoolView = UIAction.initItemView(view, R.id.relevance_school_item, R.string.relevance_school, this, false);

        contentInput = (EditText)view.findViewById(R.id.text);

        UIAction.setRightImage(view, R.drawable.ic_ok, this);

        UIAction.setTitle(this,R.string.immediately_execute);

        // This is the same R.id.text view held in contentInput; the hint is set on it here and its
        // text is read when sending.
        EditText editText = (EditText) view.findViewById(R.id.text);
        editText.setHint(R.string.input_content_please);
    }
}
