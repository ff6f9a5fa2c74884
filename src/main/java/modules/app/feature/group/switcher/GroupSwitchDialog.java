/*
 * Shows a dialog of two check boxes for a group, seeded from the current user's locally stored
 * group settings, and saves each toggle as one meta. onCheckedChanged builds the meta, disables
 * both boxes and sends it. onResponse re-enables them on the main thread and, on failure, flips
 * back the box recorded in pendingButton. ignoreCheckChanges keeps that flip-back from being saved
 * again. Each instance serves one dialog and acts as both its check listener and its response
 * listener.
 */
package modules.app.feature.group.switcher;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.RequestManager2;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

/**
 * The switches of the leave app (1235) in a group, from the app's summary ("应用开关"): leave counted in
 * class hours (m_leave_time_type "1") and leave needing approval (m_student_leave_isapprove "1"), the two
 * group settings the leave form reads. They show the group's stored values; each change is saved at once
 * (request 7434) and turned back if the save fails.
 */
public class GroupSwitchDialog implements CompoundButton.OnCheckedChangeListener, Response.ResponseListener {

    private static final String KEY_TIME_TYPE = "m_leave_time_type";
    private static final String KEY_APPROVE = "m_student_leave_isapprove";

    private final Context context;
    private final String groupNumber;
    /**
     * Bound to the main looper, so onResponse can post its view changes to the UI thread whichever
     * thread calls it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CheckBox classHourCheck;
    private CheckBox approveCheck;
    /**
     * The box whose save is in flight; it is set before the request and cleared after the answer.
     */
    private CompoundButton pendingButton;
    private boolean ignoreCheckChanges;

    private GroupSwitchDialog(Context context, String groupNumber) {
        this.context = context;
        this.groupNumber = groupNumber;
    }

    /**
     * @param type which switches of the group: 0 the leave app's (the only set there is)
     */
    public static void show(Context context, String title, String groupName, String groupNumber, String groupId,
                            int type) {
        // Without a context or a group number no dialog is shown.
        if (context == null || StringUtils.isEmpty(groupNumber)) {
            return;
        }
        new GroupSwitchDialog(context, groupNumber).show(title, groupName);
    }

    private void show(String title, String groupName) {
        View view = LayoutInflater.from(context).inflate(R.layout.group_switch_dialog, null);
        ((TextView) view.findViewById(R.id.group_name)).setText(StringUtils.nullToEmpty(groupName));
        // Each box starts checked only when the stored value is exactly "1"; any other value, or
        // none, leaves it unchecked.
        String userId = UserInfo.get().getUserId();
        classHourCheck = UIAction.bindCheckItem(view, R.id.leave_class_hour_item, R.string.group_switch_leave_class_hour,
                "1".equals(ContentHelper.GroupSetting.queryValue(context, userId, KEY_TIME_TYPE, groupNumber)), this);
        approveCheck = UIAction.bindCheckItem(view, R.id.leave_approve_item, R.string.group_switch_leave_approve,
                "1".equals(ContentHelper.GroupSetting.queryValue(context, userId, KEY_APPROVE, groupNumber)), this);
        // The OK button has no listener, so it only closes the dialog; each toggle has already
        // been sent on its own.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (ignoreCheckChanges) {
            return;
        }
        MetaData meta = new MetaData();
        // The key follows the box's identity: the class-hour box maps to the time type and any
        // other box to approval.
        meta.setKey(buttonView == classHourCheck ? KEY_TIME_TYPE : KEY_APPROVE);
        meta.setValue(isChecked ? "1" : "0");
        meta.setGroupNumber(groupNumber);
        CategoryResp body = new CategoryResp();
        List<MetaData> metas = body.setMetaDatas(new ArrayList<MetaData>(1));
        metas.add(meta);
        pendingButton = buttonView;
        // Both boxes stay disabled until the answer arrives, so only one save is pending and
        // pendingButton cannot be overwritten.
        classHourCheck.setEnabled(false);
        approveCheck.setEnabled(false);
        new RequestManager2(context.getApplicationContext()).submitMetaData(body, this);
    }

    @Override
    public void onResponse(final Response response) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                classHourCheck.setEnabled(true);
                approveCheck.setEnabled(true);
                CategoryResp resp = (CategoryResp) response.getData();
                // A missing body or any code other than 1 is a failure.
                if (resp == null || resp.getCode() != 1) {
                    Toast.makeText(context, R.string.group_switch_save_failed, Toast.LENGTH_SHORT).show();
                    if (pendingButton != null) {
                        ignoreCheckChanges = true;
                        // Inverting undoes the user's toggle. For example, approval checked sends
                        // "1"; if that fails, the box returns to unchecked, and the guard stops
                        // the revert from sending "0".
                        pendingButton.setChecked(!pendingButton.isChecked());
                        ignoreCheckChanges = false;
                    }
                }
                // Cleared on both paths, so the next toggle starts with no pending box.
                pendingButton = null;
            }
        });
    }
}
