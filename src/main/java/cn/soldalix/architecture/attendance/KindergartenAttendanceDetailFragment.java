/*
 * Shows the kindergarten attendance view for one date and one group. newIntent stores the date and
 * group number as extras, and onCreate copies them into fields. getShowTime then hands the date to
 * the base attendance fragment, and onViewCreated sets the title and points dateView at the same
 * date.
 */
package cn.soldalix.architecture.attendance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.AppSession;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentUtils;

@FragmentName("KindergartenAttendanceDetailFragment")
public class KindergartenAttendanceDetailFragment extends BaseAttendanceFragment {

    private String showTime;

    public static Intent newIntent(Context context, String showTime, String groupNumber) {
        Intent intent = IntentUtils.createIntent(context, KindergartenAttendanceDetailFragment.class);
        intent.putExtra("show_time", showTime);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    @Override
    protected String getShowTime() {
        // Null when the launch arguments have no "show_time".
        return showTime;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        AppSession.getGroupId();
        // groupNumber comes from the arguments, while groupName comes from the session.
        groupNumber = bundle.getString("group_number");
        groupName = AppSession.getGroupName();
        AppSession.getGroupType();
        showTime = bundle.getString("show_time", null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.attendance_title);
        // dateView is set only after super.onViewCreated, which the base class is relied on to
        // have bound.
        dateView.setDate(showTime);
    }
}
