/*
 * Shows a sent monthly plan on top of its parent's summary screen, and adds an edit button and a
 * footer list of the plan's related projects. setupView turns the title into a year-month heading.
 * requestDetail and loadProjects issue the requests, and dispatchResponse and dispatchError route
 * the answers. Detail data is stored in summaryData and shown, and a project list with code 1
 * becomes clickable footer rows. The edit button opens CrmPlanDetailFragment with the message id,
 * the sender and the plan JSON, and a footer row opens that project's own message.
 */
package cn.soldalix.architecture.crm.plan;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupRequestSender;
import cn.soldalix.groups.logic.transport.data.ApprovalScheme;
import cn.soldalix.groups.logic.transport.data.CrmPlanDetailData;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.SummaryFragment;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 工作计划详情
 */
@FragmentName("ProjectPlanDetailFragment")
public class ProjectPlanDetailFragment extends SummaryFragment {

    /** 计划文本 */
    private String planJson;
    /**
     * Sender of the plan; together with canEdit it decides whether the edit button appears.
     */
    private String fromUserId;


    @Override
    protected void setupView(View view) {
        // title arrives as a date-time string and is replaced by its year-month form before it
        // goes into the heading format.
        Date date = DateUtils.parseDateTime(this.title);
        this.title = DateUtils.formatYearMonth(getActivity(), date);

        TextView titleText = (TextView) view.findViewById(R.id.title_text);
        titleText.setText(getString(R.string.crm_plan_detail_fmt, this.title));

        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);

        // Passes the sender to the parent before the button check below.
        setFromUserId(this.fromUserId);

        // Only the sender or a user with canEdit gets the edit button. fromUserId must have been
        // set from the arguments, since equals is called on it.
        if (this.fromUserId.equals(getCurrentUserId()) || this.canEdit) {
            UIAction.setRightTextButton(view, R.string.group_time_table_edit, this);
        }
    }

    @Override
    protected void dispatchResponse(Response response) {
        // Answers can still arrive after the fragment is detached; they are dropped then.
        if (!isAdded()) {
            return;
        }
        Request request = response.getRequestInfo();
        int requestId = request.getRequestId();
        switch (requestId) {
            // Plan detail answer: only a non-null result with code 1 is stored and shown, and
            // anything else falls through to the error toast below.
            case 10501:
                CrmPlanDetailData detailData = (CrmPlanDetailData) response.getData();
                if (detailData != null && detailData.getCode() == 1) {
                    this.summaryData = detailData;
                    showDetail(detailData.getDetail());
                    return;
                }
                break;
            // Answer to a message update: success closes this screen, and failure shows the error
            // once the loading dialog is dismissed.
            case 1027:
                dismissLoadingDialog();
                MessageListResp messageListResp = (MessageListResp) response.getData();
                if (messageListResp != null && messageListResp.getCode() == 1) {
                    closeSelf();
                    return;
                }
                break;
            default:
                super.dispatchResponse(response);
                return;
        }

        UIAction.showResponseError(this, getActivity(), response, 0);
    }

    @Override
    protected void dispatchError(Response response) {
        // A response carrying a project list with code 1 is rendered into the footer; any other
        // data shows the standard error. An empty list returns without touching the footer.
        ApprovalScheme data = (ApprovalScheme) response.getData();
        if (data != null && data.getCode() == 1) {
            List<ApprovalScheme.ProjectInfo> projectList = data.getProjects();
            if (Utility.isEmpty((Collection<?>) projectList)) {
                return;
            }
            TextView moreView = (TextView) this.footerView.findViewById(R.id.tv_more_message);
            moreView.setVisibility(View.VISIBLE);
            moreView.setText(R.string.crm_contract_relative_opportunity);

            // Old rows are removed first, so a repeated answer replaces the rows instead of adding
            // to them.
            this.footerContainer.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (ApprovalScheme.ProjectInfo elem : projectList) {
                View item = inflater.inflate(R.layout.pref_item_a, this.footerContainer, false);
                item.setOnClickListener(this);
                // All rows share custom_id so that onClick recognises them, and the tag holds the
                // project that a tap opens.
                item.setId(R.id.custom_id);
                TextView key = (TextView) item.findViewById(R.id.key);
                key.setText(StringUtils.nullToEmpty(elem.getName()));

                TextView value = (TextView) item.findViewById(R.id.value);
                value.setText(StringUtils.nullToEmpty(elem.description));
                item.setTag(elem);
                this.footerContainer.addView(item);
            }

            // With the detail already shown, the footer is attached to the sheet directly;
            // otherwise updateFooter decides from footerRequested.
            if (this.summaryData.getDetail() != null) {
                this.spreadSheet.setFooterView(this.footerView);
            } else {
                updateFooter(this.footerRequested);
            }
            return;
        }
        UIAction.showResponseError(this, getActivity(), response, 0);
    }

    @Override
    protected void hideAgentInput(int viewId) {
       this.appManagerItem.setVisibility(View.GONE);
    }

    @Override
    protected int getTitleResId() {
        return R.string.crm_contract_relative_opportunity;
    }

    @Override
    public void loadProjects(String userId, String senderUserId) {
        ensureHandler();
        // The project list is looked up by this plan's message id alone.
        HashMap<String, String> data = new HashMap<>(1);
        data.put("msgId", this.msgId);
        new GroupRequestSender(getActivity().getApplicationContext())
                .postRequest(getCurrentUserId(), data, "project_list", true, true, new WeakRefResponseListener(this));
    }

    @Override
    protected void requestDetail() {
        // Detail is requested for msgId in this group with fixed type and action keys; its answer
        // is handled in dispatchResponse.
        getDataManager().loadDetail(this.groupNumber, "1046", "planDetail", getCurrentUserId(), this.msgId, new WeakRefResponseListener(this));

    }

    @Override
    public void onClick(View view) {
        Intent intent;
        int id = view.getId();
        if (id == R.id.title_right_btn) {
            // The editor gets the plan JSON, the sender and the message id, so it can prefill the
            // form and update this same message.
            intent = NormalActivity.newEditIntent(getActivity(), this.groupNumber, this.groupId, "1093", this.gradeName, this.fromUserId, this.msgId, this.planJson, CrmPlanDetailFragment.class);
        } else if (id == R.id.custom_id) {
            // A row without a project tag does nothing.
            ApprovalScheme.ProjectInfo project = (ApprovalScheme.ProjectInfo) view.getTag();
            if (project == null) {
                return;
            }
            // Opens the project's own message by its msgId, with the check extra added to that
            // intent.
            intent = NormalActivity.newDetailIntent(getActivity(), this.gradeName, this.groupNumber, String.valueOf(project.msgId), getCurrentUserId(), this.groupType);
            intent.putExtra("check", true);
        } else {
            super.onClick(view);
            return;
        }
        startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        this.msgId = arguments.getString("msg_id");
        this.planJson = arguments.getString("text");
        arguments.getString("sub_title");
        this.fromUserId = arguments.getString("messaeg_from_user_id");
        this.gradeName = arguments.getString("group_name");
        // Fixed message type, the same value passed to the editor in onClick.
        this.messageType = "1093";
    }
}
