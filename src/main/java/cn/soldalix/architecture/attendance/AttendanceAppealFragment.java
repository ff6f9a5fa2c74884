/*
 * Lets a staff member write an appeal reason for one attendance record and submit it. onCreate
 * parses the record and reads the status, and onViewCreated fills in any earlier reason and either
 * locks the field or adds a submit button. onRightButtonClick writes the reason into the record
 * and sends it. dispatchResponse returns the updated record on success.
 */
package cn.soldalix.architecture.attendance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppealManager;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonParser2;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 考勤申诉：教职工对汇总表里的一条考勤记录（"json"：那一格的 extra）写申诉理由并提交（请求 10499）。
 * 成功后把带上理由的记录以 "json" 返回，汇总页用它替换那一格的 extra。记录已确认（"status" 为 "2"，
 * 与 TeacherAppealFragment 的确认相同）时不能再申诉。
 */
@FragmentName("AttendanceAppealFragment")
public class AttendanceAppealFragment extends BaseFragment {

    /**
     * Never null after onCreate: empty or non-object JSON gives an empty object, so has and
     * addProperty below always have an object to work on.
     */
    private JsonObject record;
    /**
     * Read from "status", which newIntent does not set, so a page opened through newIntent has a
     * null status and allows the appeal.
     */
    private String status;
    private EditText reasonView;

    public static Intent newIntent(Context context, String json) {
        return NormalActivity.createIntent(context, AttendanceAppealFragment.class).putExtra("json", json);
    }

    @Override
    protected int popBackStackSelf() {
        return R.layout.attendance_appeal;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        String json = args.getString("json");
        JsonElement element = StringUtils.isEmpty(json) ? null : JsonParser2.parse(json);
        record = element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        status = args.getString("status");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.attendance_appeal_title);
        reasonView = (EditText) view.findViewById(R.id.appeal_reason);
        // Only a primitive is read, since Gson's getAsString throws on an object or array.
        if (record.has("reason") && record.get("reason").isJsonPrimitive()) {
            reasonView.setText(record.get("reason").getAsString());
        }
        // A confirmed record gets a read-only field and no submit button.
        if ("2".equals(status)) {
            reasonView.setEnabled(false);
        } else {
            UIAction.setRightTextButton(view, R.string.submit, this);
        }
    }

    @Override
    protected void onRightButtonClick(View v, int id) {
        // Checked again here so that a confirmed record is never sent, even if the button exists.
        if ("2".equals(status)) {
            showShortToastResAlt(R.string.attendance_appeal_confirmed);
            return;
        }
        String reason = reasonView.getText().toString().trim();
        if (StringUtils.isEmpty(reason)) {
            showShortToastResAlt(R.string.attendance_appeal_hint);
            return;
        }
        // The reason goes into the record before sending, so the request and the returned record
        // carry the same text; after a failure it stays there, and the next submit overwrites it.
        record.addProperty("reason", reason);
        hideKeyboard();
        ensureHandler();
        showLoadingMessage(R.string.submitting_data);
        new AppealManager(getAppContext()).submitAppeal(record, new WeakRefResponseListener(this));
    }

    @Override
    protected void dispatchResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        if (response.getRequestInfo().getRequestId() != 10499) {
            super.dispatchResponse(response);
            return;
        }
        dismissLoadingDialog();
        GroupResp resp = (GroupResp) response.getData();
        if (resp == null || resp.getCode() != 1) {
            // On failure the page stays open with the entered reason, and no result is returned.
            UIAction.handleResponseError(this, getActivity(), response, 0);
            return;
        }
        // The whole record, with the new reason, goes back under "json", the same key it arrived
        // under.
        Intent data = new Intent();
        data.putExtra("json", record.toString());
        returnResult(data);
    }
}
