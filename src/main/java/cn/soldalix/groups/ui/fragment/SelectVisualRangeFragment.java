/*
 * Shows four choices in a list whose positions line up with TYPES. The first two end the screen at
 * once. The last two store the type in pendingType and open GroupMembers for a result, and
 * onActivityResult turns the returned member JSON into the range's GroupRelationList. finishWith
 * saves the range in UserPreferences under the user, group number and message type, then returns
 * it.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationList;
import cn.soldalix.groups.logic.transport.data.VisualRange;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;

/**
 * Picks who may see a message of a type in a group: everyone (visual_public), only the sender
 * (visual_private), only some members (private_part_publish) or everyone but some members
 * (private_part_unpublish); the members come from the group's member picker. The pick is kept as
 * the user's choice for the group and type, and comes back as a VisualRange's JSON under "text".
 */
@FragmentName("SelectVisualRangeFragment")
public class SelectVisualRangeFragment extends BaseResponseFragment {

    /**
     * Must stay in the same order as the labels in createContentView, because one position indexes
     * both arrays.
     */
    private static final String[] TYPES = {"visual_public", "visual_private", "private_part_publish",
            "private_part_unpublish"};

    private String groupId;
    private String groupNumber;
    private String groupName;
    private String messageType;
    /** The partial type waiting for its members. */
    private String pendingType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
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
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        // The label order matches TYPES: public, private, only some, all but some.
        final String[] labels = {getString(R.string.message_visual_public), getString(R.string.message_visual_private_tip),
                getString(R.string.message_visual_part_publish), getString(R.string.message_visual_part_unpublish)};
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, labels));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String type = TYPES[position];
                // Positions 0 and 1 need no members; the range carries the tapped label as its
                // text.
                if (position < 2) {
                    VisualRange range = new VisualRange();
                    range.setType(type);
                    range.setText(labels[position]);
                    finishWith(range);
                    return;
                }
                // Must be set before the picker opens, because onActivityResult reads it to learn
                // which partial type the members belong to.
                pendingType = type;
                // Request code 1 is the code onActivityResult checks for.
                startActivityForResult(GroupMembers.createIntent(getActivity(), groupId, groupNumber, groupName,
                        true, null, null), 1);
            }
        });
        return listView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Anything else, including a result that arrives with no pendingType, goes to the base
        // class.
        if (requestCode != 1 || resultCode != Activity.RESULT_OK || data == null || pendingType == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        String json = data.getStringExtra("text");
        List<GroupRelationInfo> members = null;
        if (StringUtils.isNotEmpty(json)) {
            try {
                // The picker returns the chosen members as a JSON array of GroupRelationInfo under
                // "text".
                members = JsonUtils.getGson().fromJson(json, new TypeToken<ArrayList<GroupRelationInfo>>() {
                }.getType());
            } catch (RuntimeException e) {
                // JSON that cannot be parsed is treated the same as no members.
                members = null;
            }
        }
        // An empty or failed pick leaves this screen open with pendingType still set, so the user
        // can choose again.
        if (members == null || members.isEmpty()) {
            return;
        }
        GroupRelationList list = new GroupRelationList();
        list.setGroupRelations(members);
        VisualRange range = new VisualRange();
        range.setType(pendingType);
        range.setRange(list);
        finishWith(range);
    }

    private void finishWith(VisualRange range) {
        // Without a group number, the choice is returned but not saved.
        if (StringUtils.isNotEmpty(groupNumber)) {
            UserPreferences.setVisualRange(getActivity(), getCurrentUserId(), groupNumber, messageType, range);
        }
        Intent data = new Intent();
        data.putExtra("text", range.toJson());
        returnResult(data);
    }
}
