/*
 * Shows an existing CRM project in the publish form it inherits, either editable or read-only
 * depending on its arguments. onCreate reads the flags, onViewCreated uses them to lock the form,
 * and onActivityCreated requests the project detail when a message id is set. dispatchResponse
 * handles request 3857 by taking the first project and handing it to runMessageTask, which fills
 * both the inherited views and the inherited state fields. Clicks on the client row, title button,
 * modify-record row and visit row open other screens, and returning from the edit screen (request
 * code 1) clears the draft and finishes.
 */
package cn.soldalix.architecture.crm.publish;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupRequestSender;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.AgentData;
import cn.soldalix.groups.logic.transport.data.ApprovalScheme;
import cn.soldalix.groups.logic.transport.data.BorrowedGoodsData;
import cn.soldalix.groups.logic.transport.data.CrmClientInfoResp;
import cn.soldalix.groups.logic.transport.data.GroupBaseInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.fragment.BaseListFragment2;
import cn.soldalix.groups.ui.view.OptionPicker;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.Collection;
import java.util.List;

@FragmentName("ModifyProjectFragment")
public class ModifyProjectFragment extends PublishProjectFragment {

    /**
     * Read from the "can_edit" argument; when false, onViewCreated locks the form rows and
     * hasContent returns false.
     */
    private boolean canEdit = false;
    /**
     * Read from "can_modify"; when true, the title shows an edit button that opens an editable
     * copy of this screen.
     */
    private boolean canModify = false;

    /**
     * Together with canModify, hides the right image button in the title when set.
     */
    private boolean checkOnly;

    private TextView visitCountView;

    private TextView modifyRecordView;

    /**
     * First project from the detail response; the modify-record and visit clicks do nothing while
     * it is null.
     */
    private ApprovalScheme.ProjectInfo selectedProject;

    private View visitButton;

    private String messageFromUserId;

    @SuppressWarnings("ConstantConditions")
    private void runMessageTask(ApprovalScheme.ProjectInfo message) {
        relationId = message.getId();

        clientText.setText(StringUtils.emptyIfNull(message.getClientName()));
        agentText.setText(StringUtils.emptyIfNull(message.agentName));

        projectNameEdit.setText(StringUtils.emptyIfNull(message.getName()));
        moneyText.setText(StringUtils.emptyIfNull(message.getMoney()));

        // The principal is replaced only when a name is present, so with an empty name userInfo
        // keeps its earlier value while the text is blanked.
        if (!TextUtils.isEmpty(message.userName)) {
            GroupRelationInfo gri = new GroupRelationInfo();
            gri.setUserId(message.userId);
            gri.setName(message.userName);
            userInfo = gri;
        }
        principleText.setText(StringUtils.emptyIfNull(message.userName));

        String d = message.getDate();
        // The date is parsed and reformatted for display; if parsing yields null, the raw string
        // is shown and pickedDate is left null.
        if (!StringUtils.isEmpty(d)) {
            pickedDate = DateUtils.parseDate(getActivity(), d);
            if(pickedDate != null) {
                d = DateUtils.formatDate(getActivity(), pickedDate);
            }
        }
        dateText.setText(StringUtils.emptyIfNull(d));

        powerText.setText(StringUtils.emptyIfNull(message.powerDesc));
        categoryId = message.getCategoryId();
        powerDesc = message.powerDesc;

        stateText.setText(StringUtils.emptyIfNull(message.progressDesc));
        progress = message.progress;
        progressDesc = message.progressDesc;

        String remark = message.getRemark();
        if (!StringUtils.isEmpty(remark)) {
            getInputEdit().setText(remark);
            getInputEdit().setSelection(remark.length());
        } else {
            getInputEdit().setText("");
        }

        needBid = message.isNeedBid;
        // Only isNeedBid equal to 1 shows yes; 0 or any other value shows no.
        bidsText.setText(getString(1 == message.isNeedBid ? R.string.yes : R.string.no));

        if (!StringUtils.isEmpty(message.getClientName())) {
            clientInfo = new CrmClientInfoResp.ClientInfo();
            clientInfo.setClientName(message.getClientName());
            clientInfo.setClientId(message.getClientId());
        }

        if (!StringUtils.isEmpty(message.agentName)) {
            agent = new AgentData.AgentInfo();
            agent.name = message.agentName;
            agent.id = message.agentId;
        }

        if (message.modifyCount > 0) {
            View v = getView();
            // Returning here when the view is gone also skips the visit count, budget and delivery
            // date below.
            if (v == null) {
                return;
            }
            ViewUtil.show(v.findViewById(R.id.crm_modify_record));
            modifyRecordView = UIAction.initItem(v, R.id.crm_modify_record, R.string.crm_modify_record, this, false);
            modifyRecordView.setText(String.valueOf(message.modifyCount));
        }
        // A visit count of 0 still shows the visit row; a negative count leaves the row as it was.
        if (message.visitNum >= 0) {
            visitButton.setVisibility(View.VISIBLE);
            visitCountView.setText(String.valueOf(message.visitNum));
        }

        // The budget is rebuilt on every load; the amount is set only when the money parses as a
        // double, e.g. "1200.5" gives 1200.5, while a non-numeric string is caught and leaves the
        // amount unset.
        budget = new BorrowedGoodsData();
        budget.setName(message.getBudgetName());

        if (StringUtils.isNotEmpty(message.getMoney())) {
            try {
                budget.setAmount(Double.valueOf(message.getMoney()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (StringUtils.isNotEmpty(message.deliveryDate)) {
            deliveryDate = DateUtils.parseDate(getActivity(), message.deliveryDate);
            planText.setText(DateUtils.formatDate(getActivity(), deliveryDate));
        }
    }

    /**
     * Opens the detail of the current client. A locally stored content record matching the id and
     * current user opens it directly; otherwise a loading dialog is shown and client info is
     * requested, with the reply going to this fragment's listener.
     */
    private void exitDeleteMode() {
        GroupBaseInfo info = clientInfo;
        if (info == null) {
            return;
        }

        // A null id becomes an empty string, and the method stops without opening anything.
        String id = info.getId() == null ? "" : String.valueOf(info.getId());
        if (StringUtils.isEmpty(id)) {
            return;
        }

        ContentHelper.ContentRecord record = ContentHelper.ContentRecord.query(getActivity(), ContentUris2.AppType.CONTENT_URI, id, getCurrentUserId());
        if (record != null) {
            Intent n = NormalActivity.crmClientDetail(getActivity(), id, record.getGroupId(), record.getMessageType(), groupNumber);
            startActivity(n);

        } else {
            showLoadingById(R.string.loading_data, false);
            ensureHandler();

            GroupRequestSender sender = new GroupRequestSender(getActivity().getApplication());
            sender.queryClientInfo(id, getCurrentUserId(), 0L, new WeakRefResponseListener(this));
        }
    }

    private void focusAndShowInput() {
        // The picker is built once and reused on later clicks.
        if (choicePicker == null) {
            choicePicker = new OptionPicker(getActivity());
            choicePicker.setOnOptionSelectedListener(new OptionPicker.OnOptionSelectedListener() {
                @Override
                public void onOptionSelected(OptionPicker picker, OptionPicker.OptionItem item) {
                    switch (item.getId()) {
                        case 1:
                            Intent intent = NormalActivity.crmEditClient(getActivity(), getGroupNumber(), getGroupName());
                            // Request code 306 is not handled in this class's onActivityResult, so
                            // its result passes to the superclass.
                            startActivityForResult(intent, 306);
                            break;
                            case 2:
                                exitDeleteMode();
                                break;
                    }
                }
            });
            // option ids: 2 = watch, 1 = edit, -1 = cancel
            choicePicker.addItem(2, R.string.crm_project_watch);
            choicePicker.addItem(1, R.string.edit);
            // Cancel's id -1 matches no case in the listener, so choosing it starts nothing.
            choicePicker.addItem(-1, R.string.cancel);
        }
        choicePicker.show();
    }

    private void disableClick(View v) {
        // The passed view must contain an R.id.arrow child, which is hidden to show the row is no
        // longer clickable.
        v.setOnClickListener(null);
        v.findViewById(R.id.arrow).setVisibility(View.GONE);
    }

    @Override
    protected boolean hasContent() {
        return canEdit && super.hasContent();
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    protected void dispatchResponse(Response response) {
        // Responses that arrive after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }

        // 3857: project detail query
        if (response.getRequestInfo().getRequestId() == 3857) {
            dismissLoadingDialog();
            ApprovalScheme r = (ApprovalScheme) response.getData();
            // Only code 1 with a non-empty project list fills the form; any other outcome just
            // dismisses the loading dialog.
            if(r != null && r.getCode() == 1) {
                List<ApprovalScheme.ProjectInfo> projectInfos = r.getProjects();
                if (Utility.isNotEmpty((Collection<?>)projectInfos)) {
                    selectedProject = projectInfos.get(0);
                    runMessageTask(selectedProject);
                }
            }
        } else {
            super.dispatchResponse(response);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no message id nothing is requested and the form stays as the superclass set it up.
        if (!StringUtils.isEmpty(msgId)) {
            ensureHandler();
            showLoadingById(R.string.loading_data, true);
            GroupRequestSender sender = new GroupRequestSender(getActivity());
            sender.queryMessageDetail(getCurrentUserId(), msgId, "project_detail", true, new WeakRefResponseListener(this));
        }
    }

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        switch (requestCode) {
            // Code 1 comes from the edit screen opened by the title button; whatever its result
            // code, this screen clears its draft and finishes.
            case 1:
                clearDraftAndFinish();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.crm_client_item) {
            // Nothing happens until the detail has loaded a client.
            if (!StringUtils.isEmpty(msgId) && clientInfo != null) {
                if (canEdit) {
                    focusAndShowInput();
                } else {
                    exitDeleteMode();
                }
            }
        } else if (id == R.id.title_right_btn) {
            // Opens this same kind of screen with editing on and the title edit button off, for
            // the same message.
            Intent intent = NormalActivity.modifyProject(getActivity(), groupName, groupNumber, msgId, messageFromUserId, groupType);
            intent.putExtra("can_modify", false);
            intent.putExtra("can_edit", true);
            startActivityForResult(intent, 1);
        } else if (id == R.id.crm_modify_record) {
            if (selectedProject == null) {
                return;
            }
            // "108501" is passed as the relation type both here and in the visit list below.
            Intent i = NormalActivity.crmModifyRecord(getActivity(), "108501", selectedProject.getId());
            startActivity(i);
        } else if (id == R.id.crm_modify_visit) {
            if (selectedProject == null) {
                return;
            }
            BaseListFragment2.HonorRecordArgs args = new BaseListFragment2.HonorRecordArgs(groupId, groupNumber, groupType, groupName, messageFromUserId);
            args.setType(23);
            args.setTitle(getString(R.string.crm_project_visit_record));
            args.setRelationId(String.valueOf(selectedProject.getId()));
            args.setRelationType("108501");
            Intent i = SearchMessage.createIntent(getActivity(), args);
            // The visit list gets the project id as relation id and "3" as its from_where extra.
            i.putExtra("from_where", String.valueOf(3));
            startActivity(i);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must not be null here; missing keys default to false, and the user id to
        // null.
        canModify = getArguments().getBoolean("can_modify", false);
        canEdit = getArguments().getBoolean("can_edit", false);
        checkOnly = getArguments().getBoolean("check", false);
        messageFromUserId = getArguments().getString("messaeg_from_user_id");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The image button shows only when the screen is neither in modify mode nor check-only.
        ViewUtil.setVisible(view.findViewById(R.id.title_right_img_btn), !canModify && !checkOnly);

        if (canModify) {
            UIAction.setTitle(this, R.string.crm_project_detail_title);
            UIAction.setRightTextButton(view, R.string.edit_update, this);
        }

        // visitButton must be found here, since runMessageTask uses it when the detail response
        // arrives later.
        visitButton = view.findViewById(R.id.crm_modify_visit);
        visitCountView = UIAction.initItem(view, R.id.crm_modify_visit, R.string.crm_project_visit_record, this, false);

        // In read-only mode, each editable row loses its click handler and arrow, the name and
        // text inputs are disabled, and the image grid and footer are hidden.
        if (!canEdit) {
            projectNameEdit.setEnabled(false);
            disableClick(view.findViewById(R.id.crm_project_principle));
            disableClick(view.findViewById(R.id.crm_agent_item));
            disableClick(view.findViewById(R.id.crm_project_money_item));
            disableClick(view.findViewById(R.id.crm_project_date_item));
            disableClick(view.findViewById(R.id.crm_project_power_item));
            disableClick(view.findViewById(R.id.crm_project_bids_item));
            disableClick(view.findViewById(R.id.crm_project_state_item));
            disableClick(view.findViewById(R.id.crm_project_plan_item));
            view.findViewById(R.id.text).setEnabled(false);
            ViewUtil.hide(view.findViewById(R.id.image_grid));
            ViewUtil.hide(view.findViewById(R.id.footer));
        }
    }
}
