/*
 * Shows one group application as a pull list: a few header rows that open related pages, followed
 * by server items that open detail screens when tapped. The autowire annotations fill the group
 * and app fields before the view exists. onViewCreated builds the list, adapter and header rows,
 * then onActivityCreated shows a loading dialog and requests data by group number and app type.
 * The response reaches dispatchResponse, which passes it to dispatchError to fill the adapter.
 * Header taps route through onClick by view id, and item taps through onItemClick, which picks an
 * intent by app type.
 */
package cn.soldalix.architecture.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.Space;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.homework.grade.detail.GradeDetailFragment;
import cn.soldalix.architecture.reports.CommonReportsContainerFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ChartUrlBuilder;
import cn.soldalix.groups.logic.AttendanceRequest;
import cn.soldalix.groups.logic.transport.data.AppOperateDetailResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.adapter.ActionMenu;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.utils.CardValidator;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 应用查询详情
 */
@FragmentName("AppOperateDetailFragment")
public class AppOperateDetailFragment extends BaseFragment implements AdapterView.OnItemClickListener, MGSwipeRefreshListView.OnRefreshListener {

    /**
     * Passed as the message type to loadData and to every CardValidator, URL and intent call; the
     * values 1003 and 1123 select the grade-style branch in onItemClick.
     */
    @SimpleAutowire("message_type")
    private String mAppType;

    @SimpleAutowire("group_number")
    private String mGroupNumber;

    @SimpleAutowire("group_name")
    private String mGroupName;

    @SimpleAutowire("title")
    private String mTitle;

    @SimpleAutowire("group_id")
    private String mGroupId;

    /**
     * Compared with "5" in initMenuItems to decide whether the setting row is added.
     */
    @SimpleAutowire("group_type")
    private String mGroupType;


    /**
     * Assigned in onViewCreated; header rows, the adapter and the loading flags are all set on it,
     * so nothing that touches it may run before the view exists.
     */
    private MGSwipeRefreshListView listView;

    /**
     * Holds the response items; dispatchError replaces them with setItems and never appends.
     */
    private ActionMenu<AppOperateDetailResp.Item> adapter;
    /**
     * Candidate header rows in display order; isItemVisible filters them before any view is
     * inflated.
     */
    private List<PrefItem> menuItems;
    private AttendanceRequest requestHelper;

    /**
     * Header-row ids: addItemView sets them as view ids and onClick matches them, so any view
     * carrying one of these ids is routed here instead of to super.onClick.
     */
    private static final int ITEM_ID_REPORTS = 0x0F01;
    private static final int ITEM_ID_SET = 0x0F02;  // 设置
    private static final int ITEM_ID_HELP = 0x0F03;
    private static final int ITEM_ID_DETAIL = 0x0F04;  // 详情
    /**
     * Pairs a header view id with the string resource for its label; both are fixed at
     * construction.
     */
    public static class PrefItem {
        int id;
        int textId;

        public PrefItem(int id, int textId) {
            this.id = id;
            this.textId = textId;
        }

        public int getId() {
            return id;
        }

        public int getTextId() {
            return textId;
        }
    }

    /**
     * Inflates one header row, labels it and gives it the item id so onClick can route it. It adds
     * the row as a non-selectable header, so tapping it is not treated as a data item. Returns the
     * view so the caller can restyle the last one.
     */
    private View addItemView(PrefItem item) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pref_item_a, null);
        TextView key = (TextView) view.findViewById(R.id.key);
        key.setText(item.getTextId());

        view.setId(item.getId());
        view.setOnClickListener(this);
        listView.getRefreshableView().addHeaderView(view, null, false);
        return view;
    }

    /**
     * Asks the CardValidator rule matching the row id; an id outside the four constants stays
     * false, so that row is skipped.
     */
    private boolean isItemVisible(PrefItem item) {
        int id = item.getId();
        boolean visible = false;
        switch (id) {
            case ITEM_ID_REPORTS:
                visible = CardValidator.isReportsVisible(mGroupNumber, mGroupType, mGroupName, mGroupId, mAppType);
                break;
            case ITEM_ID_SET:
                visible = CardValidator.isSettingVisible(mGroupNumber, mGroupType, mGroupName, mGroupId, mAppType);
                break;
            case ITEM_ID_HELP:
                visible = CardValidator.isHelpVisible(mGroupNumber, mGroupType, mGroupName, mGroupId, mAppType);
                break;
            case ITEM_ID_DETAIL:
                visible = CardValidator.isDetailVisible(mGroupNumber, mGroupType, mGroupName, mGroupId, mAppType);
        }

        return visible;
    }

    /**
     * Adds a header for each visible item in order and remembers only the last one. If at least
     * one row was added, the last loses its divider and a Space header of fixed height follows,
     * separating the rows from the data items; with none visible, no spacer is added. Example:
     * group type 5 with both rows visible adds help then set, so the set row gets the no-divider
     * background.
     */
    private void addVisibleItems() {
        View tmp = null;
        for (int i = 0; i < menuItems.size(); i++) {
            PrefItem item = menuItems.get(i);
            boolean visible = isItemVisible(item);
            if (visible) {
                tmp = addItemView(item);
            }

        }

        if (tmp != null) {
            UIAction.setBackgroundResource(tmp, R.drawable.bg_pref_item_divider_none);
            Space space = new Space(getContext());
            space.setLayoutParams(new AbsListView.LayoutParams(0, getResources().getDimensionPixelOffset(R.dimen.pref_item_margin_v)));
            listView.getRefreshableView().addHeaderView(space, null, false);
        }
    }


    /**
     * The help-id row is always a candidate and the setting row only when mGroupType is "5"; the
     * reports and detail ids are not added here, so addVisibleItems cannot show them.
     */
    private void initMenuItems() {
        menuItems = new ArrayList<>(2);
        // 切换班级
        menuItems.add(new PrefItem(ITEM_ID_HELP, R.string.group_switch_title));
        if ("5".equals(mGroupType)) {
            menuItems.add(new PrefItem(ITEM_ID_SET, R.string.summary_setting));
        }

    }

    /**
     * Launches NormalActivity for this group and app; onClick reaches it through the reports row
     * id.
     */
    private void openNormalActivity() {
        FragmentActivity activity = getActivity();
        Intent intent = NormalActivity.newGroupAppIntent(activity, mGroupId, mGroupNumber, mGroupName, mGroupType, mGroupName, mAppType);
        startActivity(intent);
    }

    /**
     * 打开设置页面
     */
    private void openSettingWebPage() {
        // Builds the URL from the setting path with the group number and app type, then attaches
        // the group extras to the web page intent.
        String url = ChartUrlBuilder.getInstance().buildUrl(getActivity(), ChartUrlBuilder.getInstance().settingPath, mGroupNumber, mAppType);
        String title = getString(R.string.summary_setting);
        Intent intent = ViewWebPage.newIntent(getActivity(), title, url);
        ViewWebPage.putGroupExtras(intent, mGroupId, mGroupNumber, mGroupName, mGroupType, mAppType);
        getActivity().startActivity(intent);
    }

    /**
     * 详情
     */
    private void openGroupDetail() {
        // CardValidator may return null, in which case the tap does nothing.
        Intent intent = CardValidator.getDetailIntent(getActivity(), mGroupNumber, mGroupType, mGroupName, mGroupId, mAppType, mTitle);
        if (intent != null) {
            startActivity(intent);
        }
    }

    private void openReportWebPage() {
        // Same steps as openSettingWebPage but with the report path; onClick reaches it through
        // the help row id.
        String url = ChartUrlBuilder.getInstance().buildUrl(getActivity(), ChartUrlBuilder.getInstance().reportPath, mGroupNumber, mAppType);
        String title = getString(R.string.summary_setting);
        Intent intent = ViewWebPage.newIntent(getActivity(), title, url);
        ViewWebPage.putGroupExtras(intent, mGroupId, mGroupNumber, mGroupName, mGroupType, mAppType);
        getActivity().startActivity(intent);
    }

    @Override
    public boolean isFromViewPager() {
        return true;
    }

    @Override
    protected int popBackStackSelf() {
        // Hands the base fragment a layout resource id; onViewCreated then looks up R.id.pull_list
        // in the root view.
        return R.layout.pref_not_title_pull_list_view;
    }

    @Override
    protected void dispatchResponse(Response response) {
        // Once the fragment is no longer added, its views and activity may be gone, so the
        // response is dropped.
        if (!isAdded()) {
            return;
        }

        int reqId = response.getRequestInfo().getRequestId();
        switch (reqId) {
            // Handles only request id 10497: it closes the loading dialog and turns load-more off
            // before applying the data. Other ids go to the base class.
            case 10497: {
                dismissLoadingDialog();
                listView.setCanLoadMore(false);
                listView.setLoadMoreVisible(false);
                dispatchError(response);
                break;
            }
            default:
                super.dispatchResponse(response);
        }
    }

    /**
     * Applies a response only when its code is 1, its data is present and its item list is
     * non-empty. In every other case the adapter keeps its current items, so an empty result does
     * not clear earlier rows.
     */
    protected void dispatchError(Response response) {
        AppOperateDetailResp data = (AppOperateDetailResp) response.getData();
        if (data == null || data.getCode() != 1) {
            return;
        }
        AppOperateDetailResp.Data result = data.getData();
        if (result == null) {
            return;
        }

        List<AppOperateDetailResp.Item> list = result.getItems();
        if (Utility.isEmpty((Collection<?>) list)) {
            return;
        }
        adapter.setItems(list);
    }

    /**
     * Creates the helper lazily from the application context; later calls reuse the same instance.
     */
    protected AttendanceRequest getRequestHelper() {
        if (requestHelper == null) {
            requestHelper = new AttendanceRequest(getActivity().getApplicationContext());
        }
        return requestHelper;
    }

    /**
     * The listener wraps this fragment, so the result comes back through dispatchResponse.
     */
    public void loadData(String dataSetId, String msgType) {
        AttendanceRequest helper = getRequestHelper();
        helper.queryAppOperateDetail(dataSetId, msgType, new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showLoadingMessage(R.string.loading_data);
        // Runs after onViewCreated, so listView and adapter exist when the response arrives; the
        // group number serves as the data set id.
        loadData(mGroupNumber, mAppType);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Header rows carry their item id as view id; any other id falls through to the base
        // handler. The help id opens the report web page.
        int id = v.getId();
        if (ITEM_ID_REPORTS == id) {
            openNormalActivity();
        } else if (ITEM_ID_SET == id) {
            openSettingWebPage();
        } else if (ITEM_ID_HELP == id) {
            openReportWebPage();
        } else if (ITEM_ID_DETAIL == id) {
            openGroupDetail();
        } else {
            super.onClick(v);
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (MGSwipeRefreshListView) findViewInRoot(R.id.pull_list);

        adapter = new ActionMenu<>(getActivity(), R.layout.pref_item_a);

        // Refresh and load-more start disabled, and onRefresh and onLoadMore are empty, so nothing
        // would happen if either fired.
        listView.setCanRefresh(false);
        listView.setCanLoadMore(false);
        listView.setCallPullUpWhileScrollTo(10);

        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        listView.setAdapter(adapter);

        // Runs after listView is assigned, because addVisibleItems adds header views to it.
        initMenuItems();
        addVisibleItems();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            ListView lv = (ListView) parent;
            // Positions count header rows first, and a position below the header count is a header
            // row or the spacer, not a data item. Example: two rows plus the spacer make three
            // headers, so positions 0 to 2 return here and position 3 is the first item.
            if (position - lv.getHeaderViewsCount() < 0) {
                return;
            }
        }
        // getItemAtPosition already accounts for the header views
        AppOperateDetailResp.Item item = (AppOperateDetailResp.Item) parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }
        AppOperateDetailResp.Detail detail = item.getDetail();
        if (detail == null) {
            return;
        }

        Intent intent;
        // App types 1003 and 1123 open a grade-style screen: items of type history open the
        // history screen and all others open GradeDetailFragment. Any other type opens the common
        // reports container with the detail serialized to JSON.
        if ("1003".equals(mAppType) || "1123".equals(mAppType)) {
            boolean isHistory = "history".equals(StringUtils.emptyIfNull(item.getType()));
            FragmentActivity activity = getActivity();
            if (isHistory) {
                intent = NormalActivity.newHistoryIntent(activity, StringUtils.emptyIfNull(item.getKey()), mGroupType, mGroupName, mAppType, mGroupNumber, detail.getName(), detail.getValue());
            } else {
                intent = NormalActivity.newFragmentIntent(activity, mGroupNumber, StringUtils.emptyIfNull(detail.getName()), StringUtils.emptyIfNull(detail.getValue()), mAppType, "",
                        "", GradeDetailFragment.class);
            }
            // Added after either branch, so both screens receive the message id, detail id, group
            // info, history flag and title.
            intent.putExtra("msg_id", detail.getMsgId());
            intent.putExtra("id", detail.getId());
            intent.putExtra("group_type", mGroupType);
            intent.putExtra("grade_name", mGroupName);
            intent.putExtra("has_history", true);
            intent.putExtra("title", mTitle);
        } else {
            intent = CommonReportsContainerFragment.newIntent(getActivity(), mAppType, mGroupNumber, JsonUtils.getGson().toJson(detail), mTitle,
                    mGroupType, mGroupName, mGroupId, item.getKey());
        }

        startActivity(intent);

    }

    /**
     * Required by OnRefreshListener; it does nothing, and onViewCreated disables both refresh and
     * load-more.
     */
    @Override
    public void onRefresh(MGSwipeRefreshListView listView) {

    }

    @Override
    public void onLoadMore(MGSwipeRefreshListView listView) {

    }
}
