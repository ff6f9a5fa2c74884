/*
 * Shows the current user's personal course tables for a chosen date range, one tab page per
 * returned table. loadTableData sends the request with the user id and any start and end dates
 * already set on the container. The reply with request id 2564 yields one PersonCourseFragment per
 * table, built from that table serialized to JSON, while the tab titles are gathered from each
 * table's title on a background thread. Picking another period opens a fresh container of this
 * class for that range instead of reloading this one.
 */
package cn.soldalix.architecture.course;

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

import com.chad.library.adapter.base.BaseQuickAdapter;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@FragmentName("PersonCourseContainerFragment")
public class PersonCourseContainerFragment extends CourseTableContainerFragment {

    @Override
    protected List<Fragment> createFragments(NoScrollViewPager pager, TabFragmentAdapter adapter) {
        return null;
    }

    @Override
    protected void onPeriodSelected(CourseTablePeriodResp.Data period) {
        // The chosen period's start, end and name are handed to a new screen of this same class.
        startActivity(CourseTableContainerFragment.newIntent(getActivity(), mGroupNumer, period.startTime, period.endTime, period.name, PersonCourseContainerFragment.class));
    }

    @Override
    protected void setupAdapter(BaseQuickAdapter adapter) {
    }

    @Override
    protected void dispatchResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        // Any other request id is left to the base container.
        if (requestId != 2564) {
            super.dispatchResponse(response);
            return;
        }
        PersonCourseTableResp tableResp = (PersonCourseTableResp) response.getData();
        List<PersonCourseTableResp.Table> tables = tableResp.tables;
        // An empty or missing table list leaves the screen unchanged: no tabs and no pages are
        // set.
        if (Utility.isEmpty(tables)) {
            return;
        }
        // Collect the table titles off the main thread, then show them as tabs
        addDisposable(Observable.fromIterable(tables)
                .collect(new Callable<List<AppealTabsResponse.AppealTab.AppealTemplet>>() {
                    @Override
                    public List<AppealTabsResponse.AppealTab.AppealTemplet> call() {
                        return new ArrayList<>();
                    }
                }, new io.reactivex.functions.BiConsumer<List<AppealTabsResponse.AppealTab.AppealTemplet>, PersonCourseTableResp.Table>() {
                    @Override
                    public void accept(List<AppealTabsResponse.AppealTab.AppealTemplet> list1, PersonCourseTableResp.Table data) {
                        // Only the name is filled in, so the template object here just carries one
                        // tab title.
                        AppealTabsResponse.AppealTab.AppealTemplet t = new AppealTabsResponse.AppealTab.AppealTemplet();
                        t.name = data.title;
                        list1.add(t);
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<List<AppealTabsResponse.AppealTab.AppealTemplet>>() {
                    @Override
                    public void accept(List<AppealTabsResponse.AppealTab.AppealTemplet> templets) {
                        // The titles arrive asynchronously and so may be applied after
                        // setFragments below; both lists follow the order of tables.
                        setTabTitles(templets);
                    }
                }));

        List<Fragment> fragments = new ArrayList<>();
        // Page i gets table i as a JSON string, matching title i in the collected list.
        for (int i = 0; i < tables.size(); i++) {
            PersonCourseTableResp.Table table = tables.get(i);
            fragments.add(PersonCourseFragment.newInstance(JsonUtils.getGson().toJson(table), false));
        }
        setFragments(fragments);
    }

    @Override
    protected void loadTableData() {
        // The base loading runs first, then the personal table request.
        super.loadTableData();
        // Capacity 3 fits userId plus the two optional dates; a date whose field is null is left
        // out rather than sent empty.
        Map<String, String> params = new HashMap<>(3);
        params.put("userId", getCurrentUserId());
        if (mStartTime != null) {
            params.put("startDate", mStartTime);
        }
        if (mEndTime != null) {
            params.put("endDate", mEndTime);
        }
        // The listener wraps this fragment, so the reply comes back through dispatchResponse.
        mRequester.getPersonCourseTables(getCurrentUserId(), params, new WeakRefResponseListener(this));
    }

}
