/*
 * Lists the client groups stored on the phone under one CRM group and hands the tapped one back.
 * onCreate reads the CRM group's number from the arguments. loadClients finds that group's record
 * by number to get its group id, then queries the groups provider for rows whose parent id (pId)
 * is that id for the current user, building one ClientInfo per row. The rows are built in the same
 * order as clients, so a tap position indexes clients directly.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.CrmClientInfoResp;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;

/**
 * Picks a client of a CRM group. Clients are groups under the CRM group; those the user has kept
 * on the phone are listed, and a tap gives the client back as a ClientInfo's JSON (id, groupId,
 * name, clientGroupNumber) under "text", and as the client group's "group_id", "group_number" and
 * "group_name".
 */
@FragmentName("SelectCrmClientFragment")
public class SelectCrmClientFragment extends BaseResponseFragment {

    private String groupNumber;
    /**
     * Filled only by loadClients, and cleared first, in row order.
     */
    private final List<CrmClientInfoResp.ClientInfo> clients = new ArrayList<>();

    /** The clients of the CRM group numbered groupNumber. */
    public static Intent createIntent(Context context, String groupNumber, String groupName) {
        return NormalActivity.createIntent(context, SelectCrmClientFragment.class)
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupNumber = args.getString("group_number");
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Loads on the calling thread before the list is built.
        loadClients();
        List<String> names = new ArrayList<>();
        for (CrmClientInfoResp.ClientInfo client : clients) {
            // A null name becomes an empty row so positions still match clients.
            names.add(StringUtils.nullToEmpty(client.getName()));
        }
        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CrmClientInfoResp.ClientInfo client = clients.get(position);
                Intent data = new Intent();
                // Gson writes every field set in loadClients, so the JSON carries id, groupId,
                // clientId, name, clientName and clientGroupNumber.
                data.putExtra("text", JsonUtils.getGson().toJson(client));
                // The group extras let the caller use the client's group without parsing "text".
                data.putExtra("group_id", client.getGroupId());
                data.putExtra("group_number", client.getClientGroupNumber());
                // The group name returned is the client's own name, the one shown in its row.
                data.putExtra("group_name", client.getName());
                returnResult(data);
            }
        });
        return listView;
    }

    private void loadClients() {
        clients.clear();
        String userId = getCurrentUserId();
        if (StringUtils.isEmpty(groupNumber) || userId == null) {
            return;
        }
        // Looks the CRM group up by its number, for this user only.
        ContentHelper.ContentRecord crm = ContentHelper.ContentRecord.query(getActivity(),
                ContentUris2.Groups.CONTENT_URI, groupNumber, userId);
        // Child groups point to their parent by group id, so without one there is nothing to
        // query.
        if (crm == null || StringUtils.isEmpty(crm.getGroupId())) {
            return;
        }
        // The projection fixes the column indexes read below: 0 is gId, 1 is number, 2 is name.
        Cursor cursor = getActivity().getContentResolver().query(ContentUris2.Groups.CONTENT_URI,
                new String[]{"gId", "number", "name"}, "pId=? AND userId=?", new String[]{crm.getGroupId(), userId},
                null);
        if (cursor == null) {
            return;
        }
        // The finally block closes the cursor even if building a client throws.
        try {
            while (cursor.moveToNext()) {
                CrmClientInfoResp.ClientInfo client = new CrmClientInfoResp.ClientInfo();
                String gId = cursor.getString(0);
                client.setGroupId(gId);
                try {
                    // A numeric group id such as "57" becomes the Long 57; a null gId gives a null
                    // id.
                    client.setId(gId == null ? null : Long.valueOf(gId));
                } catch (NumberFormatException e) {
                    // A non-numeric gId still keeps its string in groupId and clientId; only the
                    // numeric id is null.
                    client.setId(null);
                }
                client.setName(cursor.getString(2));
                // clientId and clientName repeat the group id and name, so both pairs of fields
                // carry the same values.
                client.setClientId(gId);
                client.setClientName(cursor.getString(2));
                client.setClientGroupNumber(cursor.getString(1));
                clients.add(client);
            }
        } finally {
            cursor.close();
        }
    }
}
