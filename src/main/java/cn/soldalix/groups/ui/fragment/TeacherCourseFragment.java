/*
 * Seeds the inherited category picker with the teacher's kept course keys before the base setup
 * runs, shows the group's subjects from the cache and then from the network, and on OK compares
 * the checked set with the kept rows to build one members-update call. The kept list read once in
 * onCreate is the base of that comparison: kept rows that are no longer checked become "d" items
 * by their row id, and checked subjects whose id is not among the kept keys become new items.
 * Replies come back through dispatchResponse, where 1280 refreshes the list and 2055 closes the
 * page with its result.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ext.api.request.ClassRequest;
import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.school.data.MemberInfo;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

/**
 * The courses a teacher gives in a class (the member card's teacher course row): the group's subjects (category
 * type "28", request 1280, the kept list first), those the teacher has checked; OK keeps them as the member's
 * "m_teach_course" items (key: the subject's id, obj: its name), adding the new ones and deleting ("d") the
 * ones unchecked, by the members update (ClassRequest.updateMembers, 2055), as the card's duty picker
 * (SelectPostionCategoryFragment) does for "m_user_duty". Arguments: "group_number", "title", "member_id" (the
 * member row), "person_id", "member_type", "group_type".
 */
@FragmentName("TeacherCourseFragment")
public class TeacherCourseFragment extends BaseCategoryFragment {

    /**
     * Category type of the subjects; both the cache lookup and the network request in
     * loadCategories use it.
     */
    private static final String SUBJECT_TYPE = "28";
    /**
     * Meta type under which the courses are kept locally (queried in onCreate) and under which
     * each new item is sent.
     */
    private static final String META_TYPE = "m_teach_course";

    private String memberId;
    private String personId;
    private String memberType;
    private String groupType;
    /** The teacher's courses as kept before this page. */
    private List<ContentHelper.GroupSetting> savedCourses;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The preselected ids and the mode are written into the arguments before super.onCreate is
        // called at the end, so whatever the base onCreate reads from its arguments already
        // includes them. Without arguments nothing is set and savedCourses stays null, which
        // onClick allows for.
        Bundle args = getArguments();
        if (args != null) {
            memberId = args.getString("member_id");
            personId = args.getString("person_id");
            memberType = args.getString("member_type");
            groupType = args.getString("group_type");
            savedCourses = ContentHelper.GroupSetting.queryList(getActivity(), getCurrentUserId(), META_TYPE, personId,
                    args.getString("group_number"));
            // Only rows with a non-empty key are preselected; a row with an empty key still stays
            // in savedCourses and, since it cannot be among the checked ids, is sent for deletion
            // on OK.
            ArrayList<String> ids = new ArrayList<>();
            for (ContentHelper.GroupSetting course : savedCourses) {
                if (!StringUtils.isEmpty(course.getKey())) {
                    ids.add(course.getKey());
                }
            }
            args.putStringArrayList("selected_ids_in", ids);
            args.putInt("select_mode", 2);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadCategories(String categoryType, long categoryId, String categoryCode) {
        String userId = getCurrentUserId();
        // The cached list is shown first, and only when its code is 1 and it has categories; the
        // request below is sent in every case, so with a usable cache showCategories runs twice,
        // once now and once on reply 1280.
        CategoryResp cached = Utility.getCachedData(getActivity().getApplicationContext(), userId,
                DataRequest.getCategoryCacheKey(userId, groupId, null, SUBJECT_TYPE, null, null, null, null),
                CategoryResp.class);
        if (cached != null && cached.getCode() == 1 && cached.getCategories() != null) {
            showCategories(cached.getCategories());
        }
        ensureHandler();
        new DataRequest(getActivity().getApplicationContext()).loadCategories(userId, 0L, SUBJECT_TYPE, groupId,
                true, new WeakRefResponseListener(this));
    }

    @Override
    protected void dispatchResponse(Response response) {
        // Replies that arrive after the fragment has left its activity are dropped before they
        // touch the list or return a result.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 1280: {
                CategoryResp resp = (CategoryResp) response.getData();
                // On a failed reply the error is reported and any list already shown from the
                // cache is left on screen.
                if (resp == null || resp.getCode() != 1) {
                    UIAction.handleResponseError(this, getActivity(), response, 0);
                    return;
                }
                if (resp.getCategories() != null) {
                    showCategories(resp.getCategories());
                }
                break;
            }
            case 2055: {
                // The loading dialog from onClick is dismissed before the code check, so a failed
                // update also clears it.
                dismissLoadingDialog();
                GroupResp resp = (GroupResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.handleResponseError(this, getActivity(), response, 0);
                    return;
                }
                Intent data = new Intent();
                GroupRelationInfo relation = resp.getRelation();
                // The result carries the relation's meta data as JSON under "text"; when the reply
                // has no relation or no meta data, the result intent is returned without "text".
                List<MetaData> metaDatas = relation == null ? null : relation.getMetaDatas();
                if (metaDatas != null) {
                    data.putExtra("text", JsonUtils.getGson().toJson(metaDatas));
                }
                returnResult(data);
                break;
            }
            default:
                super.dispatchResponse(response);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.title_right_img_btn) {
            super.onClick(v);
            return;
        }
        // Example: kept keys {"3", "5"} and checked subjects with ids 5 and 7 give two changes:
        // row "3" as a "d" item by its id text, and a new item with key "7" and the subject's
        // name; "5" is unchanged and not sent.
        ArrayList<MemberInfo.MetaDataItem> changes = new ArrayList<>();
        List<String> savedKeys = new ArrayList<>();
        if (savedCourses != null) {
            for (ContentHelper.GroupSetting course : savedCourses) {
                savedKeys.add(course.getKey());
                // If nothing has ever been selected (selectedIds is null), every kept course is
                // marked for deletion.
                if (selectedIds == null || !selectedIds.contains(course.getKey())) {
                    MemberInfo.MetaDataItem item = new MemberInfo.MetaDataItem();
                    item.setId(course.getIdText());
                    item.setStatus("d");
                    changes.add(item);
                }
            }
        }
        if (selectedCategories != null) {
            for (CategoryResp.Category course : selectedCategories) {
                // Subjects without an id are skipped, and subjects already kept are not sent
                // again.
                String key = course.getId() == null ? null : String.valueOf(course.getId());
                if (key == null || savedKeys.contains(key)) {
                    continue;
                }
                MemberInfo.MetaDataItem item = new MemberInfo.MetaDataItem();
                item.setUserId(personId);
                item.setKey(key);
                item.setObj(StringUtils.nullToEmpty(course.getName()));
                item.setMetaType(META_TYPE);
                changes.add(item);
            }
        }
        // With no change at all the page closes without any request.
        if (changes.isEmpty()) {
            closeSelf();
            return;
        }
        // One member row carries every change for this member in this group.
        MemberInfo info = new MemberInfo();
        info.setId(memberId);
        info.setUserId(personId);
        info.setGroupId(groupId);
        info.setUserType(memberType);
        info.setMetaDatas(changes);
        ArrayList<MemberInfo> members = new ArrayList<>();
        members.add(info);
        ensureHandler();
        new ClassRequest(getActivity()).updateMembers(members, groupType, getCurrentUserId(),
                new WeakRefResponseListener(this));
        // The dialog shown here is dismissed in the 2055 branch of dispatchResponse.
        showLoadingById(R.string.submitting_data, false);
    }
}
