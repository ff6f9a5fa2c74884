/*
 * Lets the user pick a student's school or class positions and saves the choice into the student's
 * record. createIntent packs the ids and turns the record's current positions, a JSON list, into
 * the ids that start picked, and onCreate reads those extras back. loadCategories asks for the
 * school's position tree, and dispatchResponse turns the matching branch into rows. Tapping the
 * title bar's right button runs saveRecord, whose reply comes back through the same
 * dispatchResponse. Both requests use createResponseListener, so dispatchResponse tells them apart
 * by request id.
 */
package cn.soldalix.architecture.student_records;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.PositionResp;
import cn.soldalix.groups.logic.transport.data.StudentInfoRequest;
import cn.soldalix.groups.logic.transport.data.StudentRecordDetail;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.BaseCategoryFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the positions of a student in the student's record: the school positions (type 1) or the
 * class positions (type 2). The list is the school's positions (request 1325); those of the record
 * (selectName, a JSON list of categories) start picked. OK saves the picked ones into the record
 * and tells the record screens (MODIFY_INFO) to load it again.
 */
@FragmentName("SelectStudenPositionFragment")
public class SelectStudenPositionFragment extends BaseCategoryFragment {

    /** The school positions of the record. */
    public static final int TYPE_SCHOOL = 1;
    /** The class positions of the record. */
    public static final int TYPE_CLASS = 2;

    public static Intent createIntent(Context context, String schoolId, int type, String contactId,
                                      String contactName, String archiveId, String selectName) {
        Intent intent = NormalActivity.createIntent(context, SelectStudenPositionFragment.class);
        intent.putExtra("school_id", schoolId);
        intent.putExtra("position_type", type);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("contact_name", contactName);
        intent.putExtra("ArchiveId", archiveId);
        intent.putExtra("select_mode", 2);
        intent.putExtra("title", context.getString(type == TYPE_SCHOOL ? R.string.student_school_job
                : R.string.student_class_job));
        // The positions of the record start picked (by id).
        List<CategoryResp.Category> selected = StringUtils.isEmpty(selectName) ? null
                : Utility.parseJsonArray(selectName, CategoryResp.Category.class);
        // An empty selectName leaves selected null, so no id list is put and nothing starts
        // picked.
        if (selected != null && !selected.isEmpty()) {
            ArrayList<String> ids = new ArrayList<>();
            for (CategoryResp.Category category : selected) {
                // Entries without an id are skipped. The rest are passed as strings, so "7" stands
                // for id 7.
                if (category != null && category.getId() != null) {
                    ids.add(String.valueOf(category.getId()));
                }
            }
            intent.putStringArrayListExtra("selected_ids_in", ids);
        }
        return intent;
    }

    private String schoolId;
    private int positionType;
    private String contactId;
    private String archiveId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments every field stays unset and positionType stays 0. The range check in
        // dispatchResponse then yields no rows, and saveRecord returns at once because contactId
        // is empty.
        if (args == null) {
            return;
        }
        schoolId = args.getString("school_id");
        // A missing type falls back to class positions, and saveRecord treats any type other than
        // TYPE_SCHOOL as class jobs.
        positionType = args.getInt("position_type", TYPE_CLASS);
        contactId = args.getString("contact_id");
        archiveId = args.getString("ArchiveId");
    }

    @Override
    protected void loadCategories(String categoryType, long categoryId, String categoryCode) {
        showLoading();
        getCategoryService().getPositionCategories(schoolId, getCurrentUserId(), createResponseListener());
    }

    @Override
    protected void dispatchResponse(Response response) {
        // The reply can arrive after the fragment is detached, and its activity is needed below,
        // so such a reply is dropped.
        if (!isAdded()) {
            return;
        }
        dismissLoadingDialog();
        if (response.getRequestInfo().getRequestId() == 1325) {
            // The school's positions in order: the first holds the school positions, the second
            // the class positions; the categories under it are the rows.
            PositionResp resp = (PositionResp) response.getData();
            List<CategoryResp.Category> categories = new ArrayList<>();
            // positionType is used as a 1-based index, so type 1 reads positions[0] and type 2
            // reads positions[1]. A missing reply or a type outside 1..size shows an empty list
            // instead of failing on the index.
            if (resp != null && resp.positions != null && positionType >= 1 && positionType <= resp.positions.size()) {
                PositionResp.PositionItem position = resp.positions.get(positionType - 1);
                if (position != null && position.categorys != null) {
                    for (PositionResp.PositionItem item : position.categorys) {
                        CategoryResp.Category category = new CategoryResp.Category();
                        category.setId(item.id);
                        category.setName(item.name);
                        categories.add(category);
                    }
                }
            }
            showCategories(categories);
            return;
        }
        // The record was saved.
        Object data = response.getData();
        // Any reply other than request 1325 is taken as the save's reply, and only code 1 counts
        // as success. Anything else goes to the shared error handling and the page stays open.
        if (data instanceof BaseResp && ((BaseResp) data).getCode() == 1) {
            LocalBroadcastManager.getInstance(getActivity())
                    .sendBroadcast(new Intent("com.cmcc.smartschool.action.MODIFY_INFO"));
            closeSelf();
            return;
        }
        UIAction.handleResponseError(this, getActivity(), response, 0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_right_img_btn) {
            saveRecord();
            return;
        }
        super.onClick(v);
    }

    /** Sends the picked positions (id and name of each) as the record's positions of this type. */
    private void saveRecord() {
        // Without a contact id there is no record to address, so OK does nothing.
        if (StringUtils.isEmpty(contactId)) {
            return;
        }
        List<CategoryResp.Category> jobs = new ArrayList<>();
        // The picked categories are copied down to id and name only. When nothing is picked, an
        // empty list is sent for this type.
        if (selectedCategories != null) {
            for (CategoryResp.Category category : selectedCategories) {
                CategoryResp.Category job = new CategoryResp.Category();
                job.setId(category.getId());
                job.setName(category.getName());
                jobs.add(job);
            }
        }
        StudentRecordDetail detail = new StudentRecordDetail();
        // Only one of the two lists is set on detail, so the JSON carries just this type's
        // positions.
        if (positionType == TYPE_SCHOOL) {
            detail.setSchoolJobs(jobs);
        } else {
            detail.setClassJobs(jobs);
        }
        StudentInfoRequest.StudentInfo info = new StudentInfoRequest.StudentInfo();
        // contactId must hold a decimal number, because Long.parseLong throws
        // NumberFormatException on anything else.
        info.setId(Long.parseLong(contactId));
        info.setArchiveId(archiveId);
        info.setRecordJson(JsonUtils.getGson().toJson(detail));
        // "1" is the student's own info (StudentRecordFragment); "2" the record.
        info.setType("2");
        StudentInfoRequest request = new StudentInfoRequest();
        request.setInfo(info);
        // The loading dialog is dismissed in dispatchResponse when the reply arrives.
        showLoadingById(R.string.submitting_data, false);
        prepareRequest();
        new UserManager(getActivity()).updateStudentInfo(request, getCurrentUserId(), createResponseListener());
    }
}
