package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.GroupMembers;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the approvers (audit persons) of a form among the group's managers: several may be
 * picked, the current ones start checked, the user is not offered. The pick comes back as
 * GroupMembers returns it: a JSON list of GroupRelationInfo under "text".
 */
public class AuditPersonPicker {

    public static Intent createIntent(Context context, String groupNumber, String groupName, String groupId,
                                      List<GroupRelationInfo> current) {
        ArrayList<String> selected = null;
        if (current != null) {
            selected = new ArrayList<>();
            for (GroupRelationInfo info : current) {
                if (info != null && info.getUserId() != null) {
                    selected.add(info.getUserId());
                }
            }
        }
        Intent intent = GroupMembers.createIntent(context, groupId, groupNumber, groupName, true, selected, null);
        GroupMembers.setSelectType(intent, 1);
        GroupMembers.setShowSelf(intent, false);
        return intent;
    }

    public static Intent newIntent(Context context, String groupNumber, String groupName, String groupId,
                                   List<GroupRelationInfo> current) {
        return createIntent(context, groupNumber, groupName, groupId, current);
    }
}
