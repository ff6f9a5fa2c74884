/*
 * Lists a group's approval types and hands the tapped one back to the caller. onCreate reads the
 * group number, and onActivityCreated either closes the page when there is none or sends the
 * category request. dispatchResponse fills the list from the reply. The title and the tap action
 * are hooks (getTitleRes, onTypeClick) that the settings subclasses override, and they call
 * loadTypes again to refresh.
 */
package cn.soldalix.architecture.approval;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ApprovalRequester;
import cn.soldalix.groups.logic.transport.data.ApprovalResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.List;

/**
 * 审批类型：群组（"group_number"）的审批类型（请求 9740），每种带着它的审批项目和审批人；点中的一种以
 * JSON 放在 "text" 里返回（PublishNewApprovalFragment 以 Category 读它）。
 */
@FragmentName("ApprovalTypeFragment")
public class ApprovalTypeFragment extends SimpleListFragment<ApprovalResp.ApprovalPerson> {

    /**
     * Null when the fragment has no arguments; subclasses read it after this class's onCreate has
     * run.
     */
    protected String groupNumber;

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_a;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupNumber = args == null ? null : args.getString("group_number");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, getTitleRes());
    }

    /**
     * Overridden by the group and school settings pages, which change only the title.
     */
    protected int getTitleRes() {
        return R.string.approval_type_key;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no group there is nothing to ask for, so the page closes before any request is
        // sent.
        if (StringUtils.isEmpty(groupNumber)) {
            closeSelf();
            return;
        }
        ensureHandler();
        loadTypes();
    }

    /**
     * Shows the loading message first; dispatchResponse dismisses it when the 9740 reply arrives,
     * whether it succeeded or failed.
     */
    protected void loadTypes() {
        showLoadingMessage(R.string.loading_data);
        new ApprovalRequester(getAppContext()).getApprovalCategories(groupNumber, new WeakRefResponseListener(this));
    }

    @Override
    protected void dispatchResponse(Response response) {
        // A reply can arrive after the fragment has been detached, and it is dropped then rather
        // than touching the detached page.
        if (!isAdded()) {
            return;
        }
        // Replies to any other request keep the base class's handling.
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
        // The persons list is used first, and only when it is null or empty does the approval
        // persons list take its place; if both are empty the list shows nothing.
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
        // A tap that yields no item does nothing, so onTypeClick always gets a type.
        if (type != null) {
            onTypeClick(type);
        }
    }

    /** A type was tapped: it goes back as JSON under "text". */
    protected void onTypeClick(ApprovalResp.ApprovalPerson type) {
        Intent data = new Intent();
        data.putExtra("text", type.toJson());
        returnResult(data);
    }
}
