/*
 * Shows a document-approval message's approver chain and its watchers (the persons list) as two
 * extra rows, and lets the user edit either. onActivityCreated asks ApprovalRequester for the flow
 * info of mMsgId, and dispatchResponse renders the reply. Each row is created the first time its
 * list has data and is reused afterwards. Tapping the approver row opens
 * ModifyDocumentApprovalFragment and reloads the flow info when it returns. Tapping the watcher
 * row opens a member picker whose choice is sent as new watch persons.
 */
package cn.soldalix.architecture.approval;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ApprovalRequester;
import cn.soldalix.groups.logic.transport.data.AppSession;
import cn.soldalix.groups.logic.transport.data.ApprovalFlowData;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentListFactory;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.MessageContentUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

// 公文审批的消息展示、审批操作、审批指派
@FragmentName("DocumentApprovalFragment")
public class DocumentApprovalFragment extends ApprovalCommendFragment {

    /**
     * Row views stay null until the first reply with a non-empty list creates them; the null
     * checks in dispatchResponse keep later refreshes from adding duplicate rows.
     */
    private LinearLayout approverItem;
    private TextView approverKeyView;
    private TextView approverValueView;
    private LinearLayout customItem;
    private TextView customKeyView;
    private TextView customValueView;

    /**
     * Latest watcher and approver lists from the flow-info reply. persons seeds the member
     * picker's preselection, and approvers is handed to the approver editor as JSON.
     */
    private List<GroupRelationInfo> persons;
    private List<GroupRelationInfo> approvers;
    /**
     * Built lazily on the first approver-row tap from the fragment's group id, name and number,
     * then reused.
     */
    private ParameterEntity parameter;
    /**
     * Created by the first requestApprovalData call in onActivityCreated and kept, so the
     * watch-person callback can reuse it.
     */
    private ApprovalRequester approvalService;

    @Override
    protected boolean isResponseCheckEnabled() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ensureHandler();
        requestApprovalData();
    }

    // 审批人信息、流转信息请求
    private void requestApprovalData() {
        if (approvalService == null) {
            approvalService = new ApprovalRequester(getActivity().getApplicationContext());
        }
        approvalService.getFlowInfo(mMsgId, new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.item) { // 修改审批人
            if (parameter == null) {
                parameter = ParameterEntity.builder().groupId(mGroupId).groupName(mGroupName).groupNumber(mGroupNumer).build();
            }
            // The current approvers go to the editor as JSON, and mMsgId is added so the editor
            // works on this message. Whatever result comes back, the flow info is simply reloaded.
            Intent i = AbsSelectApprovalPerFragment.createIntent(getActivity(), parameter, JsonUtils.getGson().toJson(approvers), ModifyDocumentApprovalFragment.class);
            i.putExtra("msg_id", mMsgId);
            startActivityForResultWithCallback(i, 1, new BaseResponseFragment.ActivityResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    requestApprovalData(); // 刷新页面数据
                }
            });
        } else if (id == R.id.custom_id) { // 添加流转
            // The current watchers are handed over as preselection; when there are none this stays
            // null and the picker starts empty.
            ArrayList<GroupRelationInfo> selectedList = null;
            if (Utility.isNotEmpty(persons)) {
                selectedList = Utility.toArrayList(persons);
            }
            // The picker takes its group values from AppSession rather than this fragment's group
            // fields. It hides the user's own entry and allows several selections.
            Intent intent = GroupMembers.createIntent(getActivity(), AppSession.getGroupId(), AppSession.getGroupNumber(), AppSession.getGroupName(), true, null, selectedList);
            GroupMembers.setSelectMode(intent, 6);
            GroupMembers.setShowSelf(intent, false);
            GroupMembers.setMultiSelect(intent, true);
            startActivityForResultWithCallback(intent, 11111, new BaseResponseFragment.ActivityResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    // The picker returns the chosen members as JSON under "text". Each member
                    // becomes a WatchPerson whose groupId is set from mGroupNumer. The list is
                    // serialized into msgJson and sent with mMsgId.
                    String info = data.getStringExtra("text");
                    List<GroupRelationInfo> watchPersons = Utility.parseList(info, GroupRelationInfo.class);
                    ApprovalFlowData request = new ApprovalFlowData();
                    List<ApprovalFlowData.WatchPerson> contents = FragmentListFactory.newList();
                    request.msgId = mMsgId;
                    for (GroupRelationInfo temp : watchPersons) {
                        ApprovalFlowData.WatchPerson content = new ApprovalFlowData.WatchPerson();
                        content.groupId = mGroupNumer;
                        content.userId = temp.getUserId();
                        contents.add(content);
                    }
                    request.msgJson = JsonUtils.getGson().toJson(contents);
                    showLoadingMessage(R.string.please_wait);
                    approvalService.addWatchPersons(request, new WeakRefResponseListener(DocumentApprovalFragment.this));
                }
            });
        } else {
            super.onClick(v);
        }
    }

    // 显示审批人列表
    @SuppressWarnings("unchecked")
    private void displayApproveOrder(final List<GroupRelationInfo> data) {
        // 按顺序排序
        Collections.sort(data, new Comparator<GroupRelationInfo>() {
            @Override
            public int compare(GroupRelationInfo lhs, GroupRelationInfo rhs) {
                return lhs.approveOrder.compareTo(rhs.approveOrder);
            }
        });
        // Builds a chain such as "A，B > C": names on one approveOrder are joined by a full-width
        // comma, and levels are joined by " > ". Tracing orders [1,1,2]: the first order-1 entry
        // appends "A，B，", drops the last comma and, since 1 < maxOrder 2, adds " > ". The second
        // order-1 entry adds nothing. The order-2 entry appends "C，" and drops the comma, with no
        // arrow because 2 is the highest level.
        StringBuilder sb = new StringBuilder();
        // maxOrder is filled in during the first pass of the inner loop, so the separator checks
        // below see the highest level from the first entry on.
        int maxOrder = 0;
        int nextOrder = 0;
        for (GroupRelationInfo item1 : data) {
            Integer userItem = item1.approveOrder;
            boolean addChar = false;
            for (GroupRelationInfo item2 : data) {
                if (item2.approveOrder > maxOrder) {
                    maxOrder = item2.approveOrder;
                }
                // Only the first entry of each level emits names, because its userItem is above
                // the previous level. This is why the list must be sorted first.
                if (item2.approveOrder.equals(userItem) && userItem > nextOrder) {
                    addChar = true;
                    sb.append(item2.getName()).append("，");
                }
            }
            nextOrder = userItem;

            // 审批人有一个人时，去掉尾部“，”逗号
            if (maxOrder == 1 && addChar) {
                sb.deleteCharAt(sb.length() - 1); // 去掉","逗号
                continue;
            }

            if (sb.length() > 0 && maxOrder > 1 && addChar) {
                sb.deleteCharAt(sb.length() - 1);
                if (userItem < maxOrder) {
                    sb.append(" > ");
                }
            }
        }
        approverKeyView.setText(sb.toString());
        approverValueView.setText(R.string.edit_approval_per);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void dispatchResponse(Response resp) {
        // Replies are matched on their numeric request id, and anything not handled here goes to
        // the base class.
        switch (resp.getRequestInfo().getRequestId()) {
            case 9738:
                // This reply closes the loading dialog and reloads the flow info, so both rows are
                // redrawn.
                dismissLoadingDialog();
                requestApprovalData();
                break;
            case 9735:
                ApprovalFlowData approvalModel = (ApprovalFlowData) resp.getData();
                // Both lists are replaced on every reply, even when empty. A row whose list comes
                // back empty keeps its previous view and text.
                approvers = approvalModel.approvers;
                persons = approvalModel.persons;
                if (Utility.isNotEmpty(approvers)) {
                    if (approverItem == null) {
                        // The key text takes the free width (weight 1) and is cut with an ellipsis
                        // after 15 ems on one line. The value label keeps its own width (weight 0)
                        // and aligns right, so a long chain is shortened instead of pushing the
                        // edit label away.
                        approverItem = (LinearLayout) addItemView(R.layout.pref_item);
                        approverItem.setOnClickListener(this);
                        approverKeyView = (TextView) approverItem.findViewById(R.id.key);
                        approverKeyView.setSingleLine();
                        approverKeyView.setMaxEms(15);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) approverKeyView.getLayoutParams();
                        params.weight = 1;
                        approverKeyView.setLayoutParams(params);
                        approverKeyView.setEllipsize(TextUtils.TruncateAt.END);
                        approverValueView = (TextView) approverItem.findViewById(R.id.value);
                        params = (LinearLayout.LayoutParams) approverValueView.getLayoutParams();
                        params.weight = 0;
                        approverValueView.setLayoutParams(params);
                        approverValueView.setGravity(Gravity.RIGHT);
                    }
                    displayApproveOrder(approvers);
                }
                if (Utility.isNotEmpty(persons)) {
                    if (customItem == null) {
                        customItem = (LinearLayout) addItemView(R.layout.pref_item);
                        // This id routes taps on the watcher row to the add-watchers branch of
                        // onClick.
                        customItem.setId(R.id.custom_id);
                        customItem.setOnClickListener(this);
                        customKeyView = (TextView) customItem.findViewById(R.id.key);
                        customKeyView.setSingleLine();
                        customKeyView.setMaxEms(15);
                        customKeyView.setEllipsize(TextUtils.TruncateAt.END);
                        customValueView = (TextView) customItem.findViewById(R.id.value);
                        customValueView.setGravity(Gravity.RIGHT);
                    }
                    // Watcher names are joined with "、", and deleteLast removes the trailing
                    // separator.
                    MessageContentUtils.MessageContentBuilder builder = MessageContentUtils.newBuilder();
                    for (GroupRelationInfo value : persons) {
                        builder.append(value.name);
                        builder.append("、");
                    }
                    builder.deleteLast();
                    customKeyView.setText(builder.build());
                    customValueView.setText(R.string.edit_watch_per);
                }
                break;
            default:
                super.dispatchResponse(resp);
                break;
        }
    }

    @Override
    protected void addApprovalActions(List<CategoryResp.Category> data) {
        // Only the agree and disagree actions are offered, with the codes "4" and "5".
        data.add(createCategory(R.string.approval_agree, "4"));
        data.add(createCategory(R.string.approval_disagree, "5"));
    }

}
