/*
 * Wraps the group member picker so that it takes and returns the patrol screen's map format.
 * onCreate rewrites the arguments before super.onCreate runs: it turns on multi-select and
 * flattens the map in "json_string" into a list of preselected user ids. returnResult turns the
 * picker's flat "text" list back into a map keyed by user type, puts it under "json_string", and
 * then lets the parent return the result.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

/**
 * Picks members of a group for a patrol result (PatrolItemResultFragment): the group's member picker
 * (SelectGroupMembersFragment, several at once) over "group_number", with the members picked before checked.
 * Those come and go under "json_string" as the patrol screen keeps them: a map of a kind (the member's
 * user type) to its members.
 */
@FragmentName("SelectMemberFragment")
public class SelectMemberFragment extends SelectGroupMembersFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The check on "multi_select" makes the rewrite happen once: fragment arguments are kept
        // when the fragment is recreated, and the key is then already set. If a caller sets
        // "multi_select" itself, no preselected ids are added either.
        if (args != null && !args.containsKey("multi_select")) {
            args.putBoolean("multi_select", true);
            ArrayList<String> userIds = new ArrayList<>();
            // null when "json_string" is missing, empty or does not parse.
            Map<Integer, ArrayList<GroupRelationInfo>> picked = parse(args.getString("json_string"));
            if (picked != null) {
                for (ArrayList<GroupRelationInfo> members : picked.values()) {
                    if (members == null) {
                        continue;
                    }
                    for (GroupRelationInfo member : members) {
                        // A user listed under more than one kind is added once, and members with
                        // no user id are skipped.
                        if (member != null && member.getUserId() != null && !userIds.contains(member.getUserId())) {
                            userIds.add(member.getUserId());
                        }
                    }
                }
            }
            // This can be an empty list when nothing was picked before.
            args.putStringArrayList("selected_ids_in", userIds);
        }
        // Runs only after the arguments are rewritten.
        super.onCreate(savedInstanceState);
    }

    private static Map<Integer, ArrayList<GroupRelationInfo>> parse(String json) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Gson reads the JSON object's string keys as integers, for example {"1":[...]} gives
            // key 1.
            return JsonUtils.getGson().fromJson(json, new TypeToken<Map<Integer, ArrayList<GroupRelationInfo>>>() {
            }.getType());
        } catch (Exception e) {
            // Any parse failure is treated the same as having no earlier picks.
            return null;
        }
    }

    /** The picker's list ("text") goes back as the patrol screen's map, under "json_string". */
    @Override
    public void returnResult(Intent data) {
        // Results without "text" go to the parent unchanged.
        if (data != null && data.hasExtra("text")) {
            HashMap<Integer, ArrayList<GroupRelationInfo>> byType = new HashMap<>();
            List<GroupRelationInfo> members = Utility.fromJsonList(data.getStringExtra("text"), GroupRelationInfo.class);
            if (members != null) {
                for (GroupRelationInfo member : members) {
                    Integer type = 0;
                    try {
                        // A user type that does not parse as an integer is grouped under key 0.
                        type = Integer.valueOf(member.getUserType());
                    } catch (NumberFormatException e) {
                        type = 0;
                    }
                    // For example, members of types "1", "1" and "3" give {1:[a, b], 3:[c]}, each
                    // list in pick order.
                    ArrayList<GroupRelationInfo> list = byType.get(type);
                    if (list == null) {
                        list = new ArrayList<>();
                        byType.put(type, list);
                    }
                    list.add(member);
                }
            }
            // With a null or empty list, the value written is the empty map "{}".
            data.putExtra("json_string", JsonUtils.getGson().toJson(byType));
        }
        super.returnResult(data);
    }
}
