/*
 * Lists which group members have read a message and which have not, under one heading each.
 * onCreate reads the message id and group number, and onViewCreated sends two requests for that
 * message and group, one for readers and one for non-readers. Both replies carry request id 1098
 * and reach handleResponse, which stores each list by its request flag and rebuilds the whole list
 * from both stored lists every time.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Who of the message's group has read the message and who has not (ui.ReadMember's extras: msg_id,
 * the group's number as extra_id or group_number, type), each part under its count.
 */
@FragmentName("ReadMembersFragment")
public class ReadMembersFragment extends BaseResponseFragment {

    /**
     * Shared by both reader requests; the request info's data (true or not) tells which list a
     * reply holds.
     */
    private static final int REQUEST_READERS = 1098;

    private String msgId;
    private String groupNumber;
    private List<GroupRelationInfo> read;
    private List<GroupRelationInfo> unread;
    private ArrayAdapter<String> adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        msgId = args.getString("msg_id");
        groupNumber = args.getString("group_number");
        // group_number wins when set; extra_id is used only when group_number is missing or empty.
        if (StringUtils.isEmpty(groupNumber)) {
            groupNumber = args.getString("extra_id");
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.read_members, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.read_members_title);
        adapter = new ArrayAdapter<>(getActivity(), R.layout.read_members_item, R.id.name);
        ((ListView) view.findViewById(R.id.list)).setAdapter(adapter);
        MessageService service = MessageService.getInstance(getAppContext());
        service.requestReaders(msgId, groupNumber, true, new WeakRefResponseListener(this));
        service.requestReaders(msgId, groupNumber, false, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != REQUEST_READERS) {
            return;
        }
        GroupResp data = (GroupResp) response.getData();
        if (data == null || data.getCode() != 1) {
            UIAction.handleResponseError(this, getActivity(), response, 0);
            return;
        }
        // A reply with no relations counts as an empty list, so its heading still shows with a
        // count of 0.
        List<GroupRelationInfo> members = data.getRelations() == null ? new ArrayList<GroupRelationInfo>() : data.getRelations();
        if (Boolean.TRUE.equals(response.getRequestInfo().getData())) {
            read = members;
        } else {
            unread = members;
        }
        // Rebuilt from both stored lists on every reply, so the read part always comes first
        // whichever reply arrives first, and a list not yet arrived is null and skipped. For
        // example, 2 readers and 1 non-reader give five rows: the read heading with 2, two names,
        // the unread heading with 1, one name.
        adapter.clear();
        addPart(R.string.read_members_read_fmt, read);
        addPart(R.string.read_members_unread_fmt, unread);
        adapter.notifyDataSetChanged();
    }

    private void addPart(int titleFmt, List<GroupRelationInfo> members) {
        if (members == null) {
            return;
        }
        adapter.add(getString(titleFmt, members.size()));
        for (GroupRelationInfo m : members) {
            adapter.add(StringUtils.nullToEmpty(m.getName()));
        }
    }
}
