/*
 * Renders one course table handed over as JSON: newInstance stores the JSON under "text" with the
 * standalone flag, and onViewCreated parses it with the shared Gson, shows or hides the title bar,
 * then fills the MediationCourseTableViewInfo with the headers and rows. With no headers,
 * including when the JSON is empty, the table view is hidden and the empty text shown instead.
 */
package cn.soldalix.architecture.course;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.MediationCourseTableResp;
import cn.soldalix.groups.logic.transport.data.PersonCourseTableResp;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.table.MediationCourseTableViewInfo;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * One course table of the user ("text", a PersonCourseTableResp.Table in JSON): its column titles
 * over its rows of courses, the columns sharing the screen's width. As a tab page ("standalone"
 * false) it has no title bar; on its own the table's title heads it.
 */
@FragmentName("PersonCourseFragment")
public class PersonCourseFragment extends BaseFragment {

    public static PersonCourseFragment newInstance(String json, boolean standalone) {
        Bundle args = new Bundle();
        args.putString("text", json);
        args.putBoolean("standalone", standalone);
        PersonCourseFragment fragment = new PersonCourseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int popBackStackSelf() {
        // The select_exchange_course layout is reused; its date title is always hidden in
        // onViewCreated.
        return R.layout.select_exchange_course;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        String json = args.getString("text");
        PersonCourseTableResp.Table table = StringUtils.isEmpty(json) ? null
                : JsonUtils.getGson().fromJson(json, PersonCourseTableResp.Table.class);
        if (!args.getBoolean("standalone", false)) {
            view.findViewById(R.id.title_bar).setVisibility(View.GONE);
        } else {
            // Standalone with no table gives an empty title rather than null.
            UIAction.setTitle(this, table == null ? "" : StringUtils.emptyIfNull(table.title));
        }
        view.findViewById(R.id.title_date).setVisibility(View.GONE);
        MediationCourseTableViewInfo tableView = (MediationCourseTableViewInfo) view.findViewById(R.id.time_table);
        View emptyView = view.findViewById(R.id.empty_text);
        List<String> headers = table == null ? null : table.headers;
        if (Utility.isEmpty(headers)) {
            tableView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        int margin = getResources().getDimensionPixelOffset(R.dimen.pref_item_key_margin_left);
        // Each column gets an equal share of the screen width less both side margins and 5 more
        // pixels; a 1080-pixel screen, 32-pixel margins and 7 headers give (1080 - 64 - 5) / 7 =
        // 144, the remainder being dropped.
        int width = (KeyboardUtils.getScreenWidth(getContext()) - margin * 2 - 5) / headers.size();
        int[] widths = new int[headers.size()];
        for (int i = 0; i < widths.length; i++) {
            widths[i] = width;
        }
        tableView.setHeaders(headers.toArray(new String[headers.size()]), widths);
        // A table with headers but null rows keeps only its header line.
        if (table.rows != null) {
            for (List<MediationCourseTableResp.TableData.CourseItem> row : table.rows) {
                // Each row is copied into a new list before the view receives it.
                tableView.addRow(new ArrayList<>(row));
            }
        }
    }
}
