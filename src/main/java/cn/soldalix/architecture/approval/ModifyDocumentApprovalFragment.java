/*
 * Editor for the approver chain of an existing document message. It is opened with the current
 * approvers as JSON and the message id under "msg_id". createItems turns the approvers into a flat
 * list of level headers, approver entries and add/remove rows, and per-level pickers feed back
 * through onSelectResult. onSubmit compares the edited list with the snapshot taken in createItems
 * and sends deletions plus additions through MessageService. When the update reply arrives, the
 * screen finishes with a result.
 */
package cn.soldalix.architecture.approval;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.transport.data.ApprovalFlowData;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.RVSectionAndContentAdapter;
import cn.soldalix.groups.utils.FragmentListFactory;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * 多级审批下--修改审批人
 */
@FragmentName("ModifyDocumentApprovalFragment")
public class ModifyDocumentApprovalFragment extends AbsSelectApprovalPerFragment {

    /**
     * The message whose approvers are being edited. It is read from the arguments in onCreate and
     * stamped on every approver sent.
     */
    private String msgId;
    /**
     * The current user's own approver entry, found in createItems; it stays null when the user is
     * not in the chain. It is put back at the front of its level whenever that level is picked
     * again.
     */
    private GroupRelationInfo currentUserInfo;
    /**
     * Snapshot of the approver entries as first loaded. onSubmit uses it to tell removed approvers
     * from kept and new ones. It is empty when the message had no approvers.
     */
    private List<GroupRelationInfo> originalItems;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        msgId = data.getString("msg_id");
    }

    @Override
    protected boolean isResponseCheckEnabled() {
        return true;
    }

    @Override
    protected void dispatchResponse(Response resp) {
        switch (resp.getRequestInfo().getRequestId()) {
            case 9736:
                dismissLoadingDialog();
                // The update reply closes the loading dialog and returns buildResult to the
                // caller.
                finishWithResult(buildResult());
                break;
            default:
                super.dispatchResponse(resp);
                break;
        }
    }

    @Override
    protected boolean isItemSelect(int groupType, GroupRelationInfo item) {
        return super.isItemSelect(groupType, item) && !"4".equals(item.getApproveStatus()) &&
                (!item.getUserId().equals(getCurrentUserId())); // 审批完成不能进入选择列表，当前用户自己也不能选
    }

    @Override
    protected void onSubmit(View v, int id) {
        if (Utility.isNotEmpty(mItems)) {
            showLoadingById(R.string.please_wait, false);

            // After filtering, mItems is compared with the snapshot by user id. A match is removed
            // from mItems as unchanged, and an original with no match is marked with operation
            // "d". For original [A, B] and selection [B, C], A becomes "d", B leaves mItems, and
            // the request carries [A(d), B, C].
            filterContentItems(mItems);
            for (GroupRelationInfo temp : originalItems) {
                ListIterator<GroupRelationInfo> iterator = mItems.listIterator();
                boolean isInsert = true;
                while (iterator.hasNext()) {
                    GroupRelationInfo selectedItem = iterator.next();
                    if (temp.getUserId().equals(selectedItem.getUserId())) {
                        isInsert = false;
                        iterator.remove();
                        break;
                    }
                }
                if (isInsert) {
                    temp.setOperation("d");
                }
            }

            // What is left in mItems are the new approvers, appended after the originals. A submit
            // therefore changes both the snapshot and mItems.
            originalItems.addAll(mItems);

            List<GroupRelationInfo> approvers = originalItems;
            ApprovalFlowData request = new ApprovalFlowData();
            request.approvers = approvers;
            request.msgId = msgId;

            for (GroupRelationInfo itemInfo : approvers) {
                // Each approver entry carries the message id too, not only the request.
                itemInfo.msgId = msgId;
            }
            ensureHandler();
            MessageService.getInstance(getActivity().getApplicationContext())
                    .updateApprovers(request, getCurrentUserId(), mParameter.groupNumber, new WeakRefResponseListener(this));
        }
    }

    @Override
    protected void onSelectResult(String json) {
        // An empty result resets the level to just the current user. If the user is not on this
        // level, the level stays unchanged.
        if (StringUtils.isEmpty(json)) {
            preselectCurrentApprover();
            return;
        }
        List<GroupRelationInfo> infos = Utility.parseList(json, GroupRelationInfo.class);
        // An empty parsed list leaves the level as it was.
        if (Utility.isEmpty(infos)) {
            return;
        }

        // When the current user's own level is picked again, that user is kept first on the level,
        // since isItemSelect leaves them out of the picker.
        if (currentUserInfo != null && mCurrentOrder.equals(currentUserInfo.approveOrder)) {
            infos.add(0, currentUserInfo);
        }
        setOrderApprovers(mCurrentOrder, infos);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected List<GroupRelationInfo> createItems(String approvers) {
        List<GroupRelationInfo> approverList = Utility.parseList(approvers, GroupRelationInfo.class);

        // mItems is replaced on each call, and it is the list handed back to the adapter.
        mItems = new ArrayList<>();
        if (Utility.isEmpty(approverList)) {
            // With no approvers, three empty levels are offered and the snapshot is empty, so
            // every chosen approver is sent as an addition.
            addOrderSection(mItems, null, 1);
            addOrderSection(mItems, null, 2);
            addOrderSection(mItems, null, 3);
            originalItems = new ArrayList<>();
        } else {
            // maxOrder starts at 1 and rises to the highest level found. currentUserOrder stays 0
            // when the current user is not an approver.
            int maxOrder = 1;
            int currentUserOrder = 0;
            // The scan covers every entry and records the current user's level and entry.
            for (GroupRelationInfo data : approverList) {
                int approveOrder = data.approveOrder;
                if (approveOrder > maxOrder) {
                    maxOrder = approveOrder;
                }
                String userId = data.getUserId();
                if (getCurrentUserId().equals(userId)) {
                    currentUserOrder = approveOrder;
                    currentUserInfo = data;
                }
            }

            // At least three levels are shown, even when the chain is shorter.
            if (maxOrder < 3) {
                maxOrder = 3;
            }

            for (int i = 0; i < maxOrder; i++) {
                int orderNum = i + 1;
                GroupRelationInfo info = new GroupRelationInfo();
                info.itemType = 1;
                info.approveOrder = orderNum;
                mItems.add(info);
                for (GroupRelationInfo data : approverList) {
                    if (orderNum == data.approveOrder) {
                        mItems.add(data);
                    }
                }
                if (orderNum >= currentUserOrder) {
                    info = new GroupRelationInfo();
                    info.name = getString(R.string.approval_item_add_or_del);
                    info.itemType = 3;
                    info.approveOrder = orderNum;
                    mItems.add(info);
                }
            }

            // The snapshot is filtered the same way onSubmit filters mItems, so the two are
            // compared entry for entry.
            originalItems = new ArrayList<>(mItems);
            filterContentItems(originalItems);
        }

        return mItems;
    }

    @Override
    protected void setupAdapter(RVSectionAndContentAdapter<GroupRelationInfo> adapter) {
        // Add/remove rows (itemType 3) reuse the member header layout.
        adapter.addItemTypeLayout(3, R.layout.group_member_header_item);
    }

    @Override
    protected void removeApproversOfOrder(Integer approveOrder2) {
        Iterator<GroupRelationInfo> iterator = mItems.iterator();
        while (iterator.hasNext()) {
            Object temp = iterator.next();
            if (temp instanceof GroupRelationInfo) { // -1 时移除执行人，否则移除该级别下尚未同意的审批人
                GroupRelationInfo info = (GroupRelationInfo) temp;

                // Because && binds tighter than ||, this reads: (-1, a user id and type2
                // "executor") or (the same level, a user id and a status other than "4"). Entries
                // without a user id, such as headers and add rows, are never removed.
                if (approveOrder2 == -1 && !StringUtils.isEmpty(info.getUserId()) &&
                        "executor".equals(info.getType2()) ||
                        approveOrder2.equals(info.approveOrder) && !StringUtils.isEmpty(info.getUserId()) &&
                                !"4".equals(info.getApproveStatus())) {
                    iterator.remove();
                }
            }
        }
    }

    private void preselectCurrentApprover() {
        if (currentUserInfo != null && mCurrentOrder.equals(currentUserInfo.approveOrder)) {
            List<GroupRelationInfo> list = FragmentListFactory.newList(1);
            list.add(0, currentUserInfo);
            setOrderApprovers(mCurrentOrder, list);
        }
    }
}
