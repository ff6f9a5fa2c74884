/*
 * Composes a leave-word message of type "1159" for one addressee on top of the shared message
 * publisher. onActivityCreated preselects the group itself, by name and type, as the addressee. A
 * member whose user type is "3" also gets a "from" row prefilled with their name and parent id.
 * The two rows start pickers with request codes 306 (addressee) and 307 (sender), and each JSON
 * result replaces mRelationInfo or mSelectedFromPerson. When the message is built, the addressee
 * becomes the single "to" receiver and the at-text, and the chosen sender overrides the sender id,
 * avatar and name.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageReceiver;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.HtmlTextUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName("PublishLeaveWordFragment")
public class PublishLeaveWordFragment extends PublishMessageFragment {

    /**
     * Value text of the addressee row, bound in onViewCreated and updated whenever mRelationInfo
     * changes.
     */
    private TextView mPersonValueView;
    /**
     * Person the message is sent as; set only for user type "3" or by the 307 picker, and null
     * otherwise.
     */
    private GroupRelationInfo mSelectedFromPerson;
    private View mFromPersonItem;
    /**
     * Current addressee; onActivityCreated sets it to the group, and only non-null picker results
     * replace it.
     */
    private GroupRelationInfo mRelationInfo;

    @Override
    protected boolean hasContent() {
        // mRelationInfo is non-null from onActivityCreated onward, so from then on this is always
        // true.
        return (mRelationInfo != null) || super.hasContent();
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_leave_word;
    }

    @Override
    protected int getTitleResId() {
        return R.string.publish_leave_word_title;
    }

    @Override
    protected int getHintResId() {
        return R.string.publish_leave_word_hint;
    }

    @Override
    protected int getEmptyErrorResId() {
        return R.string.publish_leave_word_toast;
    }

    @Override
    protected boolean isBlankContentAllowed() {
        return false;
    }

    @Override
    protected String getMessageType() {
        return "1159";
    }

    @Override
    protected void onPrepareMessage(Message message) {
        super.onPrepareMessage(message);
        // Empty ids are skipped, but any non-empty id must be numeric, because Long.parseLong
        // throws otherwise.
        if (mSelectedFromPerson != null && !StringUtil.isEmpty(mSelectedFromPerson.getUserId())) {
            message.setFromUserId(Long.parseLong(mSelectedFromPerson.getUserId()));
        }
    }

    @Override
    protected void applyRecipientInfo(Message message) {
        super.applyRecipientInfo(message);
        if (mSelectedFromPerson != null) {
            message.setFromAvatar(mSelectedFromPerson.getAvatar());
            message.setFromName(mSelectedFromPerson.getName());
        }
    }

    @Override
    protected Message buildMessage(boolean tempMsg) {
        // Stops with a "please select" toast before the parent builds anything; once
        // onActivityCreated has run, this branch is no longer reached.
        if (mRelationInfo == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast,
                    R.string.select_publish_leave_word_person_tip));
            return null;
        }

        Message message = super.buildMessage(tempMsg);
        if (message == null) {
            return null;
        }
        // The receivers, to-user ids and at-text are added only when the addressee carries an id;
        // otherwise the parent's message is returned without them.
        if (mRelationInfo != null && mRelationInfo.getId() != null) {
            ArrayList<String> toUserIds = new ArrayList<String>();
            toUserIds.add(mRelationInfo.getUserId());
            message.setToUserIds(toUserIds);

            List<MessageReceiver> mr = new ArrayList<MessageReceiver>();
            final MessageReceiver receiver = new MessageReceiver();
            receiver.setUserType(mRelationInfo.getUserType());
            receiver.setType("to");
            receiver.setAvatar(mRelationInfo.getAvatar());
            receiver.setName(mRelationInfo.getName());
            // If the addressee has an empty user id, the receiver is sent without one, while
            // toUserIds still holds that empty value.
            if (!StringUtil.isEmpty(mRelationInfo.getUserId())) {
                receiver.setUserId(Long.parseLong(mRelationInfo.getUserId()));
            }
            mr.add(receiver);
            message.setReceivers(mr);
            // The at-text puts the addressee's name and user id, formatted by HtmlTextUtils, into
            // the publish_leave_at_fmt string.
            message.setAtText(getString(R.string.publish_leave_at_fmt, "" + HtmlTextUtils.formatAtText(mRelationInfo.getName(), mRelationInfo.getUserId(), true)));
        }
        return message;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The default addressee is the group itself, with only its name and type set.
        mRelationInfo = new GroupRelationInfo();
        mRelationInfo.setName(getGroupName());
        mRelationInfo.setType(getGroupType());
        mPersonValueView.setText(StringUtil.nullToEmpty(mRelationInfo.getName()));
        // Without a member record for the current user in this group, the "from" row stays hidden
        // and no sender override is set.
        ContentHelper.GroupMember groupMember = ContentHelper.GroupMember.query(
                getActivity(), groupNumber, getCurrentUserId(), getCurrentUserId());
        if (groupMember == null) {
            mFromPersonItem.setVisibility(View.GONE);
            return;
        }
        String userType = groupMember.getUserType();
        // For user type "3", the sender's user id comes from the member's parent id, not the
        // member's own id, so onPrepareMessage sends as that parent id.
        if ("3".equals(userType)) {
            mFromPersonItem.setVisibility(View.VISIBLE);
            UIAction.setItemValue(mFromPersonItem, StringUtil.nullToEmpty(groupMember.getName()));
            mSelectedFromPerson = new GroupRelationInfo();
            mSelectedFromPerson.setName(groupMember.getName());
            mSelectedFromPerson.setUserId(groupMember.getParentId());
            mSelectedFromPerson.setType(groupMember.getUserType());
        } else {
            mFromPersonItem.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        // Any result that is not OK goes to the parent, whatever the request code.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
            // Addressee picker result; a missing, empty or unparsable result returns early and
            // keeps the previous addressee.
            case 306: {
                if (data == null) {
                    return;
                }
                String json = data.getStringExtra("text");
                if (StringUtil.isEmpty(json)) {
                    return;
                }

                GroupRelationInfo result = GroupRelationInfo.fromJson(json);
                if (result == null) {
                    return;
                }
                mRelationInfo = result;
                mPersonValueView.setText(StringUtil.nullToEmpty(mRelationInfo.getName()));
                break;
            }
            // Sender picker result; failures keep the previous sender, just as in the addressee
            // case.
            case 307: {
                if (data == null) {
                    return;
                }
                String json = data.getStringExtra("text");
                if (StringUtil.isEmpty(json)) {
                    return;
                }

                GroupRelationInfo result = GroupRelationInfo.fromJson(json);
                if (result == null) {
                    return;
                }
                mSelectedFromPerson = result;
                UIAction.setItemValue(mFromPersonItem, StringUtil.nullToEmpty(mSelectedFromPerson.getName()));
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        int requestCode;

        final int id = v.getId();
        // Maps each row to its picker intent and request code; the request codes must match the
        // cases in onActivityResult.
        if (id == R.id.person_item) {
            intent = NormalActivity.leaveWordPersonIntent(getActivity(),
                    getGroupId(), getGroupType(), getGroupNumber(), getGroupName());
            requestCode = 306;
        } else if (id == R.id.from_person_item) {
            intent = NormalActivity.leaveWordFromPersonIntent(getActivity(),
                    getGroupId(), getGroupType(), getGroupNumber(), getGroupName());
            requestCode = 307;
        } else {
            super.onClick(v);
            return;
        }

        startActivityForResult(intent, requestCode);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mFromPersonItem = view.findViewById(R.id.from_person_item);
        UIAction.setItemKey(mFromPersonItem, R.string.publish_leave_word_from_person_title);
        mFromPersonItem.setVisibility(View.GONE);
        mFromPersonItem.setOnClickListener(this);

        View personItem = view.findViewById(R.id.person_item);
        UIAction.setItemKey(personItem, R.string.publish_leave_word_person_title);
        // In group type "5" the addressee row is fixed: its arrow is hidden and it gets no click
        // listener, so the group stays the addressee.
        if ("5".equals(getGroupType())) {
            personItem.findViewById(R.id.arrow).setVisibility(View.GONE);
        } else {
            personItem.setOnClickListener(this);
        }

        // Caps the typed text through Utility.LengthFilter with a limit of 300.
        InputFilter[] filters = {
                new Utility.LengthFilter(getActivity(), 300)
        };
        getInputEdit().setFilters(filters);

        mPersonValueView = (TextView) personItem.findViewById(R.id.value);
    }
}
