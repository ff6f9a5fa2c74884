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

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

/**
 * 审批一条消息：选审批结果（{@link #addApprovalActions} 给出的几种，默认同意 "4"、不同意 "5"），
 * 写审批意见，提交（MessageService.submitRequest，请求 7426）后关闭。子类可用 {@link #addItemView}
 * 在意见下面加行（如公文审批的审批人、流转）。
 */
@FragmentName("ApprovalCommendFragment")
public class ApprovalCommendFragment extends BaseFragment {

    protected String mGroupId;
    protected String mMsgId;
    protected String mMessageType;
    protected String mGroupName;
    protected String mGroupNumer;
    protected ArrayList<String> mUserIds;

    private RadioGroup actionGroup;
    private EditText remarkEdit;
    private ViewGroup itemContainer;
    private final List<CategoryResp.Category> actions = new ArrayList<CategoryResp.Category>();

    /**
     * @param fragment 打开的页面：本页，或它的子类（如公文审批 DocumentApprovalFragment）
     */
    public static Intent createIntent(Context context, String groupId, String msgId, String type, String groupName,
                                      String groupNumber, ArrayList<String> userIds, Class<?> fragment) {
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
            button.setId(View.generateViewId());
            button.setText(StringUtils.emptyIfNull(actions.get(i).getName()));
            button.setTag(actions.get(i));
            actionGroup.addView(button, new RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /** 可选的审批结果；子类可以改 */
    protected void addApprovalActions(List<CategoryResp.Category> data) {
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
        View item = LayoutInflater.from(getActivity()).inflate(layoutRes, itemContainer, false);
        itemContainer.addView(item);
        return item;
    }

    @Override
    protected void onRightButtonClick(View v, int id) {
        View checked = actionGroup.findViewById(actionGroup.getCheckedRadioButtonId());
        if (checked == null) {
            showShortToastRes2(R.string.approval_action_empty);
            return;
        }
        CategoryResp.Category action = (CategoryResp.Category) checked.getTag();
        ensureHandler();
        showLoadingMessage(R.string.submitting_data);
        MessageService.getInstance(getActivity().getApplicationContext()).submitRequest(mGroupNumer, mMsgId,
                getCurrentUserId(), action.getValue(), remarkEdit.getText().toString().trim(), mGroupNumer, 0,
                new WeakRefResponseListener(this), MessageService.getMessageUri(mGroupNumer));
    }

    @Override
    protected void dispatchResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != 7426) {
            super.dispatchResponse(response);
            return;
        }
        dismissLoadingDialog();
        BaseResp resp = (BaseResp) response.getData();
        if (resp == null || resp.getCode() != 1) {
            showResponseError(response);
            return;
        }
        returnResult(createResultIntent());
    }
}
