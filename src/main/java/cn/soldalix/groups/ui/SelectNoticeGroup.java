package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.utils.JsonUtils;

/**
 * Picks the groups (or places) a notice is shown in (ui.fragment.SelectNoticeGroupFragment, named,
 * not linked): the group, the groups picked before (as JSON under "selected_groups"; none with
 * "all" picked), whether "all" is picked; the setters add the title, the tip for an empty pick,
 * place mode, the "select all" row and the message type. The pick comes back as a GroupResp JSON
 * (its groups) under "text".
 */
public class SelectNoticeGroup extends MGBaseFragmentActivity {

    private static final String NOTICE_GROUP_FRAGMENT = "cn.soldalix.groups.ui.fragment.SelectNoticeGroupFragment";

    public static Intent createIntent(Context context, String groupId, String groupName, String groupNumber,
                                      ArrayList<GroupInfo> selected, boolean selectAll) {
        Intent intent = new Intent(context, SelectNoticeGroup.class)
                .putExtra("group_id", groupId)
                .putExtra("group_name", groupName)
                .putExtra("group_number", groupNumber)
                .putExtra("select_all", selectAll);
        if (selected != null) {
            intent.putExtra("selected_groups", JsonUtils.getGson().toJson(selected));
        }
        return intent;
    }

    public static void setTitle(Intent intent, String title) {
        intent.putExtra("title", title);
    }

    public static void setEmptyTip(Intent intent, String tip) {
        intent.putExtra("empty_tip", tip);
    }

    public static void setPlaceMode(Intent intent, boolean placeMode) {
        intent.putExtra("place_mode", placeMode);
    }

    public static void setShowSelectAll(Intent intent, boolean show) {
        intent.putExtra("show_select_all", show);
    }

    public static void setMessageType(Intent intent, String messageType) {
        intent.putExtra("message_type", messageType);
    }

    @Override
    protected Fragment createFragment() {
        try {
            return MGBaseFragmentActivity.newFragment(Class.forName(NOTICE_GROUP_FRAGMENT).asSubclass(Fragment.class),
                    getIntent());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No fragment " + NOTICE_GROUP_FRAGMENT, e);
        }
    }
}
