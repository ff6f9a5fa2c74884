package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;
import java.util.Map;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.transport.data.CourseInfoResp;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * A person's courses in a group (MyCourseList's screen): the categories of the list's kind ("type")
 * for the person ("user_id") in the group ("group_number", or "group_id"), request 1280. A tap
 * returns the course ({id, name, type}) under "text" and keeps it as the user's last course of the
 * group (UserPreferences.getCourseInfo); with "read_only" taps do nothing.
 */
@FragmentName("CoursePickerFragment")
public class CoursePickerFragment extends ChapterTabFragment {

    private String personId;
    private String listType;
    private String personName;
    private boolean readOnly;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        personId = args.getString("user_id");
        listType = args.getString("type");
        personName = args.getString("name");
        readOnly = args.getBoolean("read_only", false);
        // The courses are not chapters of a version: the base loads nothing by itself.
        versionId = null;
        subjectId = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.course_picker_title);
        UIAction.setSubTitle(this, StringUtils.emptyIfNull(!StringUtils.isEmpty(personName) ? personName : groupName));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Map<String, String> params = new HashMap<>();
        if (!StringUtils.isEmpty(personId)) {
            params.put("userId", personId);
        }
        if (!StringUtils.isEmpty(groupNumber)) {
            params.put("groupNumber", groupNumber);
        }
        if (!StringUtils.isEmpty(groupId)) {
            params.put("groupId", groupId);
        }
        showLoading();
        new DataRequest(getActivity().getApplicationContext()).loadCategories(params, getCurrentUserId(), 0L,
                listType, null, false, new WeakRefResponseListener(this));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (readOnly) {
            return;
        }
        super.onItemClick(parent, view, position, id);
    }

    @Override
    public void attachFilterExtras(@Nullable Intent intent) {
        if (intent != null && !StringUtils.isEmpty(groupNumber)) {
            CourseInfoResp.CourseInfo course = CourseInfoResp.CourseInfo.fromJson(intent.getStringExtra("text"));
            if (course != null) {
                UserPreferences.setCourseInfo(getActivity(), getCurrentUserId(), groupNumber, course);
            }
        }
        super.attachFilterExtras(intent);
    }
}
