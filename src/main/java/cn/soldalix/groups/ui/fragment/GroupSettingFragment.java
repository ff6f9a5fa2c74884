package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * Creates a class (AddClassGroup's screen): the name typed becomes a new group of type "2", under
 * the group "group_id" when one is given (GroupManager.createGroup, request 256, which keeps the new
 * group and announces it); the name goes back under "text". With EXTRA_SHOW_CLASS_GROUP set,
 * AddClassGroup shows ClassGroupFragment instead.
 */
@FragmentName("GroupSettingFragment")
public class GroupSettingFragment extends SupportBaseFragment {

    /** Boolean extra: AddClassGroup shows ClassGroupFragment. */
    public static final String EXTRA_SHOW_CLASS_GROUP = "show_class_group";

    private String parentId;
    private String name;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            parentId = args.getString("group_id");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args == null || StringUtils.isEmpty(args.getString("title"))) {
            UIAction.setTitle(this, getTitleRes());
        }
    }

    /** The title when the intent gives none. */
    protected int getTitleRes() {
        return R.string.class_info_group_name;
    }

    /** The type of the group made. */
    protected String getGroupType() {
        return "2";
    }

    @Override
    protected void submitText(String value) {
        name = value.trim();
        if (StringUtils.isEmpty(name)) {
            return;
        }
        GroupInfo info = new GroupInfo();
        info.setName(name);
        info.setType(getGroupType());
        if (StringUtils.isNumber(parentId)) {
            info.setParentId(Long.valueOf(parentId));
        }
        ensureHandler();
        showLoadingById(R.string.submitting_data, false);
        new GroupManager(getActivity().getApplicationContext()).createGroup(info, getCurrentUserId(),
                new WeakRefResponseListener(this));
    }

    @Override
    protected void dispatchResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        if (response.getRequestInfo().getRequestId() != 256) {
            super.dispatchResponse(response);
            return;
        }
        dismissLoadingDialog();
        BaseResp resp = (BaseResp) response.getData();
        if (resp == null || resp.getCode() != 1) {
            UIAction.handleResponseError(this, getActivity(), response, 0);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("text", name);
        returnResult(intent);
    }
}
