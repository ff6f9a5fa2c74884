/*
 * Turns the launch extras into a string map, asks for the app's tabs with it, and builds one table
 * page per tab from the answer. onCreate fills params and the fields. onActivityCreated sends the
 * tab request only when both the group and the app type are known. dispatchResponse then sets the
 * tab titles and the pages from the first tab's templets. The same params go with the tab request
 * and into the JSON that each page gets.
 */
package modules.app.feature;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import cn.soldalix.architecture.reports.CommonTableFragment;
import cn.soldalix.groups.logic.AttendanceRequest;
import cn.soldalix.groups.logic.transport.data.AppealTabsResponse;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.AbstractMutilTabVpFragment;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The tab screen of an app in a group over a span (NormalActivity.newTabIntent: "group_id", "start_date",
 * "end_date", "message_type", "category_id", "category_name"; the summary adds "msg_id", "userId", "id",
 * "level" and, for exams, "parent_id"). The app's tabs come from the tab request (10511, as
 * TeacherAppealFragment asks for them); each tab is a table page (CommonTableFragment) of the app's summary,
 * carrying the span and the summary's keys as its JSON.
 */
public abstract class AppTabFragment extends AbstractMutilTabVpFragment {

    protected String groupId;
    protected String messageType;
    protected String categoryName;
    /**
     * Keys are camel-case names, not the extras' names, and only non-empty values are present.
     */
    protected final Map<String, String> params = new HashMap<String, String>();

    protected abstract int getTitleRes();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An absent Bundle is treated as empty, so every value then comes out null.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        groupId = args.getString("group_id");
        messageType = args.getString("message_type");
        categoryName = args.getString("category_name");
        putParam("startDate", args.getString("start_date"));
        putParam("endDate", args.getString("end_date"));
        putParam("categoryId", args.getString("category_id"));
        putParam("msgId", args.getString("msg_id"));
        putParam("userId", args.getString("userId"));
        putParam("id", args.getString("id"));
        putParam("level", args.getString("level"));
        putParam("parentId", args.getString("parent_id"));
    }

    /**
     * Empty or null values are skipped. For example, a launch without "level" sends no "level" key
     * at all, not an empty one.
     */
    private void putParam(String key, String value) {
        if (StringUtils.isNotEmpty(value)) {
            params.put(key, value);
        }
    }

    @Override
    protected void initTitleView(TextView titleTv) {
        super.initTitleView(titleTv);
        // The base may pass no title view, in which case nothing is set.
        if (titleTv == null) {
            return;
        }
        // The category's name wins when present; otherwise the subclass's title resource is used.
        titleTv.setText(StringUtils.isNotEmpty(categoryName) ? categoryName : getString(getTitleRes()));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without both ids no request goes out and the page stays without tabs.
        if (StringUtils.isEmpty(groupId) || StringUtils.isEmpty(messageType)) {
            return;
        }
        ensureHandler();
        new AttendanceRequest(getAppContext()).requestTabs(getCurrentUserId(), messageType, groupId, params,
                new WeakRefResponseListener(this));
    }

    @Override
    protected void dispatchResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        // Other request ids are left to the base class.
        if (response.getRequestInfo().getRequestId() != 10511) {
            super.dispatchResponse(response);
            return;
        }
        AppealTabsResponse resp = (AppealTabsResponse) response.getData();
        if (resp == null || resp.getCode() != 1) {
            UIAction.showResponseError(this, getActivity(), response, 0);
            return;
        }
        // Only the first tab's templets are used; a missing tab or an empty templet list leaves
        // the page empty without a message.
        if (Utility.isEmpty(resp.tabs) || resp.tabs.get(0) == null || Utility.isEmpty(resp.tabs.get(0).templets)) {
            return;
        }
        List<AppealTabsResponse.AppealTab.AppealTemplet> templets = resp.tabs.get(0).templets;
        setTabs(templets);
        // One JSON string of all params is built once and shared by every page, holding just the
        // keys onCreate stored, such as {"startDate":…,"categoryId":…}.
        JsonObject json = new JsonObject();
        for (Map.Entry<String, String> e : params.entrySet()) {
            json.addProperty(e.getKey(), e.getValue());
        }
        List<Fragment> pages = new ArrayList<Fragment>();
        // Pages follow the templets' order, the same list setTabs got, so page i sits under tab i;
        // each page carries its templet's id and name.
        for (AppealTabsResponse.AppealTab.AppealTemplet templet : templets) {
            pages.add(CommonTableFragment.newInstance(messageType, groupId, json.toString(), false, templet.id,
                    null, groupId, templet.name, null, categoryName));
        }
        setFragments(pages);
        initPage();
    }
}
