package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

/**
 * Edits the user's own name (NormalActivity.editNameIntent from the settings, given the user's
 * "user_id"; the form as EditSingleText.putExtras sets it): the name is saved for that user
 * (UserManager.updateUserBaseInfo, request 51), then returned under "text".
 */
@FragmentName("EditUserNameFragment")
public class EditUserNameFragment extends SupportBaseFragment {

    private String name;

    @Override
    protected void updateField(String value) {
        name = value.trim();
        showLoadingById(R.string.submitting_data, false);
        ensureHandler();
        new UserManager(getAppContext()).updateUserBaseInfo(getArguments().getString("user_id"), name, null,
                createResponseListener());
    }

    @Override
    protected void dispatchResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != 51) {
            return;
        }
        dismissLoadingDialog();
        BaseResp resp = (BaseResp) response.getData();
        if (resp != null && resp.getCode() == 1) {
            super.updateField(name);
            return;
        }
        UIAction.handleResponseError(this, getActivity(), response, 0);
    }
}
