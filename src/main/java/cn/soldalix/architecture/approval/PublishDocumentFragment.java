/*
 * Compose screen for publishing a document that needs approval. On top of the base message form,
 * it collects a title, a document number, a category, the approvers and optional viewers. A
 * category list is requested when the activity is created and is stored when its reply comes back;
 * picking a category can preset the approvers. buildMessage checks the extra fields and lets the
 * base class build the message. It then sets the message type to "1" and carries each approver as
 * a "to" receiver whose sort is the approver's level.
 */
package cn.soldalix.architecture.approval;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ApprovalRequester;
import cn.soldalix.groups.logic.transport.data.ApprovalFlowData;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageReceiver;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.view.ActionMenu;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GroupSelectIntents;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName("PublishDocumentFragment")
public class PublishDocumentFragment extends PublishMessageFragment {

    private EditText titleEdit;
    private EditText numberEdit;
    private TextView personView;
    private TextView viewerView;
    private TextView typeView;
    /**
     * Set together with selectedType when a category is picked; it stays null until then.
     */
    private Long typeId;
    /**
     * Category list from the approval-types reply. It is null until the reply arrives, and the
     * category row ignores taps while it is empty.
     */
    private List<ApprovalFlowData.ApprovalType> types;
    private ApprovalFlowData.ApprovalType selectedType;
    /**
     * The chosen approvers, filled either by the approver picker or by a category's preset users.
     */
    private List<GroupRelationInfo> approvers;
    /**
     * Optional viewers, sent as JSON; null or empty means none.
     */
    private List<GroupRelationInfo> viewers;
    /**
     * Menu of categories, built from types on first use and reused afterwards.
     */
    private ActionMenu typePicker;
    private ParameterEntity parameter;

    @Override
    protected void dispatchResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 9734:
                ApprovalFlowData temp = (ApprovalFlowData) response.getData();
                // The list is only stored here; the category menu reads it when first opened.
                types = temp.items;
                break;
            default:
                super.dispatchResponse(response);
                break;
        }
    }

    @Override
    protected boolean isResponseCheckEnabled() {
        return true;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected boolean shouldBuildVisualRange() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ApprovalRequester service = new ApprovalRequester(getActivity().getApplicationContext());
        // The request gets both the resolved group number and the fragment's own groupNumber.
        String groupNo = Utility.resolveGroupNumber(getActivity(), getCurrentUserId(), groupNumber);
        ensureHandler();
        service.getApprovalTypes(getCurrentUserId(), groupNo, groupNumber, new WeakRefResponseListener(this));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hidden to match shouldBuildVisualRange returning false.
        visualRangeView.setVisibility(View.GONE);
        // The select rows use this fragment as click listener, which is why onClick handles their
        // ids.
        titleEdit = (EditText) UIAction.initEditItem(view, R.id.document_titie, R.string.questionnaire_title, false);
        numberEdit = (EditText) UIAction.initEditItem(view, R.id.document_number, R.string.document_number, false);
        typeView = UIAction.initSelectItem(view, R.id.approval_type_view, R.string.create_course_sort, this, false);
        personView = UIAction.initSelectItem(view, R.id.approval_person_view, R.string.crm_audit, this, false);
        viewerView = UIAction.initSelectItem(view, R.id.approval_able_view_item, R.string.able_to_view, this, true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.document_layout;
    }

    @Override
    protected int getTitleResId() {
        return R.string.document_title;
    }

    @Override
    protected boolean isAdjustResize() {
        return false;
    }

    @Override
    protected boolean hasContent() {
        // Any filled document field counts as content, in addition to what the base form already
        // reports.
        return super.hasContent() || !StringUtils.isEmpty(titleEdit.getText().toString())
                || !StringUtils.isEmpty(UIAction.getText(numberEdit))
                || !StringUtils.isEmpty(personView.getText().toString())
                || !StringUtils.isEmpty(viewerView.getText().toString())
                || !StringUtils.isEmpty(typeView.getText().toString());
    }

    @Override
    protected Message buildMessage(boolean showToast) {
        // Checks run in a fixed order and stop at the first gap with its own toast: title,
        // category, document number, then approvers. Viewers are optional.
        String title = UIAction.getText(titleEdit);
        if (StringUtils.isEmpty(title)) {
            showShortToastResAlt(R.string.input_title_hint);
            return null;
        }

        String category = UIAction.getText(typeView);
        if (StringUtils.isEmpty(category)) {
            showShortToastResAlt(R.string.please_select_categoy);
            return null;
        }

        String number = UIAction.getText(numberEdit);
        if (StringUtils.isEmpty(number)) {
            showShortToast(getFormattedString(R.string.please_input_fmt, R.string.document_number));
            return null;
        }

        if (Utility.isEmpty(approvers)) {
            showShortToastResAlt(R.string.crm_exchange_hint_selcet_audit);
            return null;
        }

        // The base message is built only once the document fields pass, and a null from it is
        // passed through.
        Message message = super.buildMessage(showToast);
        if (message == null) {
            return null;
        }
        message.setDocumentNumber(number); // 文件编号
        message.setTitle(title);
        message.setMsgType("1"); // 1 审批类型

        message.setCategoryId(typeId); // 审批文件类别

        if (Utility.isNotEmpty(viewers)) {
            String json = JsonUtils.getGson().toJson(viewers);
            message.setViewerJson(json);
        }

        List<MessageReceiver> receivers = new ArrayList<>();
        // Each approver becomes a "to" receiver with state "1", and the approver's level travels
        // in sort. The user id is parsed as a long, so a non-numeric id throws
        // NumberFormatException.
        for (GroupRelationInfo temp : approvers) { // 用”接收者“来传递指定审批人
            MessageReceiver receiver = new MessageReceiver();
            receiver.setName(temp.getName());
            receiver.setReceiverType("to");
            receiver.setParentId(temp.getParentId());
            receiver.setState("1");
            receiver.setUserId(Long.parseLong(temp.getUserId()));
            receiver.setUserType(temp.getUserType());
            receiver.sort = temp.approveOrder;
            receivers.add(receiver);
        }
        message.setReceivers(receivers);

        return message;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.approval_person_view) { // 审批流转人选择
            // Approvers can be picked only after a category, because the category may preset them.
            if (selectedType == null) {
                showShortToast(getString(R.string.please_select_categoy));
                return;
            }
            if (parameter == null) {
                parameter = ParameterEntity.builder().groupId(groupId).groupName(groupName).groupNumber(groupNumber).build();
            }
            // Existing approvers are passed as JSON for preselection, or null when none were
            // chosen.
            Intent i = AbsSelectApprovalPerFragment.createIntent(getActivity(), parameter, approvers != null ? JsonUtils.getGson().toJson(approvers) : null, SelectDocumentApprovalPerFragment.class);
            startActivityForResultWithCallback(i, 1, new BaseResponseFragment.ActivityResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    String selectJson = data.getStringExtra("text");
                    // An empty result clears the approvers. A parsed list that is empty keeps an
                    // empty list and clears the text, and buildMessage rejects it the same way.
                    if (StringUtils.isEmpty(selectJson)) {
                        approvers = null;
                        personView.setText("");
                        return;
                    }
                    approvers = Utility.parseList(selectJson, GroupRelationInfo.class);
                    if (Utility.isEmpty(approvers)) {
                        personView.setText("");
                        return;
                    }
                    Utility.setMemberCountText(getActivity(), personView, approvers, R.string.group_info_count_fmt);
                }
            });
        } else if (id == R.id.approval_type_view) {
            // Taps are ignored until the category list has arrived with at least one entry.
            if (Utility.isEmpty(types)) {
                return;
            }
            exitDeleteMode();
        } else if (id == R.id.approval_able_view_item) {
            ArrayList<GroupRelationInfo> selectedList = null;
            if (Utility.isNotEmpty(viewers)) {
                selectedList = Utility.toArrayList(viewers);
            }
            // The viewer picker starts from the current viewers and, through allowEmpty, may
            // return no selection.
            Intent i = GroupSelectIntents.createIntent(getActivity(), groupId, groupNumber, groupName, true, false, 6, selectedList, null);
            i.putExtra("allowEmpty", true); // 允许不选择
            startActivityForResultWithCallback(i, 2, new BaseResponseFragment.ActivityResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    String selectJson = data.getStringExtra("text");
                    if (StringUtils.isEmpty(selectJson)) {
                        viewers = null;
                        viewerView.setText("");
                        return;
                    }
                    viewers = Utility.parseList(selectJson, GroupRelationInfo.class);
                    if (Utility.isEmpty(viewers)) {
                        viewerView.setText("");
                        return;
                    }
                    Utility.setMemberCountText(getActivity(), viewerView, viewers, R.string.group_info_count_fmt);
                }
            });
        } else {
            super.onClick(v);
        }
    }

    // 选择审批类型
    private void exitDeleteMode() {
        // The menu is built only once, so a category list stored after the first opening is not
        // shown. Items are numbered by position and carry their ApprovalType as data.
        if (typePicker == null) {
            typePicker = new ActionMenu(getActivity());
            int i = 0;
            for (ApprovalFlowData.ApprovalType type : types) {
                typePicker.addItem(i, type.name, type);
                i++;
            }
            typePicker.setListener(new ActionMenu.ActionMenuListener() {
                @Override
                public void onMenuItemSelected(ActionMenu menu, ActionMenu.ActionMenuItem item) {
                    typeView.setText(item.getText());
                    selectedType = (ApprovalFlowData.ApprovalType) item.getData();
                    typeId = selectedType.id;
                    List<GroupRelationInfo> list = selectedType.users;
                    // A category's preset users replace the chosen approvers only when there are
                    // any; otherwise the earlier choice stays.
                    if (Utility.isNotEmpty(list)) {
                        approvers = list;
                        Utility.setMemberCountText(getActivity(), personView, approvers, R.string.group_info_count_fmt);
                    }
                }
            });
        }
        typePicker.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The menu is dismissed with the view, so it is not left showing once the view is gone.
        if (typePicker != null) {
            typePicker.dismiss();
        }
    }

    @Override
    protected int getHintResId() {
        return R.string.document_hint;
    }
}
