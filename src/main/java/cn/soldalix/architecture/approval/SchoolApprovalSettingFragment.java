/*
 * Reuses the group approval settings page whole and changes only its title; the parent's onCreate
 * fills the school's id and name.
 */
package cn.soldalix.architecture.approval;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * 审批设置（学校）：学校群组（群组类型 5）的审批类型和各自的默认审批人，与群组的审批设置相同；
 * 汇总页只传 group_type、group_number，学校的 id 和名称取自本地的群组记录。
 */
@FragmentName("SchoolApprovalSettingFragment")
public class SchoolApprovalSettingFragment extends GroupApprovalSettingFragment {

    @Override
    protected int getTitleRes() {
        return R.string.school_approval_setting_title;
    }
}
