/*
 * The state given under "user_state" fills the edit box; the save button sends the box's text as
 * the new state, and dispatchResponse, on request 49 with code 1, sends a local broadcast and
 * returns the box's text as the result.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.UserBaseInfoResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.soldalix.SimpleAutowire;

/**
 * The user's state (NormalActivity.userStateIntent from the settings): the state the settings show
 * (user_state) is edited and saved; the settings hear of it through the MODIFY_INFO broadcast and
 * the new state comes back under "text".
 */
@FragmentName("UserStateFragment")
public class UserStateFragment extends BaseFragment {

    /** The state change request id. */
    private static final int REQUEST_UPDATE_STATE = 49;

    /**
     * Filled through the annotation from the "user_state" value; when it is null the box starts
     * empty.
     */
    @SimpleAutowire("user_state")
    UserBaseInfoResp.UserState userState;

    private EditText stateEdit;

    @Override
    protected int popBackStackSelf() {
        return R.layout.user_state;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.settings_state);
        UIAction.addButton(view, R.string.save, this);
        stateEdit = (EditText) view.findViewById(R.id.state);
        if (userState != null) {
            stateEdit.setText(StringUtils.emptyIfNull(userState.getName()));
        }
    }

    @Override
    protected void onRightButtonClick(View v, int id) {
        String state = UIAction.getText(stateEdit);
        // When validateNotEmpty returns true the save stops here and no request is sent.
        if (validateNotEmpty(state, 0, R.string.settings_state)) {
            return;
        }
        showLoadingById(R.string.please_wait, false);
        ensureHandler();
        new UserManager(getAppContext()).updateUserState(state, createResponseListener());
    }

    @Override
    protected void dispatchResponse(Response response) {
        // Only the reply to the state change is handled; all others are dropped.
        if (response.getRequestInfo().getRequestId() != REQUEST_UPDATE_STATE) {
            return;
        }
        // The dialog is dismissed before the outcome is checked, so it clears on failure too.
        dismissLoadingDialog();
        BaseResp resp = (BaseResp) response.getData();
        if (resp != null && resp.getCode() == 1) {
            // The broadcast is sent only on success and only within the app, through the local
            // broadcast manager.
            LocalBroadcastManager.getInstance(getActivity())
                    .sendBroadcast(new Intent("com.cmcc.smartschool.action.MODIFY_INFO"));
            returnText(UIAction.getText(stateEdit));
            return;
        }
        // Any other outcome, a null reply included, is reported and the page stays open.
        UIAction.handleResponseError(this, getActivity(), response, 0);
    }
}
