/*
 * Works the same way as the class selection page in SelectPublishClassFragment, but its rows are
 * the reply's groups.
 */
package cn.soldalix.architecture.publish_to_vscreen;

import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.utils.FragmentName;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布到大屏的"群组"一页：学校的群组（学校班级回复里的 groups），选法同 SelectPublishClassFragment。
 */
@FragmentName("SelectGroupFragment")
public class SelectGroupFragment extends SelectPublishClassFragment {

    public static SelectGroupFragment newInstance(ArrayList<String> selectedIds, String messageType,
                                                  String groupNumber, boolean singleSelect, boolean asScreen) {
        SelectGroupFragment f = new SelectGroupFragment();
        // The arguments come from the parent's package-level newArgs, because the parent's own
        // builder is private.
        f.setArguments(newArgs(selectedIds, messageType, groupNumber, singleSelect, asScreen));
        return f;
    }

    @Override
    protected List<GroupInfo> getRows(GroupResp resp) {
        // Only the groups list, with none of the parent's fallback between classes and groups.
        return resp.getGroups();
    }
}
