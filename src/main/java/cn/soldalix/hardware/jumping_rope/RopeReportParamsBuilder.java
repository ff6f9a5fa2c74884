package cn.soldalix.hardware.jumping_rope;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.JumpRopeReportData;
import cn.soldalix.groups.utils.GsonHolder;
import cn.soldalix.groups.utils.StringUtils;

import java.util.Map;

/**
 * Builds the page of one report of JumpinRopeReportsContainerFragment's tabs: the report's params
 * (JumpRopeReportData.ReportParams.ReportParamValues, as JSON) shown one row per name and value.
 * The message id of the report comes along under "msg_id".
 */
public final class RopeReportParamsBuilder {

    private RopeReportParamsBuilder() {
    }

    public static Fragment newInstance(String params, String msgId) {
        Bundle args = new Bundle();
        args.putString("text", params);
        args.putString("msg_id", msgId);
        ParamsPage page = new ParamsPage();
        page.setArguments(args);
        return page;
    }

    /** Adds one row (pref_item: name, value) per parameter of values to rows. */
    public static void addRows(LayoutInflater inflater, ViewGroup rows,
                               JumpRopeReportData.ReportParams.ReportParamValues values) {
        if (values == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            View row = inflater.inflate(R.layout.pref_item, rows, false);
            ((TextView) row.findViewById(R.id.key)).setText(StringUtils.nullToEmpty(entry.getKey()));
            ((TextView) row.findViewById(R.id.value)).setText(format(entry.getValue()));
            row.findViewById(R.id.arrow).setVisibility(View.GONE);
            rows.addView(row);
        }
    }

    /** Whole numbers without ".0"; texts as they are; lists and objects as their JSON. */
    private static String format(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Double) {
            double d = (Double) value;
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
                return String.valueOf((long) d);
            }
            return String.valueOf(d);
        }
        if (value instanceof String || value instanceof Boolean || value instanceof Number) {
            return String.valueOf(value);
        }
        return GsonHolder.getGson().toJson(value);
    }

    /** The page: a row per parameter, its name on the left and its value on the right. */
    public static class ParamsPage extends Fragment {

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.report_params_page, container, false);
            ViewGroup rows = (ViewGroup) view.findViewById(R.id.report_params);
            String json = getArguments() == null ? null : getArguments().getString("text");
            JumpRopeReportData.ReportParams.ReportParamValues values = StringUtils.isEmpty(json) ? null
                    : GsonHolder.getGson().fromJson(json, JumpRopeReportData.ReportParams.ReportParamValues.class);
            addRows(inflater, rows, values);
            return view;
        }
    }
}
