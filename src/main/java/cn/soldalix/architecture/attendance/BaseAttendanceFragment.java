package cn.soldalix.architecture.attendance;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.architecture.reports.CommonTableFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AttendanceRequest;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The attendance of the group groupNumber (groupName) on one day (getShowTime, a date text; none: today): a date
 * line under the title bar and the day's attendance report of the group (the attendance app's summary, request
 * 10496, with the day as "date") shown as CommonTableFragment shows a report, one table per section.
 */
public abstract class BaseAttendanceFragment extends CommonTableFragment {

    /** The attendance app's message type. */
    protected static final String ATTENDANCE_TYPE = "1237";

    /** The group's name (groupNumber, the group, is CommonTableFragment's). */
    protected String groupName;

    protected DateView dateView;

    /** The day shown (a date text); null for today. */
    protected abstract String getShowTime();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView text = new TextView(getActivity());
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Under the title bar (the layout's first child).
        ((ViewGroup) view).addView(text, 1);
        dateView = new DateView(text);
        dateView.setDate(getShowTime());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (StringUtils.isEmpty(groupNumber)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        String day = getShowTime();
        if (StringUtils.isNotEmpty(day)) {
            params.put("date", DateUtils.formatDate(getActivity(), day));
        }
        ensureHandler();
        showLoadingMessage(R.string.loading_data);
        new AttendanceRequest(getAppContext()).loadReport(getCurrentUserId(), groupNumber, ATTENDANCE_TYPE, params,
                new WeakRefResponseListener(this));
    }

    /** The date line: the day shown, as yyyy-MM-dd (today when none is given). */
    public class DateView {

        private final TextView text;

        DateView(TextView text) {
            this.text = text;
        }

        public void setDate(String date) {
            text.setText(StringUtils.isEmpty(date) ? DateUtils.formatDate(new Date())
                    : DateUtils.formatDate(getActivity(), date));
        }
    }
}
