/*
 * Shows the reports of one app type in one group as tabs, one table page for each report template.
 * When the activity is created it asks for the tabs (request 10511), sending the optional "key".
 * dispatchResponse takes the templates of the first tab group only, uses them as the tab labels,
 * and builds one embedded CommonTableFragment page for each, in the same order. Without an app
 * type or group number nothing is requested and no tabs appear.
 */
package cn.soldalix.architecture.reports;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AttendanceRequest;
import cn.soldalix.groups.logic.transport.data.AppealTabsResponse;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.AbstractMutilTabVpFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 报表：应用 appType 在群组里某一项（"key"，其详情 JSON 为 "text"）的各张报表。报表的标签（请求 10511，同
 * TeacherAppealFragment：取第一组标签的模板）各为一页 CommonTableFragment（不带标题栏）。
 */
@FragmentName("CommonReportsContainerFragment")
public class CommonReportsContainerFragment extends AbstractMutilTabVpFragment {

    /**
     * Each field is filled from the extra named in its annotation.
     */
    @SimpleAutowire("message_type")
    String mAppType;
    @SimpleAutowire("group_number")
    String mGroupNumber;
    @SimpleAutowire("text")
    String mDetailJson;
    @SimpleAutowire("title")
    String mTitle;
    @SimpleAutowire("group_type")
    String mGroupType;
    @SimpleAutowire("group_name")
    String mGroupName;
    @SimpleAutowire("group_id")
    String mGroupId;
    @SimpleAutowire("key")
    String mKey;

    /**
     * The values are handed to IntentExtras together with this class, which pairs them with the
     * autowired fields.
     */
    public static Intent newIntent(Context context, String appType, String groupNumber, String detailJson, String title,
                                   String groupType, String groupName, String groupId, String key) {
        Intent intent = NormalActivity.createIntent(context, CommonReportsContainerFragment.class);
        IntentExtras.putExtras(intent, CommonReportsContainerFragment.class, appType, groupNumber, detailJson, title,
                groupType, groupName, groupId, key);
        return intent;
    }

    @Override
    protected void initTitleView(TextView titleTv) {
        super.initTitleView(titleTv);
        // Falls back to the generic report table title when none was passed.
        UIAction.setTitle(this, StringUtils.isEmpty(mTitle) ? getString(R.string.report_table_title) : mTitle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both values are needed for the tabs request, so without them the screen stays empty.
        if (StringUtils.isEmpty(mAppType) || StringUtils.isEmpty(mGroupNumber)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        // The key is sent only when set, so an empty key does not narrow the request.
        if (StringUtils.isNotEmpty(mKey)) {
            params.put("key", mKey);
        }
        showLoadingMessage(R.string.loading_data);
        new AttendanceRequest(getAppContext()).requestTabs(getCurrentUserId(), mAppType, mGroupNumber, params,
                createResponseListener());
    }

    @Override
    protected void dispatchResponse(Response response) {
        // Only the tabs answer is handled here; any other response goes to the parent.
        if (response.getRequestInfo().getRequestId() != 10511) {
            super.dispatchResponse(response);
            return;
        }
        AppealTabsResponse resp = (AppealTabsResponse) response.getData();
        // A code other than 1 counts as a failure and is shown as a response error.
        if (resp == null || resp.getCode() != 1) {
            UIAction.showResponseError(this, getActivity(), response, 0);
            return;
        }
        // With no tab groups, a null first group, or no templates in it, no tabs or pages are set.
        if (Utility.isEmpty(resp.tabs) || resp.tabs.get(0) == null || Utility.isEmpty(resp.tabs.get(0).templets)) {
            return;
        }
        List<AppealTabsResponse.AppealTab.AppealTemplet> templets = resp.tabs.get(0).templets;
        // Labels and pages come from the same list, so tab i always shows page i.
        setTabs(templets);
        List<Fragment> pages = new ArrayList<>();
        for (AppealTabsResponse.AppealTab.AppealTemplet templet : templets) {
            // Pages are not standalone, so they hide their own title bar; each page's title is its
            // template name, and this screen's title goes in as the sub title.
            pages.add(CommonTableFragment.newInstance(mAppType, mGroupNumber, mDetailJson, false, templet.id,
                    mGroupType, mGroupId, templet.name, mGroupName, mTitle));
        }
        setFragments(pages);
    }
}
