/*
 * Records one approval decision on a message. onViewCreated adds one radio button for each result
 * that addApprovalActions supplies, and each button carries its Category as its tag. The right
 * title button submits the checked result's value together with the trimmed remark, and only a
 * reply with code 1 returns a result to the caller. When the screen is exactly this class,
 * onActivityCreated also fetches the approval flow, and its approvers are shown as one row in
 * itemContainer. dispatchResponse routes replies by request id: 9735 to the approver row, 7426 to
 * submit handling, and all others to the base class.
 */
package cn.soldalix.architecture.approval;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ApprovalRequester;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.transport.data.ApprovalFlowData;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 审批一条消息：选审批结果（{@link #addApprovalActions} 给出的几种，默认同意 "4"、不同意 "5"），
 * 写审批意见，提交（MessageService.submitRequest，请求 7426）后关闭。意见下面是审批人，按级别，各带审批结果和意见
 * （审批流转，请求 9735）。子类可用 {@link #addItemView} 在意见下面加行（如公文审批的审批人、流转，它自己取、自己显示）。
 */
@FragmentName("ApprovalCommendFragment")
public class ApprovalCommendFragment extends BaseFragment {

    protected String mGroupId;
    protected String mMsgId;
    protected String mMessageType;
    protected String mGroupName;
    /**
     * Sent twice in submitRequest and also used to build the message URI passed with it.
     */
    protected String mGroupNumer;
    protected ArrayList<String> mUserIds;

    private RadioGroup actionGroup;
    private EditText remarkEdit;
    private ViewGroup itemContainer;
    /**
     * Cleared and refilled in every onViewCreated, so a recreated view does not get duplicate
     * buttons.
     */
    private final List<CategoryResp.Category> actions = new ArrayList<CategoryResp.Category>();

    /**
     * @param fragment 打开的页面：本页，或它的子类（如公文审批 DocumentApprovalFragment）
     */
    public static Intent createIntent(Context context, String groupId, String msgId, String type, String groupName,
                                      String groupNumber, ArrayList<String> userIds, Class<?> fragment) {
        // A null class, or one that is neither this class nor a subclass of it, falls back to
        // ApprovalCommendFragment; passing String.class, for example, opens this screen.
        Class<? extends Fragment> screen = fragment != null && ApprovalCommendFragment.class.isAssignableFrom(fragment)
                ? fragment.asSubclass(Fragment.class) : ApprovalCommendFragment.class;
        return NormalActivity.createIntent(context, screen)
                .putExtra("group_id", groupId)
                .putExtra("msg_id", msgId)
                .putExtra("message_type", type)
                .putExtra("group_name", groupName)
                .putExtra("group_number", groupNumber)
                .putStringArrayListExtra("user_ids", userIds);
    }

    @Override
    protected int popBackStackSelf() {
        return R.layout.approval_commend;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments an empty Bundle is used, so every field below stays null.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        mGroupId = args.getString("group_id");
        mMsgId = args.getString("msg_id");
        mMessageType = args.getString("message_type");
        mGroupName = args.getString("group_name");
        mGroupNumer = args.getString("group_number");
        mUserIds = args.getStringArrayList("user_ids");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.publish_approval_title);
        UIAction.setRightTextButton(view, R.string.submit, this);
        actionGroup = (RadioGroup) view.findViewById(R.id.approval_actions);
        remarkEdit = (EditText) view.findViewById(R.id.approval_remark);
        itemContainer = (ViewGroup) view.findViewById(R.id.approval_items);

        actions.clear();
        addApprovalActions(actions);
        for (int i = 0; i < actions.size(); i++) {
            RadioButton button = new RadioButton(getActivity());
            // A generated id lets onRightButtonClick find the checked button again through
            // getCheckedRadioButtonId.
            button.setId(View.generateViewId());
            button.setText(StringUtils.emptyIfNull(actions.get(i).getName()));
            button.setTag(actions.get(i));
            // Width 0 with weight 1 makes the buttons share the group's width equally when the
            // group is laid out horizontally.
            actionGroup.addView(button, new RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Subclasses skip the flow request here, so no approver row is added for them by this
        // method.
        if (getClass() == ApprovalCommendFragment.class) {
            ensureHandler();
            new ApprovalRequester(getActivity().getApplicationContext()).getFlowInfo(mMsgId, new WeakRefResponseListener(this));
        }
    }

    /** 审批人一行：按级别，如 "王老师 已同意：可以 > 张校长 待审批" */
    private void showApprovers(List<GroupRelationInfo> approvers) {
        // Sorts the reply's list in place by approveOrder, from lowest to highest, so level 1
        // comes first.
        Collections.sort(approvers, (lhs, rhs) -> lhs.approveOrder.compareTo(rhs.approveOrder));
        StringBuilder sb = new StringBuilder();
        for (GroupRelationInfo approver : approvers) {
            String status = approver.getApproveStatus();
            // A separator " > " goes before every approver after the first. Status "4" shows the
            // agreed text, "5" the refused text, and any other value, including null, the pending
            // text.
            sb.append(sb.length() > 0 ? " > " : "").append(StringUtils.nullToEmpty(approver.getName())).append(' ')
                    .append(getString("4".equals(status) ? R.string.holder_approval_agreed
                            : "5".equals(status) ? R.string.holder_approval_refused : R.string.holder_approval_pending));
            // The remark follows a full-width colon, and only when it is not empty.
            if (!StringUtils.isEmpty(approver.remark)) {
                sb.append('：').append(approver.remark);
            }
        }
        // The row is appended to itemContainer after any rows that were added earlier.
        View row = addItemView(R.layout.pref_item);
        ((TextView) row.findViewById(R.id.key)).setText(R.string.publish_approval_person);
        ((TextView) row.findViewById(R.id.value)).setText(sb);
        // No click handler is set on this row, so its arrow is hidden.
        row.findViewById(R.id.arrow).setVisibility(View.GONE);
    }

    /** 可选的审批结果；子类可以改 */
    protected void addApprovalActions(List<CategoryResp.Category> data) {
        // The order of these adds is the order of the radio buttons; "4" and "5" are the values
        // submitted.
        data.add(createCategory(R.string.approval_agree, "4"));
        data.add(createCategory(R.string.approval_disagree, "5"));
    }

    /** 一个审批结果：名称 nameRes，值 value（提交时作为 type） */
    protected CategoryResp.Category createCategory(int nameRes, String value) {
        CategoryResp.Category category = new CategoryResp.Category();
        category.setName(getString(nameRes));
        category.setValue(value);
        return category;
    }

    /** 在审批意见下面加一行，返回它 */
    protected View addItemView(@LayoutRes int layoutRes) {
        // itemContainer is set in onViewCreated, so this works only after the view exists. The
        // view is inflated without attaching and then added at the end.
        View item = LayoutInflater.from(getActivity()).inflate(layoutRes, itemContainer, false);
        itemContainer.addView(item);
        return item;
    }

    @Override
    protected void onRightButtonClick(View v, int id) {
        // With nothing checked, the id is -1 and findViewById returns null, so a hint is shown
        // through setTitle and nothing is sent.
        View checked = actionGroup.findViewById(actionGroup.getCheckedRadioButtonId());
        if (checked == null) {
            setTitle(R.string.approval_action_empty);
            return;
        }
        CategoryResp.Category action = (CategoryResp.Category) checked.getTag();
        ensureHandler();
        showLoadingMessage(R.string.submitting_data);
        // The arguments are the group number, the message, the current user, the chosen value, the
        // trimmed remark, the group number again, 0, the listener, and the message URI.
        MessageService.getInstance(getActivity().getApplicationContext()).submitRequest(mGroupNumer, mMsgId,
                getCurrentUserId(), action.getValue(), remarkEdit.getText().toString().trim(), mGroupNumer, 0,
                new WeakRefResponseListener(this), MessageService.getMessageUri(mGroupNumer));
    }

    @Override
    protected void dispatchResponse(Response response) {
        // The flow reply shows no loading message, so there is nothing to dismiss here; an empty
        // approver list adds no row.
        if (response.getRequestInfo().getRequestId() == 9735) {
            ApprovalFlowData flow = (ApprovalFlowData) response.getData();
            if (flow != null && Utility.isNotEmpty(flow.approvers)) {
                showApprovers(flow.approvers);
            }
            return;
        }
        if (response.getRequestInfo().getRequestId() != 7426) {
            super.dispatchResponse(response);
            return;
        }
        dismissLoadingDialog();
        BaseResp resp = (BaseResp) response.getData();
        // With no data or any code other than 1, the error is shown and the screen stays open, so
        // the user can submit again.
        if (resp == null || resp.getCode() != 1) {
            showResponseError(response);
            return;
        }
        // The screen hands back a result only after a successful submit.
        returnResult(createResultIntent());
    }
}
