/*
 * Shows the user's courses for a group and, for message type "1181", joins the tapped course. The
 * arguments read in onCreate decide the mode. When isFromPush is set, onViewCreated adds an add
 * button and uses the joined-course adapter, and onActivityCreated first shows any cached list and
 * then requests a fresh one under the same cache key. dispatchResponse sends request 2838 to
 * showCourses and returns the join result of request 2840 to the caller. Results from the course
 * selection screen opened by the add button are passed back to the caller as well.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseCategoryRequest;
import cn.soldalix.groups.logic.transport.data.GroupBaseInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.GroupUpdateRequest2;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.CourseAdapter;
import cn.soldalix.groups.ui.adapter.JoinedCourseAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName("SelectMyCourseListFragment")
public class SelectMyCourseListFragment extends BaseResponseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView courseListView;
    private String messageType;
    private String groupNumber;
    private String groupId;
    private String groupName;
    private View emptyView;
    private Button joinButton;
    private JoinedCourseAdapter joinedCourseAdapter;
    /**
     * Backing list handed to the joined-course adapter; showCourses refills it in place rather
     * than replacing it.
     */
    private List<GroupInfo> courses;
    private boolean fromPush;
    /**
     * Built only in push mode: "add_course_list" followed by the message type, e.g.
     * "add_course_list1181", or just "add_course_list" when the type is empty.
     */
    private String cacheKey;
    private CourseAdapter courseAdapter;

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_sub_list_view, container, false);
    }

    /**
     * A null or empty list only shows the empty view and leaves the previous courses in the
     * adapter. A non-empty list replaces the contents of courses and refreshes the joined-course
     * adapter, which is the list's adapter only in push mode.
     */
    private void showCourses(List<GroupInfo> list) {
        if (list == null || list.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            if (courses == null) {
                courses = new ArrayList<GroupInfo>();
            }
            courses.clear();
            courses.addAll(list);
            emptyView.setVisibility(View.GONE);
            JoinedCourseAdapter adapter = getJoinedCourseAdapter();
            adapter.setItems(courses);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void dispatchResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int id = response.getRequestInfo().getRequestId();
        // 2838 carries the course list; 2840 answers the join request sent from onItemClick and
        // also closes the loading dialog opened there.
        if (id != 2840) {
            if (id != 2838) {
                super.dispatchResponse(response);
            } else {
                GroupResp base = (GroupResp) response.getData();
                if (base != null && base.getCode() == 1) {
                    showCourses(base.getGroups());
                } else {
                    UIAction.showError(this, getActivity(), response, 0);
                }
            }
        } else {
            dismissLoadingDialog();
            BaseResp base = (GroupUpdateRequest2) response.getData();
            // A failure shows an error and keeps the page open; a success returns an empty intent
            // to the caller.
            if (base == null || base.getCode() != 1) {
                UIAction.showError(this, getActivity(), response, 0);
                return;
            }
            Intent data = new Intent();
            returnResult(data);
        }
    }

    private void requestCourseList(String cacheKey) {
        ensureHandler();
        CourseCategoryRequest request = new CourseCategoryRequest(getActivity().getApplicationContext());
        request.requestCourses(getCurrentUserId(), groupNumber, messageType, cacheKey, true, 0L, new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only push mode loads courses here. The cached copy is shown first when its code is 1,
        // and the network request is made in every case so that the list is refreshed.
        if (fromPush) {
            StringBuilder sb = new StringBuilder();
            sb.append("add_course_list");
            if (!StringUtils.isEmpty(messageType)) {
                sb.append(messageType);
            }
            cacheKey = sb.toString();
            String cacheJson = CourseCategoryRequest.getCachedCourses(getCurrentUserId(), cacheKey, (String) null, (String) null);
            GroupUpdateRequest2 courseResp = Utility.parseCachedJson(getActivity(), getCurrentUserId(), cacheJson, GroupUpdateRequest2.class);
            if (courseResp != null && courseResp.getCode() == 1) {
                showCourses(courseResp.getCourses());
            }
            requestCourseList(cacheKey);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // An OK result without data is ignored rather than passed on.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            // Request 2 only returns the data. Request 3 is the course selection started from the
            // add button, and its data goes to the caller and on to the parent.
            case 2:
                returnResult(data);
                break;
            case 3:
                returnResult(data);
                super.onActivityResult(requestCode, resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_right_img_btn:
                // The selection screen receives this page's group id, group number and message
                // type.
                Intent intent = NormalActivity.createSelectCourseIntent(getActivity());
                NormalActivity.putCourseArgs(intent, true, groupId, groupNumber, messageType);
                startActivityForResult(intent, 3);
                return;
            case R.id.join:
                Intent joinIntent = NormalActivity.createJoinCourseIntent(getActivity());
                startActivity(joinIntent);
                // fall through: leave this page after opening the join page
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Each argument is read only when its key is present, so a missing key leaves the field
        // null or false.
        if (bundle.containsKey("message_type")) {
            messageType = bundle.getString("message_type");
        }
        if (bundle.containsKey("group_number")) {
            groupNumber = bundle.getString("group_number");
        }
        if (bundle.containsKey("group_id")) {
            groupId = bundle.getString("group_id");
        }
        if (bundle.containsKey("group_name")) {
            groupName = bundle.getString("group_name");
        }
        if (bundle.containsKey("isFromPush")) {
            fromPush = bundle.getBoolean("isFromPush", false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (adapterView instanceof ListView) {
            ListView listView = (ListView) adapterView;
            int headerCount = listView.getHeaderViewsCount();
            if (i - headerCount < 0) {
                // 点击的是HeaderView
                return;
            }
        }
        // Items without an id are ignored, and for message types other than "1181" a click does
        // nothing further.
        GroupBaseInfo item = (GroupInfo) adapterView.getItemAtPosition(i);
        if (item == null || item.getId() == null) {
            return;
        }
        Long id = item.getId();
        String name = item.getGroupId();
        // The join request holds one course item: the item id as course id, the item's
        // getGroupId() value as course name, and this page's group id and number.
        if("1181".equals(messageType)){
            GroupUpdateRequest2 request = new GroupUpdateRequest2();
            List<GroupUpdateRequest2.CourseItem> items = new ArrayList<GroupUpdateRequest2.CourseItem>();
            GroupUpdateRequest2.CourseItem courseItem = new GroupUpdateRequest2.CourseItem();
            courseItem.setCourseId(String.valueOf(id));
            courseItem.setCourseName(name);
            courseItem.setGroupId(groupId);
            courseItem.setGroupNumber(groupNumber);
            items.add(courseItem);
            request.setCourses(items);
            request.setMessageType(messageType);
            ensureHandler();
            showLoadingById(R.string.submitting_data, false);
            CourseCategoryRequest courseCategoryRequest = new CourseCategoryRequest(getActivity().getApplicationContext());
            courseCategoryRequest.joinCourses(getCurrentUserId(), request, new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.chose_me_add_course);
        if (fromPush) {
            UIAction.setRightButton(view, R.drawable.ic_add, this);
        }
        UIAction.setSubTitle(this, groupName);
        UIAction.setLeftButton(view, R.drawable.ic_back, this);

        courseListView = (ListView) view.findViewById(R.id.list);
        courseListView.setOnItemClickListener(this);
        // The list uses the joined-course adapter in push mode and the CourseAdapter from
        // popBackStackSelf otherwise; each adapter is created once and reused.
        courseListView.setAdapter(fromPush ? getJoinedCourseAdapter() : popBackStackSelf());
        emptyView = view.findViewById(R.id.empty_view);
        joinButton = (Button) view.findViewById(R.id.join);
        joinButton.setOnClickListener(this);
    }

    /**
     * Creates the CourseAdapter on first use and returns the same instance afterwards.
     */
    private CourseAdapter popBackStackSelf() {
        if (courseAdapter == null) {
            courseAdapter = new CourseAdapter(getActivity());
        }
        return courseAdapter;
    }

    private JoinedCourseAdapter getJoinedCourseAdapter(){
        if (joinedCourseAdapter == null) {
            joinedCourseAdapter = new JoinedCourseAdapter(getActivity());
        }
        return joinedCourseAdapter;
    }
}
