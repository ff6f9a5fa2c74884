package cn.soldalix.architecture.approval;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ApprovalRequester;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.ApprovalResp;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

/**
 * 审批设置（群组）：群组（"group_number"）的审批类型（请求 9740）一行一种；点一种去设置它的默认审批人
 * （SelectDefaultHandlerFragment，不带 select_default：选好后由它保存，请求 1311），保存后重新取一次。
 * 打开它的是汇总页的"应用设置"（NormalActivity.newApprovalSettingIntent，另带 group_id、group_name）。
 */
@FragmentName("GroupApprovalSettingFragment")
public class GroupApprovalSettingFragment extends SimpleListFragment<ApprovalResp.ApprovalPerson> {

    private static final int REQUEST_DEFAULT_HANDLERS = 0x5201;

    protected String groupNumber;
    protected String groupId;
    protected String groupName;
    protected String groupType;

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_a;
    }

    protected int getTitleRes() {
        return R.string.approval_setting_title;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        groupNumber = args.getString("group_number");
        groupType = args.getString("group_type");
        groupId = args.getString("group_id");
        groupName = args.getString("group_name");
        // The school's screen gets only the number: id and name come from the local group record.
        if ((StringUtils.isEmpty(groupId) || StringUtils.isEmpty(groupName)) && StringUtils.isNotEmpty(groupNumber)) {
            ContentHelper.ContentRecord record = ContentHelper.ContentRecord.query(getActivity(), groupNumber);
            if (record != null) {
                if (StringUtils.isEmpty(groupId)) {
                    groupId = record.getGroupId();
                }
                if (StringUtils.isEmpty(groupName)) {
                    groupName = record.getName();
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, getTitleRes());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (StringUtils.isEmpty(groupNumber)) {
            closeSelf();
            return;
        }
        ensureHandler();
        loadTypes();
    }

    protected void loadTypes() {
        showLoadingMessage(R.string.loading_data);
        new ApprovalRequester(getAppContext()).getApprovalCategories(groupNumber, new WeakRefResponseListener(this));
    }

    @Override
    protected void dispatchResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        if (response.getRequestInfo().getRequestId() != 9740) {
            super.dispatchResponse(response);
            return;
        }
        dismissLoadingDialog();
        ApprovalResp resp = (ApprovalResp) response.getData();
        if (resp == null || resp.getCode() != 1) {
            showResponseError(response);
            return;
        }
        List<ApprovalResp.ApprovalPerson> types = resp.getPersons();
        if (types == null || types.isEmpty()) {
            types = resp.getApprovalPersons();
        }
        setItems(types);
    }

    @Override
    public void convertItem(BaseRVHolderWrapper helper, ApprovalResp.ApprovalPerson item) {
        super.convertItem(helper, item);
        helper.setText(R.id.key, StringUtils.nullToEmpty(item.getName()));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        ApprovalResp.ApprovalPerson type = (ApprovalResp.ApprovalPerson) adapter.getItem(position);
        if (type == null) {
            return;
        }
        ParameterEntity parameter = ParameterEntity.builder()
                .groupId(groupId)
                .groupName(groupName)
                .groupNumber(groupNumber)
                .build();
        Intent intent = AbsSelectApprovalPerFragment.createIntent(getActivity(), parameter, type.toJson(),
                SelectDefaultHandlerFragment.class);
        intent.putExtra("data", type.getName());
        startActivityForResult(intent, REQUEST_DEFAULT_HANDLERS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_DEFAULT_HANDLERS) {
            if (resultCode == Activity.RESULT_OK) {
                loadTypes();
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
