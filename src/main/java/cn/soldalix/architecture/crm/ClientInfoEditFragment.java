/*
 * Saves one edited text field of a client and returns it. updateField trims the text and,
 * depending on the field, sends either a meta data update or a group detail update.
 * dispatchResponse waits for either reply and puts the saved value, or the meta data's JSON, in
 * the result. value and metaData are kept between the two calls, so the result reflects the last
 * text sent.
 */
package cn.soldalix.architecture.crm;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.GroupRequestSender;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.fragment.SupportBaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

/**
 * CRMEditClientInfoField 类型 2：改客户（群组 "group_id" / "group_number"）的一项文字，编辑框同
 * EditSingleText。"edit_type" 说明是哪一项（CRMEditClientInfoField 的三种 intent）：1 客户名称、0 备注
 * （群组资料，请求 263，保存后客户详情页重读本地记录），2 人数元数据（"group_avatar" 为 1 时是班级数
 * m_class_num，否则是规模 m_scale；请求 3843，MetaData 以 JSON 放在 "text" 里返回）。
 */
@FragmentName("ClientInfoEditFragment")
public class ClientInfoEditFragment extends SupportBaseFragment {

    private String groupId;
    private String groupNumber;
    private int field;
    private boolean classCount;
    private MetaData metaData;
    private String value;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        groupId = args.getString("group_id");
        groupNumber = args.getString("group_number");
        // Without "edit_type", the name is edited.
        field = args.getInt("edit_type", 1);
        // Only the value 1 selects class count; any other or missing value means scale.
        classCount = args.getInt("group_avatar", 0) == 1;
    }

    @Override
    protected void updateField(String text) {
        value = text.trim();
        ensureHandler();
        // The count goes to the group number as a single MetaData entry; groupId is not needed on
        // this path.
        if (field == 2) {
            metaData = new MetaData().setMetaType(classCount ? "m_class_num" : "m_scale").setObj(value)
                    .setGroupNumber(groupNumber);
            List<MetaData> list = new ArrayList<MetaData>(1);
            list.add(metaData);
            showLoadingMessage(R.string.submitting_data);
            new GroupRequestSender(getAppContext()).updateMetaData(list, groupNumber, getCurrentUserId(),
                    new WeakRefResponseListener(this));
            return;
        }
        // The group detail path needs a numeric group id; with none, nothing is sent and the
        // screen stays open.
        if (StringUtils.isEmpty(groupId)) {
            return;
        }
        showLoadingMessage(R.string.submitting_data);
        // For the name (field 1) the text goes in the first slot and the second is null. For any
        // other field the slots swap, so field 0 sends null and then the remark.
        new GroupManager(getAppContext()).updateGroupDetail(Long.parseLong(groupId), field == 1 ? value : null,
                field == 1 ? null : value, getCurrentUserId(), new WeakRefResponseListener(this));
    }

    @Override
    protected void dispatchResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        // Other replies go to the superclass.
        if (requestId != 263 && requestId != 3843) {
            super.dispatchResponse(response);
            return;
        }
        dismissLoadingDialog();
        BaseResp resp = (BaseResp) response.getData();
        if (resp == null || resp.getCode() != 1) {
            showResponseError(response);
            return;
        }
        Intent data = createResultIntent();
        // The meta data reply returns the MetaData built in updateField as JSON; the group detail
        // reply returns the trimmed text.
        data.putExtra("text", requestId == 3843 ? metaData.toJson() : value);
        returnResult(data);
    }
}
