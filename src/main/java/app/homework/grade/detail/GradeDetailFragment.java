package app.homework.grade.detail;

import android.os.Bundle;

import cn.soldalix.architecture.reports.CommonTableFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AttendanceRequest;
import cn.soldalix.groups.logic.transport.data.CrmPlanDetailData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

/**
 * 成绩详情: the detail sheet (AttendanceRequest.loadDetail, request 10501) of one grade (homework) message ("msg_id")
 * of the app "message_type" in the group "group_number", shown as one table under the title ("title").
 */
@FragmentName("GradeDetailFragment")
public class GradeDetailFragment extends CommonTableFragment {

    private String msgType;
    private String msgId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        msgType = args.getString("message_type");
        msgId = args.getString("msg_id");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The base finds no report "type" and shows its empty text until the detail comes.
        super.onActivityCreated(savedInstanceState);
        if (StringUtils.isEmpty(msgId) || StringUtils.isEmpty(groupNumber)) {
            return;
        }
        ensureHandler();
        showLoadingMessage(R.string.loading_data);
        new AttendanceRequest(getAppContext()).loadDetail(groupNumber, msgType, msgId,
                new WeakRefResponseListener(this));
    }

    @Override
    protected void dispatchResponse(Response response) {
        if (!isAdded() || response.getRequestInfo().getRequestId() != 10501) {
            super.dispatchResponse(response);
            return;
        }
        dismissLoadingDialog();
        CrmPlanDetailData data = (CrmPlanDetailData) response.getData();
        if (data == null || data.getCode() != 1) {
            showResponseError(response);
            return;
        }
        showSheet(data.getDetail());
    }
}
