/*
 * Shows the periods handed in as a list and returns the one tapped to the screen that started it.
 * startForResult puts the list in the intent, and onCreate reads it back from the arguments as a
 * Serializable. onViewCreated hands the list to the adapter, convertItem fills each row, and
 * onItemClick ends the screen with the chosen period.
 */
package cn.soldalix.architecture.course;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CourseTablePeriodResp;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * Picks one course table period from the list passed in (PublishMediationCourseMessageFragment).
 * Each row shows the period's name and its start and end; the tapped period goes back as a
 * Serializable under "select_course_period".
 */
@FragmentName("SelectCoursePeriodFragment")
public class SelectCoursePeriodFragment extends SimpleListFragment<CourseTablePeriodResp.Data> {

    /**
     * Null when there are no arguments or no "periods" entry; setItems then receives null.
     */
    private ArrayList<CourseTablePeriodResp.Data> periods;

    /**
     * Starts this screen for a result; the host's onActivityResult gets requestCode, with the
     * chosen period under "select_course_period".
     */
    public static void startForResult(Fragment host, int requestCode, ArrayList<CourseTablePeriodResp.Data> periods) {
        Intent intent = BaseFragment.newIntent(host.getActivity(), SelectCoursePeriodFragment.class);
        intent.putExtra("periods", periods);
        host.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The unchecked cast relies on the caller having put an ArrayList of periods under
        // "periods", as startForResult does.
        periods = args == null ? null : (ArrayList<CourseTablePeriodResp.Data>) args.getSerializable("periods");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.work_time_type);
        setItems(periods);
    }

    @Override
    public void convertItem(BaseRVHolderWrapper helper, CourseTablePeriodResp.Data item) {
        super.convertItem(helper, item);
        helper.setText(R.id.key, StringUtils.nullToEmpty(item.name));
        // The row value is the period's start and end formatted through dom_add_per_fmt; a missing
        // time shows as an empty string instead of "null".
        helper.setText(R.id.value, getString(R.string.dom_add_per_fmt, StringUtils.nullToEmpty(item.startTime),
                StringUtils.nullToEmpty(item.endTime)));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // A null item is ignored, so no result without a period is ever returned.
        CourseTablePeriodResp.Data period = (CourseTablePeriodResp.Data) adapter.getItem(position);
        if (period == null) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("select_course_period", period);
        returnResult(data);
    }
}
