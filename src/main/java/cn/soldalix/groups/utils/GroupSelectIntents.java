package cn.soldalix.groups.utils;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collection;

import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.GroupMembers;

/**
 * The member picker of a group (GroupMembers as a picker) as the publish screens open it: single
 * or multiple pick, with or without "select all", the kind of members listed (selectType), the
 * members already chosen (start checked) and those left out. The picked member(s) come back as
 * JSON under "text".
 */
public final class GroupSelectIntents {

    private GroupSelectIntents() {
    }

    public static Intent createIntent(Context context, String groupId, String groupNumber, String groupName,
            boolean multiSelect, boolean showSelectAll, int selectType, Collection<?> selected,
            Collection<?> filtered) {
        Intent intent = GroupMembers.createIntent(context, groupId, groupNumber, groupName, multiSelect,
                toUserIds(selected), toUserIds(filtered));
        GroupMembers.setShowSelectAll(intent, showSelectAll);
        GroupMembers.setSelectType(intent, selectType);
        return intent;
    }

    public static Intent createSelectIntent(Context context, String groupId, String groupNumber, String groupName,
            boolean multiSelect, boolean showSelectAll, int selectType, Collection<?> selected,
            Collection<?> filtered) {
        return createIntent(context, groupId, groupNumber, groupName, multiSelect, showSelectAll, selectType,
                selected, filtered);
    }

    /** Members (GroupRelationInfo) by their user ids; other items (ids) as they are. */
    private static ArrayList<Object> toUserIds(Collection<?> items) {
        if (items == null) {
            return null;
        }
        ArrayList<Object> ids = new ArrayList<Object>();
        for (Object item : items) {
            if (item instanceof GroupRelationInfo) {
                String userId = ((GroupRelationInfo) item).getUserId();
                if (userId != null) {
                    ids.add(userId);
                }
            } else if (item != null) {
                ids.add(item);
            }
        }
        return ids;
    }
}
