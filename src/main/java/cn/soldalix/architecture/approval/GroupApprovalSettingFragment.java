/*
 * Turns the approval type list into a settings page. Tapping a type opens the default handler
 * picker for it instead of returning a result, and an OK result from that picker reloads the
 * types. onCreate completes the group id and name the picker needs, falling back to the local
 * group record when the caller passed only the group number.
 */
package cn.soldalix.architecture.approval;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.ApprovalResp;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

/**
 * 审批设置（群组）：群组（"group_number"）的审批类型（请求 9740）一行一种；点一种去设置它的默认审批人
 * （SelectDefaultHandlerFragment，不带 select_default：选好后由它保存，请求 1311），保存后重新取一次。
 * 打开它的是汇总页的"应用设置"（NormalActivity.newApprovalSettingIntent，另带 group_id、group_name）。
 */
@FragmentName("GroupApprovalSettingFragment")
public class GroupApprovalSettingFragment extends ApprovalTypeFragment {

    /**
     * Marks the picker's result in onActivityResult; any other request code goes to the base
     * class.
     */
    private static final int REQUEST_DEFAULT_HANDLERS = 0x5201;

    protected String groupId;
    protected String groupName;
    protected String groupType;

    @Override
    protected int getTitleRes() {
        return R.string.approval_setting_title;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs first so that the parent's onCreate has already read groupNumber, which the lookup
        // below depends on.
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        groupType = args.getString("group_type");
        groupId = args.getString("group_id");
        groupName = args.getString("group_name");
        // The school's screen gets only the number: id and name come from the local group record.
        if ((StringUtils.isEmpty(groupId) || StringUtils.isEmpty(groupName)) && StringUtils.isNotEmpty(groupNumber)) {
            ContentHelper.ContentRecord record = ContentHelper.ContentRecord.query(getActivity(), groupNumber);
            if (record != null) {
                // Values passed by the caller win, and the record fills only the ones left empty;
                // with no record they may stay empty.
                if (StringUtils.isEmpty(groupId)) {
                    groupId = record.getGroupId();
                }
                if (StringUtils.isEmpty(groupName)) {
                    groupName = record.getName();
                }
            }
        }
    }

    @Override
    protected void onTypeClick(ApprovalResp.ApprovalPerson type) {
        ParameterEntity parameter = ParameterEntity.builder()
                .groupId(groupId)
                .groupName(groupName)
                .groupNumber(groupNumber)
                .build();
        Intent intent = AbsSelectApprovalPerFragment.createIntent(getActivity(), parameter, type.toJson(),
                SelectDefaultHandlerFragment.class);
        // The type's name travels separately under "data", alongside the type JSON.
        intent.putExtra("data", type.getName());
        startActivityForResult(intent, REQUEST_DEFAULT_HANDLERS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_DEFAULT_HANDLERS) {
            // Only an OK result reloads, and a cancelled picker leaves the list as it was; this
            // request code never reaches the base class.
            if (resultCode == Activity.RESULT_OK) {
                loadTypes();
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
