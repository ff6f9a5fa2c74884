package cn.soldalix.architecture.course;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseRequester;
import cn.soldalix.groups.logic.transport.data.AppealTabsResponse;
import cn.soldalix.groups.logic.transport.data.CourseTablePeriodResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.TabFragmentAdapter;
import cn.soldalix.groups.ui.base.AbstractMutilTabVpFragment;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.NoScrollViewPager;

import java.util.List;

/**
 * Course tables under tabs, one page a table, for a period ("start_time" ~ "end_time", its name
 * "title" heads the screen) of the group "group_number". The pager does not swipe: the tabs change
 * the page. The title bar's "时段" button lists the periods (CourseRequester.getCoursePeriods, 15875)
 * and the one picked goes to onPeriodSelected. Subclasses give the first pages (createFragments)
 * and load the tables (loadTableData, once the screen is up) through mRequester.
 */
public abstract class CourseTableContainerFragment extends AbstractMutilTabVpFragment {

    private static final int REQUEST_PERIOD = 1;

    protected String mGroupNumer;
    protected String mStartTime;
    protected String mEndTime;
    protected String mPeriodName;
    protected CourseRequester mRequester;
    private TabFragmentAdapter pagerAdapter;

    public static Intent newIntent(Context context, String groupNumber, String startTime, String endTime, String name,
                                   Class<? extends CourseTableContainerFragment> cls) {
        Intent intent = BaseFragment.newIntent(context, cls);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("start_time", startTime);
        intent.putExtra("end_time", endTime);
        intent.putExtra("title", name);
        return intent;
    }

    /** The first pages, before any table is loaded (null: none yet). */
    protected abstract List<Fragment> createFragments(NoScrollViewPager pager, TabFragmentAdapter adapter);

    /** A period was picked from the title bar's list. */
    protected abstract void onPeriodSelected(CourseTablePeriodResp.Data period);

    @Override
    protected int popBackStackSelf() {
        return R.layout.course_table_container;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        mGroupNumer = args.getString("group_number");
        mStartTime = args.getString("start_time");
        mEndTime = args.getString("end_time");
        mPeriodName = args.getString("title");
    }

    @Override
    protected void setupViews() {
        if (StringUtils.isEmpty(mPeriodName)) {
            UIAction.setTitle(this, R.string.course_table_title);
        } else {
            UIAction.setTitle(this, mPeriodName);
        }
        UIAction.addTextButton(getView(), R.string.work_time_type, this);
        NoScrollViewPager pager = (NoScrollViewPager) viewPager;
        pager.setNoScroll(true);
        pagerAdapter = new TabFragmentAdapter(getChildFragmentManager());
        List<Fragment> pages = createFragments(pager, pagerAdapter);
        if (pages != null) {
            setFragments(pages);
        }
    }

    /** The pages, in the tabs' order, through this screen's TabFragmentAdapter. */
    @Override
    public void setFragments(List<Fragment> pages) {
        pagerAdapter.setFragments(pages);
        if (viewPager.getAdapter() != pagerAdapter) {
            viewPager.setAdapter(pagerAdapter);
        }
        viewPager.setOffscreenPageLimit(Math.max(1, pagerAdapter.getCount() - 1));
    }

    @Override
    public List<Fragment> getFragments() {
        return pagerAdapter.getFragments();
    }

    /** The tabs, one a table, in the pages' order. */
    protected void setTabTitles(List<AppealTabsResponse.AppealTab.AppealTemplet> titles) {
        setTabs(titles);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ensureHandler();
        mRequester = new CourseRequester(getAppContext());
        loadTableData();
    }

    /** Loads the tables; subclasses send their request after this. */
    protected void loadTableData() {
        showLoadingById(R.string.loading_data, true);
    }

    @Override
    protected void onRightButtonClick(View v, int id) {
        showLoadingById(R.string.loading_data, true);
        mRequester.getCoursePeriods(new WeakRefResponseListener(this));
    }

    @Override
    protected void dispatchResponse(Response response) {
        if (response.getRequestInfo().getRequestId() == 15875) {
            dismissLoadingDialog();
            CourseTablePeriodResp resp = (CourseTablePeriodResp) response.getData();
            if (resp != null && Utility.isNotEmpty(resp.datas)) {
                SelectCoursePeriodFragment.startForResult(this, REQUEST_PERIOD, resp.datas);
            }
            return;
        }
        super.dispatchResponse(response);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PERIOD && resultCode == Activity.RESULT_OK && data != null) {
            CourseTablePeriodResp.Data period = (CourseTablePeriodResp.Data) data.getSerializableExtra("select_course_period");
            if (period != null) {
                onPeriodSelected(period);
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
