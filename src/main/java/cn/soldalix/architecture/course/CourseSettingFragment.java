/*
 * Shows two group switches, course-change audit and cross-subject substitution, and saves each
 * toggle to the server as one group metadata entry. The group number arrives as an intent extra,
 * the group id is looked up locally once the activity exists, and each switch starts from the
 * stored group setting, or off when none is stored. Toggling either switch builds a one-item
 * request from that setting and the new checked state, and the reply with request id 285 closes
 * the loading dialog and shows a success toast.
 */
package cn.soldalix.architecture.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

@FragmentName("CourseSettingFragment")
public class CourseSettingFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

    private String groupNumber;
    private String groupId;
    private CheckBox strideCourseBox;
    private CheckBox courseChangeAuditBox;

    /**
     * Settings behind the two switches: the stored row when one exists, otherwise a local default
     * with value "0" and no id; onCheckedChanged reads their id and meta type.
     */
    private ContentHelper.GroupSetting strideCourseSetting;
    private ContentHelper.GroupSetting courseChangeSetting;

    /**
     * Created on the first toggle and reused for every later one.
     */
    private GroupManager groupSender;

    public static Intent newIntent(Context context, String groupNumber) {
        Intent intent = NormalActivity.createIntent(context, CourseSettingFragment.class);
        // onCreate reads this same "group_number" key back from the fragment arguments.
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    @Override
    protected void dispatchResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        // Only the metadata save reply is handled here; any other request id goes to the base
        // class.
        if (requestId != 285) {
            super.dispatchResponse(response);
            return;
        }
        dismissLoadingDialog();
        showShortToastResAlt(R.string.action_successful);

    }

    @Override
    protected boolean isResponseCheckEnabled() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCheckedChanged parses groupId as a long, so it must hold a numeric id by the time a
        // switch is toggled.
        groupId = ContentHelper.ContentRecord.queryGroupId(getActivity(), groupNumber);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The handler and sender are prepared lazily, once, on the first toggle.
        if (groupSender == null) {
            ensureHandler();
            groupSender = new GroupManager(getAppContext());
        }
        GroupResp groupResp = new GroupResp();
        ArrayList<MetaData> metaDatas = new ArrayList<>(1);
        groupResp.setMetaDatas(metaDatas);
        MetaData metaData = new MetaData();
        // The entry carries the group id as its user id and the group number as its extension.
        metaData.setUserId(Long.valueOf(groupId));
        metaData.setExtension(groupNumber);
        // Both boxes share this listener, so any button other than the audit box is treated as the
        // cross-subject box.
        if (buttonView == courseChangeAuditBox) {
            // An id is sent only for a setting loaded from storage; a default built in
            // onViewCreated has none.
            if (courseChangeSetting.getId() != null) {
                metaData.setId(Long.valueOf(courseChangeSetting.getId()));
            }
            metaData.setMetaType(courseChangeSetting.getMetaType());
            // Checked maps to "1" and unchecked to "0", the same values used when reading the
            // initial state.
            metaData.setObj(courseChangeAuditBox.isChecked() ? "1" : "0");
        } else {
            if (strideCourseSetting.getId() != null) {
                metaData.setId(Long.valueOf(strideCourseSetting.getId()));
            }
            metaData.setMetaType(strideCourseSetting.getMetaType());
            metaData.setObj(strideCourseBox.isChecked() ? "1" : "0");
        }
        metaDatas.add(metaData);
        showLoadingMessage(R.string.loading_data);
        groupSender.requestAddGroupMetaData(groupResp, getCurrentUserId(), new WeakRefResponseListener(this));

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        groupNumber = bundle.getString("group_number");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looked up by group number, meta type and current user; a missing row falls back to an
        // unsaved default that reads as off.
        courseChangeSetting = ContentHelper.GroupSetting.query(getActivity(), groupNumber, "m_coursetable_exchange_control", getCurrentUserId());
        if (courseChangeSetting == null) {
            courseChangeSetting = new ContentHelper.GroupSetting();
            courseChangeSetting.setMetaType("m_coursetable_exchange_control");
            courseChangeSetting.setMetaValue("0");
        }
        // The switch starts checked only when the stored value is exactly "1", and passing this as
        // listener routes later toggles to onCheckedChanged.
        courseChangeAuditBox = UIAction.bindSwitchItem(view, R.id.course_change_audit_item, R.string.course_change_audit_setting, "1".equals(courseChangeSetting.getMetaValue()), this);

        strideCourseSetting = ContentHelper.GroupSetting.query(getActivity(), groupNumber, "m_substitute_cross_subject", getCurrentUserId());
        if (strideCourseSetting == null) {
            strideCourseSetting = new ContentHelper.GroupSetting();
            strideCourseSetting.setMetaType("m_substitute_cross_subject");
            strideCourseSetting.setMetaValue("0");
        }
        strideCourseBox = UIAction.bindSwitchItem(view, R.id.stride_course_item, R.string.stride_course_setting, "1".equals(strideCourseSetting.getMetaValue()), this);

        setTitle(R.string.exam_score_grade_set);
    }

    @Override
    protected int popBackStackSelf() {
        // Returns the layout resource for this screen.
        return R.layout.course_setting_fragment;
    }
}
