package cn.soldalix.architecture.approval;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.adapter.RVSectionAndContentAdapter;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Picks the approvers ("select_default" 2, level by level) or the executors (1) of a leave, as
 * AbsSelectApprovalPerFragment does; the chosen members go back as JSON under "text".
 */
@FragmentName("ApprovalSelectFragment")
public class ApprovalSelectFragment extends AbsSelectApprovalPerFragment {

    @Override
    protected void setupAdapter(RVSectionAndContentAdapter<GroupRelationInfo> adapter) {
        adapter.addItemTypeLayout(3, R.layout.group_member_header_item);
    }
}
