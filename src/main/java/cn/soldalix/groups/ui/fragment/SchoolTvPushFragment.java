package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 推送到校园电视台 (NormalActivity.createSchoolTvIntent, a card's menu item 7 when the group's app of the message's type
 * names recommend way "2"): the campus TV channel of the group (channel_id, its "school_tv_channel" setting) that the
 * message msg_id goes to. 推送 pushes it there (request 10410); the reply is toasted and the screen closes.
 */
@FragmentName("SchoolTvPushFragment")
public class SchoolTvPushFragment extends BaseFragment {

    @Override
    protected int popBackStackSelf() {
        return R.layout.school_tv_push;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.school_tv_push_title);
        UIAction.addButton(view, R.string.school_tv_push, this);
        ((TextView) view.findViewById(R.id.channel)).setText(
                getString(R.string.school_tv_channel, getArguments().getString("channel_id")));
    }

    @Override
    protected void onRightButtonClick(View v, int id) {
        showLoadingById(R.string.please_wait, false);
        ensureHandler();
        MessageService.getInstance(getAppContext()).pushToSchoolTv(getArguments().getString("msg_id"),
                getArguments().getString("channel_id"), createResponseListener());
    }

    @Override
    protected void dispatchResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != 10410) {
            return;
        }
        dismissLoadingDialog();
        BaseResp resp = (BaseResp) response.getData();
        if (resp != null && resp.getCode() == 1) {
            showShortToast(StringUtils.isEmpty(resp.getMsg()) ? getString(R.string.action_successful) : resp.getMsg());
            closeSelf();
            return;
        }
        UIAction.handleResponseError(this, getActivity(), response, 0);
    }
}
