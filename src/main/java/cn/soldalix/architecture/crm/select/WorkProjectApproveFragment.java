/*
 * Lets the user review and edit the default approvers for a group and category. The starting list
 * arrives as JSON in the intent, is parsed in onCreate and shown in a SelectManagerView in
 * onViewCreated. Adding opens a multi-select member picker, and the chosen people are sent through
 * ApprovalRequester as one batch with operation "1"; removing sends the removed item alone with
 * operation "d". useSelectedManagers records which of the two was sent last, and dispatchResponse
 * uses it either to add the returned entries to the view or to remove the first returned user.
 */
package cn.soldalix.architecture.crm.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ApprovalMetaData;
import cn.soldalix.groups.logic.transport.data.ApprovalResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.ApprovalBatchRequest;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.SelectManagerView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 项目确认审核
 */
@FragmentName("WorkProjectApproveFragment")
public class WorkProjectApproveFragment extends BaseFragment implements SelectManagerView.SelectManagerListener {


    /**
     * Created in onActivityCreated; both submit paths need it.
     */
    private cn.soldalix.groups.logic.ApprovalRequester approvalRequester;
    // 管理员
    private SelectManagerView selectManager;
    /**
     * True after an add, false after a remove; decides how the next response with request id 9739
     * is applied and which operation buildApprovalMetaData writes.
     */
    private boolean useSelectedManagers = true;

    /**
     * An empty list when no JSON was passed in the intent.
     */
    private List<ApprovalMetaData> approvalMetaDatas;

    public String groupId;
    public String groupNumber;
    public String groupName;

    /**
     * Copied into every ApprovalMetaData built for an add.
     */
    private String categoryId;

    public static final Intent newIntent(Context context, String groupNumber, String groupName, String groupId, List<ApprovalMetaData> metaDataList,String categoryId) {

        Intent intent = BaseFragment.newIntent(context, WorkProjectApproveFragment.class);
        intent.putExtra("group_number",groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_id", groupId);
        intent.putExtra("category_id", categoryId);
        // A null list leaves the extra out, and onCreate then starts from an empty list.
        if(metaDataList!=null) {
            intent.putExtra("json_string", JsonUtils.getGson().toJson(metaDataList));
        }
        return intent;
    }



    @Override
    protected int popBackStackSelf() {
        return R.layout.work_project_approve_fragment;
    }



    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        selectManager = (SelectManagerView) findViewInRoot(R.id.select_manager);
        selectManager.setEventListener(this);

        selectManager.setTitleVisibility(false);

        List<SelectManagerView.ManagerItem> managers = new ArrayList<>();
         // ApprovalMetaData entries go into the view as its manager items, so their keys are what
         // onAddManagerClick later preselects.
         managers.addAll(approvalMetaDatas);

        UIAction.setTitle(this, R.string.work_approval_title);

        selectManager.setManagers(getString(R.string.default_handle_person), managers);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        groupNumber = bundle.getString("group_number");
        groupId = bundle.getString("group_id");
        groupName = bundle.getString("group_name");
        String metaDatasJson = bundle.getString("json_string");
        categoryId = bundle.getString("category_id");
        approvalMetaDatas = StringUtils.isNotEmpty(metaDatasJson) ? Utility.parseJsonList(metaDatasJson, ApprovalMetaData.class)
                : new ArrayList<ApprovalMetaData>();


    }

    @Override
    public void onAddManagerClick(SelectManagerView view, int type) {

        // Keys of the managers already shown are passed to the picker as the preselection, turned
        // into strings.
        ArrayList<String> selectedPersons = new ArrayList<String>();
        List<SelectManagerView.ManagerItem> datas = selectManager.getDatas();

        if (Utility.isNotEmpty((Collection<?>) datas)) {
            for (SelectManagerView.ManagerItem item : datas) {
                selectedPersons.add(String.valueOf(item.getKey()));
            }
        }

        Intent intent = GroupMembers.newIntent(getActivity(), groupId, groupNumber,
                groupName, true, null, selectedPersons);
        // Multi-select picker with select type 1 and the current user hidden; its result returns
        // under request code 16386.
        GroupMembers.setSelectType(intent, 1);
        GroupMembers.setShowSelf(intent, false);

        startActivityForResult(intent, 16386);
    }

    @Override
    public void onRemoveManager(SelectManagerView view, SelectManagerView.ManagerItem item) {
        // Flag cleared before sending so the response takes the remove path. The view's own item
        // object is marked "d" and sent alone.
        useSelectedManagers = false;
        showLoadingMessage(R.string.submitting_data);
        ApprovalMetaData approvalMetaData = (ApprovalMetaData)item;
        approvalMetaData.setOperation("d");

        ApprovalBatchRequest request = new ApprovalBatchRequest();
        List<ApprovalMetaData> metaDatas = new ArrayList<>(1);
        metaDatas.add(approvalMetaData);
        request.metaDatas = metaDatas;

        approvalRequester.submit(request, new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ensureHandler();
        approvalRequester = new cn.soldalix.groups.logic.ApprovalRequester(getAppContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 16386:
                // A Gson parse failure is printed and leaves infos null; a null or empty list
                // submits nothing.
                String text = data.getStringExtra("text");
                Type clazz = new TypeToken<ArrayList<GroupRelationInfo>>() {
                }.getType();

                ArrayList<GroupRelationInfo> infos = null;
                try {
                    infos = JsonUtils.getGson().fromJson(text, clazz);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (Utility.isNotEmpty((Collection<?>) infos)) {
                    // Flag set before submitting so both buildApprovalMetaData and the later
                    // response take the add path.
                    useSelectedManagers = true;
                    submitApprovals(infos);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void dispatchResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId != 9739) {
            super.dispatchResponse(response);
        } else {
            dismissLoadingDialog();
            ApprovalResp resp = (ApprovalResp) response.getData();
            // A missing response or any code other than 1 shows the error and leaves the view
            // unchanged.
            if (resp == null || resp.getCode() != 1) {
                UIAction.showErrorResponse(this, getActivity(), response, 0);
            } else {
                showShortToastResAlt(R.string.success);
                List<ApprovalMetaData> data = resp.getMetaDatas();
                if (Utility.isNotEmpty((Collection<?>) data)) {
                    // After an add every returned entry is added to the view; after a remove only
                    // the first returned entry's user id is used, and nothing is removed when it
                    // is null or cannot be read.
                    if (useSelectedManagers) {
                        List<SelectManagerView.ManagerItem> list = new ArrayList<>();
                        list.addAll(data);
                        selectManager.addManagers(list);
                    } else {
                        Long id = null;
                        try {
                            if(data.get(0)!=null ) {
                                id = data.get(0).getUserId();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (id != null) {
                            selectManager.removeManager(id);
                        }
                    }
                }

            }
        }
    }

    /**
     * 构建批量增删改等信息并提交
     * @param groupResp 审核人信息
     */
    private void submitApprovals(ArrayList<GroupRelationInfo> groupResp) {
        // One ApprovalMetaData per picked person, all in a single request.
        showLoadingMessage(R.string.submitting_data);

        ApprovalBatchRequest request = new ApprovalBatchRequest();
        List<ApprovalMetaData> metaDatas = new ArrayList<>();
        for (GroupRelationInfo item : groupResp) {
            ApprovalMetaData metaData = buildApprovalMetaData(item);
            metaDatas.add(metaData);
        }

        request.metaDatas = metaDatas;
        approvalRequester.submit(request, new WeakRefResponseListener(this));
    }


    /**
     * 构建增删改等信息
     * @param groupRelationInfo 审核人信息
     */
    public ApprovalMetaData buildApprovalMetaData(GroupRelationInfo groupRelationInfo) {
        ApprovalMetaData metaData = new ApprovalMetaData();

        metaData.setGroupNumber(groupNumber);
        metaData.setMetaKey("m_group_audit_default_type");
        // The user id must be a numeric string, as Long.valueOf throws otherwise.
        metaData.setUserId(Long.valueOf(groupRelationInfo.getUserId()));
        metaData.setCategoryId(categoryId);
        String type = "1";
        // With the flag set the entry gets status "1" and operation "1"; otherwise operation "d"
        // and no status. Example: after a pick, each entry carries the group number,
        // m_group_audit_default_type, the user id, the category id, status 1 and operation 1.
        if (useSelectedManagers) {
            metaData.setStatus("1");
        } else {
            type = "d";
        }
        metaData.setOperation(type);
        return metaData;
    }

}
