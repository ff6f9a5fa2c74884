/*
 * Lists the members stored on the phone for one client group and hands the tapped one back.
 * onCreate reads the client id from the arguments. createContentView calls loadContacts
 * synchronously, then builds one name row per contact in the same order. The click handler uses
 * the row position as an index into contacts, so the names list and contacts must stay aligned one
 * to one.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

/**
 * Picks a contact of a CRM client. A client is a group (its id given), and its contacts are the
 * members of that group the user has kept on the phone; a tap gives the contact back as a
 * ClientContact's JSON (id, contactId, name, mobile, avatar) under "text".
 */
@FragmentName("SelectClientContactFragment")
public class SelectClientContactFragment extends BaseResponseFragment {

    private String clientId;
    /**
     * Filled only by loadContacts, in the order the rows are shown; it is cleared first so a view
     * created again does not add the same contacts twice.
     */
    private final List<ContentHelper.GroupMember> contacts = new ArrayList<>();

    public static Intent createIntent(Context context, String clientId) {
        // The key "client_id" here is the same one onCreate reads back from the fragment
        // arguments.
        return NormalActivity.createIntent(context, SelectClientContactFragment.class).putExtra("client_id", clientId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            clientId = args.getString("client_id");
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs the provider queries on the calling thread before the list exists, and reloads on
        // every call to createContentView.
        loadContacts();
        List<String> names = new ArrayList<>();
        for (ContentHelper.GroupMember contact : contacts) {
            // A null name becomes an empty row rather than being skipped, which keeps row
            // positions equal to indexes in contacts.
            names.add(StringUtils.nullToEmpty(contact.getName()));
        }
        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The list has no header rows, so position indexes contacts directly.
                data.putExtra("text", toJson(contacts.get(position)));
                returnResult(data);
            }
        });
        return listView;
    }

    private static String toJson(ContentHelper.GroupMember member) {
        JsonObject json = new JsonObject();
        json.addProperty("id", member.getId());
        try {
            // The stored user id is a string; a numeric one such as "1024" is written as the JSON
            // number 1024.
            json.addProperty("contactId", member.getUserId() == null ? null : Long.valueOf(member.getUserId()));
        } catch (NumberFormatException e) {
            // not a number: left out
        }
        json.addProperty("name", member.getName());
        json.addProperty("mobile", member.getMobile());
        json.addProperty("avatar", member.getAvatar());
        return json.toString();
    }

    private void loadContacts() {
        contacts.clear();
        String userId = getCurrentUserId();
        // With no client id or no current user, contacts stays empty and the list shows no rows.
        if (StringUtils.isEmpty(clientId) || userId == null) {
            return;
        }
        // Looks up the client group by its id, for this user only; the group's number, not its id,
        // is the key that members are stored under.
        ContentHelper.ContentRecord client = ContentHelper.ContentRecord.load(getActivity(),
                ContentUris2.Groups.CONTENT_URI, clientId, userId);
        if (client == null || StringUtils.isEmpty(client.getNumber())) {
            return;
        }
        List<ContentHelper.GroupMember> members = ContentHelper.GroupMember.queryAll(getActivity(), client.getNumber(),
                userId);
        // A null result counts as no contacts.
        if (members != null) {
            contacts.addAll(members);
        }
    }
}
