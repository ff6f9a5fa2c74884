/*
 * Lists a group's subject categories for picking one, reusing the category list and loading flow
 * of ChapterTabFragment with the category type fixed and the version and subject cleared. onCreate
 * reads the arguments before onViewCreated marks the earlier pick in the adapter.
 * onActivityCreated first shows any cached response kept under the same key, then asks the server
 * again. The cached list goes through showCategories, which may put a "no course" row on top. A
 * tap on a real row ends the screen with that course in the result intent.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.Collections;

/**
 * SelectCourse's screen: the courses (subjects, category type "28") of the group numbered
 * "group_number", the kept list first, then the server's (request 1280); the course picked before
 * ("course_id") is checked. With "show_none" the list starts with "no course" (id -1). A tap returns
 * the course as "category_id" and "category_name" (and its JSON under "text").
 */
@FragmentName("CourseSelectFragment")
public class CourseSelectFragment extends ChapterTabFragment {

    /**
     * Category type used in both the cache key and the server request, so the cached list and the
     * fresh list are the same kind.
     */
    private static final String SUBJECT_TYPE = "28";

    /**
     * Id of the course picked earlier, to be checked in the list; null or empty checks nothing.
     */
    private String courseId;
    /**
     * When true, showCategories puts a made-up row with id -1 before the real courses.
     */
    private boolean showNone;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments no course is checked and no "no course" row is added, but the type and
        // cleared fields below still apply.
        if (args != null) {
            courseId = args.getString("course_id");
            showNone = args.getBoolean("show_none", false);
        }
        // Set on the inherited fields in onCreate, before the view and the requests are set up.
        categoryType = SUBJECT_TYPE;
        versionId = null;
        subjectId = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.select_course_title);
        if (!StringUtils.isEmpty(courseId)) {
            // A single-element list, so at most this one course starts checked.
            getAdapter().setCheckedIds(Collections.singletonList(courseId));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getCurrentUserId();
        // The key is built from the same user, group number and subject type as the request below,
        // so a list kept for this group shows at once while the server is asked again.
        CategoryResp cached = Utility.getCachedData(getActivity().getApplicationContext(), userId,
                DataRequest.getCategoryCacheKey(userId, groupNumber, null, SUBJECT_TYPE, null, null, null, null),
                CategoryResp.class);
        // Code 1 marks a successful response; a cached failure is skipped and only the server's
        // list is shown.
        if (cached != null && cached.getCode() == 1) {
            showCategories(cached.getCategories());
        }
        ensureHandler();
        // The loading state is shown even when cached rows are already on screen.
        showLoading();
        new DataRequest(getActivity().getApplicationContext()).loadCategories(userId, 0L, SUBJECT_TYPE, groupNumber,
                true, new WeakRefResponseListener(this));
    }

    @Override
    public void showCategories(List<CategoryResp.Category> categories) {
        if (!showNone) {
            super.showCategories(categories);
            return;
        }
        // Example: two courses become three rows, "no course" (id -1) at position 0, then the two
        // in their order; a null list gives only the "no course" row.
        List<CategoryResp.Category> list = new ArrayList<>();
        CategoryResp.Category none = new CategoryResp.Category();
        none.setId(-1L);
        none.setName(getString(R.string.select_course_none));
        list.add(none);
        if (categories != null) {
            list.addAll(categories);
        }
        super.showCategories(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A header row has a position below the header count and is ignored; other positions are
        // not shifted, because the ListView's getItemAtPosition already counts headers.
        if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }
        CategoryResp.Category course = (CategoryResp.Category) parent.getItemAtPosition(position);
        // A row with no id is ignored; the "no course" row has id -1, so picking it returns "-1"
        // as category_id.
        if (course == null || course.getId() == null) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("category_id", String.valueOf(course.getId()));
        data.putExtra("category_name", course.getName());
        data.putExtra("text", course.toJson());
        finishWithResult(data);
    }
}
