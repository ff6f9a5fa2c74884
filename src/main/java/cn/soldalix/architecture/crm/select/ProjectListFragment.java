/*
 * Lists the approval categories fetched for the group and acts on them according to pageType,
 * which is read from the "type" argument. Type 0 returns the tapped category as JSON to the
 * caller. Type 1 is select mode: it attaches an AppModuleHelper and opens a category editor. Type
 * 2 shows each category's approver count and opens WorkProjectApproveFragment. onStart, and result
 * code 16386 from that screen, both call loadApprovalList. handleResponse turns the reply for
 * request id 9740 into list rows.
 */
package cn.soldalix.architecture.crm.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.architecture.comm.module.AppModuleHelper;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ApprovalRequester;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.ApprovalMetaData;
import cn.soldalix.groups.logic.transport.data.ApprovalResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.BaseListFragment;
import cn.soldalix.groups.ui.fragment.CategoryEditFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * pageName: ProjectListFragment
 */
@SuppressWarnings("unused")
@FragmentName("ProjectListFragment")
public class ProjectListFragment extends BaseListFragment {
    /**
     * Exists only when pageType is 1, and is released in onDestroyView.
     */
    private AppModuleHelper contentAdapter;
    private CategoryResp.Category selectedCategory;
    public int pageType;

    /**
     * selectedId is put in as a one-element "selected_ids_in" list only when it is not empty. type
     * becomes the "type" extra that onCreate reads as pageType.
     */
    public static final Intent createIntent(Context context, String selectedId, String categoryName, String groupNumber, String groupId, String groupName, int type) {
        Intent intent = NormalActivity.createIntent(context, ProjectListFragment.class);
        if (!StringUtils.isEmpty(selectedId)) {
            ArrayList<String> canSelectIds = new ArrayList<>();
            canSelectIds.add(selectedId);
            intent.putExtra("selected_ids_in", canSelectIds);
        }
        intent.putExtra("category_name", categoryName);
        intent.putExtra("is_first", false);
        intent.putExtra("message_type", "1039");
        intent.putExtra("type", type);
        NormalActivity.putGroupInfo(intent, groupId, groupNumber, groupName, null);
        return intent;
    }

    @Override
    protected boolean isRefreshEnabled() {
        return true;
    }

    @Override
    protected boolean isSelectMode() {
        // Only type 1 counts as select mode.
        return 1 == pageType;
    }

    @Override
    protected void onAttachContext(Context context) {

    }

    @Override
    public void bindCategory(TextView view, CategoryResp.Category category) {
        // Only type 2 labels rows, and the cast requires its rows to be ApprovalPerson. A null or
        // empty toUsers shows the default approver text; otherwise it shows the count, e.g. two
        // users fill the format with 2.
        if (pageType == 2) {
            List<ApprovalMetaData> toUsers = ((ApprovalResp.ApprovalPerson)category).getToUsers();
            if (Utility.isEmpty(toUsers)) {
                view.setText(R.string.set_work_default_approval_person);
            } else {
                view.setText(getString(R.string.group_info_count_fmt, toUsers.size()));
            }
        }
    }

    @Override
    protected void loadApprovalList(String categoryId, long startTime, String groupNumber) {
        ApprovalRequester approvalRequester = new ApprovalRequester(getAppContext());
        // The request is keyed by this.groupNumber; the categoryId, startTime and groupNumber
        // arguments do not change it.
        approvalRequester.getApprovalCategories(this.groupNumber, new WeakRefResponseListener(this));
    }

    @Override
    public void onCategorySelected(CategoryResp.Category category) {
        currentCategory = category;
        showProgress();
        // Saves a category whose id is the chosen category's categoryId, with status "d", through
        // the category manager.
        CategoryResp.Category parent = new CategoryResp.Category();
        parent.setId(currentCategory.getCategoryId());
        parent.setStatus("d");
        getCategoryManager().saveCategory(getUserId(), getCategoryType(), groupNumber, parent, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Other request ids go to the parent; only 9740 is read here as an ApprovalResp.
        if (response.getRequestInfo().getRequestId() != 9740) {
            super.handleResponse(response);
            return;
        }

        ApprovalResp resp = (ApprovalResp) response.getData();
        // A null body or any code other than 1 goes to the shared error handler.
        if (resp == null || resp.getCode() != 1) {
            UIAction.handleResponseError(this, getActivity(), response, 0);
            return;
        }

        if (resp.getApprovalPersons() != null) {
            ArrayList<CategoryResp.Category> all = new ArrayList<>();
            all.addAll(resp.getApprovalPersons());
            for (CategoryResp.Category c: all) {
                // Copies categoryId into id so that code reading getId, such as the edit intent in
                // onItemClick, sees the category id.
                c.setId(c.getCategoryId());
            }
            showCategories(all);
        } else {
            // A reply without approval persons empties the list rather than keeping stale rows.
            listAdapter.setData(null);
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (pageType == 1) {
            // Module content for this group is queried with message type "1039", matching the type
            // put into createIntent.
            contentAdapter = new AppModuleHelper(this, getActivity(),
                    ContentHelper.ContentRecord.query(getActivity(), groupNumber), "1039", getUserId());
            contentAdapter.attach(listView, -1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 16386 is the code used when opening the approve screen in onItemClick, so a
                // successful return reloads the categories.
                case 16386:
                    loadApprovalList(getUserId(), 0L, groupNumber);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "type" gives 0, the mode that returns the tapped category as JSON.
        pageType = getArguments().getInt("type", 0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (contentAdapter != null) {
            contentAdapter.release();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            ListView listView = (ListView) parent;
            // Taps on header rows give negative adjusted positions and are ignored.
            if (position - listView.getHeaderViewsCount() < 0) {
                return;
            }
        }

        selectedCategory = (CategoryResp.Category) parent.getItemAtPosition(position);

        ApprovalResp.ApprovalPerson person = (ApprovalResp.ApprovalPerson) parent.getItemAtPosition(position);
        if (selectedCategory == null) {
            return;
        }

        switch (pageType) {
            case 0: {
                Intent data = new Intent();
                // The category JSON goes back under "text", which PublishWorkOrderFragment reads
                // for request 400.
                data.putExtra("text", selectedCategory.toJson());
                finishWithResult(data);
            }
            break;
            case 1: {
                currentCategory = (CategoryResp.Category) parent.getItemAtPosition(position);
                if (currentCategory == null) {
                    return;
                }
                // The editor is opened with the category id as text plus the edit title, name,
                // hint, empty toast and max length from the base list.
                Intent intent = NormalActivity.createEditCategoryIntent(getActivity(), groupNumber, String.valueOf(currentCategory.getId()), getCategoryType());
                EditSingleText.setupIntent(intent, getEditTitle(), currentCategory.getName(), getEditHint(), getEditEmptyToast(),
                        getEditMaxLength(), 1, true, CategoryEditFragment.EDIT_OPTION);
                startActivityForResult(intent, 1);
            }
            break;
            case 2:
                // The row's approvers and its categoryId go to the approve screen under code
                // 16386.
                List<ApprovalMetaData> toUsers = person.toUsers;
                startActivityForResult(WorkProjectApproveFragment.newIntent(getContext(),
                        groupNumber, groupName, groupId, toUsers,
                        String.valueOf(selectedCategory.getCategoryId()))
                        , 16386);
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on every start, so the list is fresh after returning from another screen.
        loadApprovalList(getUserId(), 0, groupNumber);
    }

    @Override
    protected void initViews() {
        // The parent's view setup runs only in select mode.
        if (pageType == 1) {
            super.initViews();
        }
    }
}
