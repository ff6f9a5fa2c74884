/*
 * Edits a plan that was already sent. It reuses the publish form of its parent and fills it from
 * the plan JSON passed in the arguments. The result goes out as an update of the existing message
 * instead of a new one. onCreate keeps the message id, the JSON and the sender id.
 * onActivityCreated parses the JSON after the parent has built the form, and closes the screen
 * when the JSON is empty or cannot be parsed.
 */
package cn.soldalix.architecture.crm.plan;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.transport.data.ApprovalScheme;
import cn.soldalix.groups.logic.transport.data.CrmPlan;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.TimeInfo;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 详情
 */
@FragmentName("CrmPlanDetailFragment")
public class CrmPlanDetailFragment extends PublishProjectPlanFragment {

    /** 计划文本 */
    private String planJson;
    /**
     * Sender of the plan message; group rights are looked up for this user as well as for the
     * current one.
     */
    private String fromUserId;

    /**
     * Null becomes an empty string, so an absent value leaves the input blank, and the parent's
     * empty checks treat a blank input as unset.
     */
    private String formatNumber(Number obj) {
        return obj == null ? "" : String.valueOf(obj);
    }

    private void showPlan(CrmPlan.CrmPlanInfo crmPlanInfo) {
        if (crmPlanInfo == null) {
            return;
        }
        // Only the first seven characters, the year-month part, are shown and parsed. Setting
        // timeInfo here lets the parent's month check in submitPlan pass without picking the month
        // again.
        this.monthText.setText(crmPlanInfo.month == null ? "" : crmPlanInfo.month.substring(0, 7));
        if (crmPlanInfo.month != null) {
            this.timeInfo = new TimeInfo();
            this.timeInfo.setDate(DateUtils.parseYearMonth(getActivity(), crmPlanInfo.month.substring(0, 7)));
        }
        // Stored entries carry projectId and projectName. Copying them into id and name gives the
        // form that showProjects and the project picker read, which is the reverse of the
        // conversion in the parent's submitPlan.
        this.projects = crmPlanInfo.projects;
        for (ApprovalScheme.ProjectInfo projectInfo : this.projects) {
            projectInfo.setId(projectInfo.projectId);
            projectInfo.setName(projectInfo.projectName);
        }

        // showProjects writes summed sign counts and goal amounts into two of the inputs; the
        // saved values are set after it, so they win over those sums.
        showProjects();
        this.projectInput.setText(formatNumber(crmPlanInfo.signProjectCount));
        this.goalInput.setText(formatNumber(crmPlanInfo.goalAmount));
        this.backPayInput.setText(formatNumber(crmPlanInfo.backpayAmount));
        this.addClientInput.setText(formatNumber(crmPlanInfo.addClientCount));
        this.addAgentInput.setText(formatNumber(crmPlanInfo.addAgentCount));
        this.visitClientInput.setText(formatNumber(crmPlanInfo.visitClientCount));
        this.visitAgentInput.setText(formatNumber(crmPlanInfo.visitAgentCount));
        this.deployInput.setText(formatNumber(crmPlanInfo.deployCount));
    }

    @Override
    protected void setTitle() {
        UIAction.setTitle(this, R.string.crm_modify_plan);
    }

    /**
     * Calls updateMessage on the group's message URI, so the parent's submitPlan, which already
     * copies msgId into the message id, changes the existing message.
     */
    @Override
    protected void sendMessage(Message message) {
        MessageService.getInstance(getActivity().getApplicationContext()).updateMessage(message, getCurrentUserId(), 1, new WeakRefResponseListener(this), MessageService.getMessageUri(this.groupNumber));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The parent already ran this for the current user. Running it again for the sender also
        // opens the recipient row when the sender is an admin of the group.
        loadGroupInfo(this.fromUserId);

        // There is nothing to edit without the plan text, so the screen closes.
        if (StringUtils.isEmpty(this.planJson)) {
            closeSelf();
            return;
        }
        CrmPlan.CrmPlanInfo crmPlanInfo = JsonUtils.getGson().fromJson(this.planJson, CrmPlan.CrmPlanInfo.class);

        if (crmPlanInfo == null) {
            closeSelf();
            return;
        }
        showPlan(crmPlanInfo);
    }

    /**
     * Runs after the parent's onCreate, which reads the group id, number, name and message type
     * from the same arguments.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        this.msgId = arguments.getString("msg_id");
        this.planJson = arguments.getString("text");
        this.fromUserId = arguments.getString("messaeg_from_user_id");
    }
}
