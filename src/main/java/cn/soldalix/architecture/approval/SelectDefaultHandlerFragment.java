/*
 * Person picker for approval handlers that reads an approval category as JSON and lays out its
 * persons according to selectMode. parsePersons keeps the parsed category in approveCategory and
 * fills personList: mode 2 groups approvers into sections by approval order, mode 1 keeps only
 * executors, and any other mode fills the list directly. On submit, modes 1 and 2 hand the
 * selected list back as "text" JSON. Other modes save the category with its persons to the server,
 * and handleResponse closes the screen once request 1311 succeeds.
 */
package cn.soldalix.architecture.approval;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.RVSectionAndContentAdapter;
import cn.soldalix.groups.utils.FragmentListFactory;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.Iterator;
import java.util.List;

@FragmentName("SelectDefaultHandlerFragment")
public class SelectDefaultHandlerFragment extends AbsSelectApprovalPerFragment {

    /**
     * Category parsed in parsePersons; submitApprove does nothing while it is null.
     */
    private CategoryResp.Category approveCategory;
    private String title;

    @Override
    protected void setRelationType(GroupRelationInfo info, Integer sort) {
        // An order of -1 marks an executor; every other order, including null-free positive
        // values, marks an approver.
        info.setType(sort == -1 ? "executor" : "to");
    }

    @Override
    protected void setupAdapter(RVSectionAndContentAdapter<GroupRelationInfo> adapter) {
        adapter.addItemTypeLayout(3, R.layout.group_member_header_item);
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, GroupRelationInfo genericData) {
        // Items whose approveOrder is -1 are drawn as section headers showing only their name.
        if (genericData.approveOrder == -1) {
            holder.setText(R.id.section_title, genericData.getName());
        } else {
            super.bindItem(holder, genericData);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() == 1311) {
            dismissLoadingDialog();
            BaseResp resp = (CategoryResp)response.getData();
            // A missing response or a code other than 1 is reported as an error and the screen
            // stays open; on success an empty result intent closes it.
            if (resp == null || resp.getCode() != 1) {
                UIAction.handleErrorResponse(this, getActivity(), response, 0);
                return;
            } else {
                Intent intent = new Intent();
                returnResult(intent);
            }
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    protected void onSubmitClick(View v, int from) {
        // An empty list does nothing; otherwise at least one entry must be a real person, meaning
        // it has a user id and no itemType, since headers and add items have an itemType.
        if (Utility.isNotEmpty(personList)) {
            boolean valid = false;
            for (GroupRelationInfo person : personList) {
                if (StringUtils.isNotEmpty(person.getUserId()) && person.itemType == null) {
                    valid = true;
                    break;
                }
            }
            if (valid) {
                prepareSelected(personList);
                if (selectMode == 1 || selectMode == 2) {
                    Intent data = createResultIntent();
                    data.putExtra("text", JsonUtils.getGson().toJson(personList));
                    returnResult(data);
                } else {
                    submitApprove();
                }
            } else {
                showShortToastResAlt(R.string.approval_item_toast);
            }
        }
    }

    private void submitApprove() {
        if (approveCategory == null) {
            return;
        }

        Long id = approveCategory.getId();
        // Every entry is stamped with the category id and status "1" before the category and its
        // persons are sent.
        for (GroupRelationInfo person : personList) {
            person.fromId = id;
            person.setStatus("1");
        }

        approveCategory.approveFromPersons = personList;

        CategoryResp categoryResp = new CategoryResp();
        categoryResp.approveFrom = approveCategory;
        ensureHandler();
        showLoadingById(R.string.submitting_data, false);
        new DataRequest(getActivity().getApplicationContext()).saveApproveFrom(mParameter.groupNumber, categoryResp, new WeakRefResponseListener(this));
    }
    @Override
    protected List<GroupRelationInfo> parsePersons(String text) {
        List<GroupRelationInfo> persons = null;
        // If the text does not parse to a category, personList is returned unchanged.
        approveCategory = CategoryResp.Category.fromJson(text);
        if (approveCategory == null) {
            return personList;
        }
        persons = approveCategory.approveFromPersons;
        if(selectMode == 2) {
            // With no persons yet, default sections are built instead.
            if (Utility.isEmpty(persons)) {
                initDefaultSections(persons);
                return personList;
            }
            List<GroupRelationInfo> relationInfoList = FragmentListFactory.newList();
            int max = groupByOrder(persons, relationInfoList);
            // At least three sections are shown, e.g. a highest order of 2 still gives three
            // sections, while 5 gives five.
            if (max < 3) {
                max = 3;
            }
            buildSections(relationInfoList, max);
        } else if (selectMode == 1) {
            if (Utility.isNotEmpty(persons)) {
                Iterator<GroupRelationInfo> iterator = persons.iterator();
                // Removes every non-executor from the category's own list in place, so only
                // executors are appended.
                while (iterator.hasNext()) {
                    GroupRelationInfo info = iterator.next();
                    if (!"executor".equals(info.getType2())) {
                        iterator.remove();
                    }
                }
            }
            appendPersons(personList, persons);
        } else {
            fillPersons(persons);
        }
        return personList;
    }

    @Override
    protected String getTitleText() {
        if (selectMode == 2) {
            return getString(R.string.publish_approval_person);
        } else if (selectMode == 1) {
            return getString(R.string.approval_executor_title);
        } else {
            return title;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title argument is used only when selectMode is neither 1 nor 2.
        title = getArguments().getString("data");
    }
}
