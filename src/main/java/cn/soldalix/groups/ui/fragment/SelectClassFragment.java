package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

/**
 * Picks classes for a patrol result (PatrolItemResultFragment): the class picker SelectClassGroupsFragment
 * (the school's classes), over the group whose row "content_uri" names (its AppType row, ".../gId"), with
 * the classes picked before ("json_string", a GroupInfo list) checked. The pick comes back as a GroupInfo
 * list under "json_string", the key the patrol screen reads (and under "text", as the picker gives it).
 */
@FragmentName("SelectClassFragment")
public class SelectClassFragment extends SelectClassGroupsFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null && !args.containsKey("group_number")) {
            args.putString("group_number", groupNumberOf(args.getString("content_uri")));
            List<GroupInfo> picked = Utility.fromJsonList(args.getString("json_string"), GroupInfo.class);
            if (picked != null && !picked.isEmpty()) {
                ArrayList<Integer> ids = new ArrayList<>();
                for (GroupInfo info : picked) {
                    if (info != null && info.getId() != null) {
                        ids.add(info.getId().intValue());
                    }
                }
                args.putIntegerArrayList("is_selected", ids);
            }
        }
        super.onCreate(savedInstanceState);
    }

    /** The number of the group whose AppType row uri is given (its last part is the group's id). */
    private String groupNumberOf(String contentUri) {
        if (StringUtils.isEmpty(contentUri)) {
            return null;
        }
        String groupId = Uri.parse(contentUri).getLastPathSegment();
        if (StringUtils.isEmpty(groupId)) {
            return null;
        }
        ContentHelper.ContentRecord record = ContentHelper.ContentRecord.load(getActivity(),
                ContentUris2.AppType.CONTENT_URI, groupId, getCurrentUserId());
        return record == null ? null : record.getGroupNumber();
    }

    @Override
    public void returnResult(Intent data) {
        if (data != null && data.hasExtra("text")) {
            data.putExtra("json_string", data.getStringExtra("text"));
        }
        super.returnResult(data);
    }
}
