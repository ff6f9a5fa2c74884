/*
 * Shows a class's course tables as tabs: newIntent opens the shared course-table container for
 * this fragment with the group number, the group name as title and the group id as an extra. No
 * pages exist at first because createFragments returns null; once the container has its requester,
 * loadTableData shows the loading dialog through super and sends request 2565 with the group
 * number and whichever period bounds are set. dispatchResponse handles only 2565 replies, building
 * one tab title and one PersonCourseFragment page per table, and passes every other reply, such as
 * the period list, to the container. Picking a period starts a new screen of this fragment instead
 * of reloading this one.
 */
package cn.soldalix.architecture.course;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.logic.transport.data.AppealTabsResponse;
import cn.soldalix.groups.logic.transport.data.CourseTablePeriodResp;
import cn.soldalix.groups.logic.transport.data.PersonCourseTableResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.TabFragmentAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The course tables of a class (a group's "class schedule" entry), one tab and one page a table, as
 * PersonCourseContainerFragment shows the user's own: CourseRequester.getClassCourseTables (2565) for
 * the group and the period.
 */
@FragmentName("ClassCourseTableFragment")
public class ClassCourseTableFragment extends CourseTableContainerFragment {

    /** The tables of the class numbered groupNumber (id groupId), headed by its name. */
    public static Intent newIntent(Context context, String groupId, String groupNumber, String groupName) {
        // Start and end are null here, so the first screen asks for the class's tables with no
        // date range.
        return CourseTableContainerFragment.newIntent(context, groupNumber, null, null, groupName,
                ClassCourseTableFragment.class).putExtra("group_id", groupId);
    }

    @Override
    protected List<Fragment> createFragments(NoScrollViewPager pager, TabFragmentAdapter adapter) {
        // The pages come with the tables (2565).
        return null;
    }

    @Override
    protected void onPeriodSelected(CourseTablePeriodResp.Data period) {
        // The period's tables open on a screen of their own.
        startActivity(CourseTableContainerFragment.newIntent(getActivity(), mGroupNumer, period.startTime,
                period.endTime, period.name, ClassCourseTableFragment.class));
    }

    @Override
    protected void loadTableData() {
        // super shows the loading dialog that the 2565 reply dismisses.
        super.loadTableData();
        Map<String, String> params = new HashMap<>(3);
        params.put("groupNumber", mGroupNumer);
        // Each date is sent only when set, so the map holds one to three entries.
        if (mStartTime != null) {
            params.put("startDate", mStartTime);
        }
        if (mEndTime != null) {
            params.put("endDate", mEndTime);
        }
        mRequester.getClassCourseTables(params, new WeakRefResponseListener(this));
    }

    @Override
    protected void dispatchResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != 2565) {
            super.dispatchResponse(response);
            return;
        }
        dismissLoadingDialog();
        PersonCourseTableResp resp = (PersonCourseTableResp) response.getData();
        if (resp == null || resp.getCode() != 1) {
            showResponseError(response);
            return;
        }
        List<PersonCourseTableResp.Table> tables = resp.tables;
        // An empty table list leaves the tabs and pages unchanged and shows no error.
        if (Utility.isEmpty(tables)) {
            return;
        }
        List<AppealTabsResponse.AppealTab.AppealTemplet> titles = new ArrayList<>(tables.size());
        List<Fragment> pages = new ArrayList<>(tables.size());
        for (PersonCourseTableResp.Table table : tables) {
            AppealTabsResponse.AppealTab.AppealTemplet title = new AppealTabsResponse.AppealTab.AppealTemplet();
            title.name = table.title;
            titles.add(title);
            // Each table goes as JSON to a page without a title bar, and the tab at index i names
            // table i.
            pages.add(PersonCourseFragment.newInstance(JsonUtils.getGson().toJson(table), false));
        }
        setTabTitles(titles);
        setFragments(pages);
    }
}
