/*
 * Runs two requests on one list screen. onActivityCreated loads the categories. A tap then settles
 * the member, either at once or after a round trip through the member picker, with pendingItem
 * carrying the tapped item across it. sendRequest wraps the filled record in a message.
 * dispatchResponse tells the two replies apart by request id and gives any other id to the base
 * class; subclasses may move the adapter after header views or change how the record is filled.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.LeaveMessageData;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.school.data.HealthRecord;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.adapter.CategoryAdapter;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * A request for one member of a group, made by picking one item. The items are the categories of
 * the message type (request 1280), one row each. The member is the user when a student of the
 * group, else the student picked in the group's member picker. The picked item goes out as a
 * message of the type whose table holds one HealthRecord, filled by fillRequest from the item's
 * name (text) and type (request 1026); once it is sent the screen closes with RESULT_OK.
 * Arguments: "group_id", "group_number", "group_name", "message_type".
 */
public abstract class RequestFragment extends BaseListFragment3 {

    /**
     * Request code of the member picker; onActivityResult passes every other code to the base
     * class.
     */
    private static final int REQUEST_MEMBER = 1;

    protected String groupId;
    protected String groupNumber;
    protected String groupName;
    protected String messageType;

    private CategoryAdapter adapter;

    /** The item picked while the member picker is open. */
    private CategoryResp.Category pendingItem;

    /**
     * True when the subclass puts section headers above the list (listView.addHeaderView in
     * onViewCreated): the adapter is then set after them, in onActivityCreated.
     */
    public boolean allowsSectionHeader() {
        // Default is no headers, so onViewCreated sets the adapter at once.
        return false;
    }

    /** Fills the record of the request: the item's type and text, and the member it is for. */
    protected void fillRequest(String text, String type, HealthRecord r, GroupRelationInfo member) {
        // The item's text goes into both data and fmtValue; the member's user id, name and avatar
        // say whom the request is for.
        r.setType(type);
        r.setData(text);
        r.setFmtValue(text);
        r.setUserId(member.getUserIdAsLong());
        r.setName(member.getName());
        r.setAvatar(member.getAvatar());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupId = args.getString("group_id");
            groupNumber = args.getString("group_number");
            groupName = args.getString("group_name");
            messageType = args.getString("message_type");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new CategoryAdapter(getActivity());
        // Older Android ListViews reject header views added after the adapter, hence the later
        // setAdapter in onActivityCreated when headers are allowed.
        if (!allowsSectionHeader()) {
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (allowsSectionHeader()) {
            listView.setAdapter(adapter);
        }
        prepareRequest();
        showLoading();
        // Asks for the categories of messageType for the current user; the reply is read as
        // request 1280 in dispatchResponse.
        new DataRequest(getActivity().getApplicationContext()).loadCategories(getCurrentUserId(), 0L, messageType,
                createResponseListener());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions below the header count are header rows and hold no category; e.g. with one
        // header, position 0 is skipped and position 1 is the first category.
        if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }
        CategoryResp.Category item = (CategoryResp.Category) parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }
        String userId = getCurrentUserId();
        // Looks up the current user as a member of this group, with the user id given for both of
        // the last two arguments.
        ContentHelper.GroupMember self = ContentHelper.GroupMember.find(getActivity(), groupNumber, userId, userId);
        // A member of user type "4" is sent for directly. Only id and name are set on the
        // GroupRelationInfo, so no avatar is set for fillRequest.
        if (self != null && "4".equals(self.getUserType())) {
            GroupRelationInfo member = new GroupRelationInfo();
            member.setUserId(self.getUserId());
            member.setName(self.getName());
            sendRequest(item, member);
            return;
        }
        // Kept while the picker is open; onActivityResult reads it and clears it.
        pendingItem = item;
        ArrayList<String> userTypes = new ArrayList<>();
        // The picker offers only members of user type "4", the same type that skips it above.
        userTypes.add("4");
        startActivityForResult(GroupMembers.getSelectIntent(getActivity(), groupId, groupNumber, groupName, false,
                null, null, null, userTypes), REQUEST_MEMBER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_MEMBER) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        CategoryResp.Category item = pendingItem;
        // Cleared before the checks, so a cancelled pick cannot leave a stale item for a later
        // result.
        pendingItem = null;
        if (resultCode != Activity.RESULT_OK || data == null || item == null) {
            return;
        }
        String json = data.getStringExtra("text");
        // The picked member comes back as JSON under "text"; an empty string, or JSON that
        // fromJson turns into null, sends nothing.
        GroupRelationInfo member = StringUtils.isEmpty(json) ? null : GroupRelationInfo.fromJson(json);
        if (member != null) {
            sendRequest(item, member);
        }
    }

    private void sendRequest(CategoryResp.Category item, GroupRelationInfo member) {
        HealthRecord record = new HealthRecord();
        // The category's name becomes the text and its type the record type.
        fillRequest(item.getName(), item.getType(), record, member);

        LeaveMessageData data = new LeaveMessageData();
        Message.Table table = new Message.Table();
        List<String> list = new ArrayList<>();
        // The table holds exactly one row, the record's JSON.
        list.add(record.toJson());
        table.setData(list);
        data.setTable(table);
        data.setGroupNumber(groupNumber);
        data.setSenderId(MessageManager.getUserId());
        // prepareMessage runs before setType, so messageType is the type the message ends up with.
        Utility.prepareMessage(data);
        data.setType(messageType);

        prepareRequest();
        showLoadingById(R.string.submitting_data, false);
        // The reply is read as request 1026 in dispatchResponse.
        MessageManager.getInstance(getActivity().getApplicationContext()).sendMessage(data, getCurrentUserId(), true,
                createResponseListener());
    }

    @Override
    protected void dispatchResponse(Response response) {
        // Replies that arrive after the fragment has left its activity are dropped, since errors
        // and results both need getActivity.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId == 1280) {
            dismissLoadingDialog();
            CategoryResp resp = (CategoryResp) response.getData();
            // A null body or a code other than 1 shows the error and leaves the list as it was.
            if (resp == null || resp.getCode() != 1) {
                showResponseError(response);
                return;
            }
            adapter.setData(resp.getCategories());
            adapter.notifyDataSetChanged();
        } else if (requestId == 1026) {
            dismissLoadingDialog();
            MessageListResp resp = (MessageListResp) response.getData();
            if (resp != null && resp.getCode() == 1) {
                // An empty Intent is returned: the caller learns only that the send succeeded, not
                // what was sent.
                returnResult(new Intent());
            } else {
                UIAction.showResponseError(this, getActivity(), response, 0);
            }
        } else {
            // Any other request id is left to BaseListFragment3.
            super.dispatchResponse(response);
        }
    }
}
