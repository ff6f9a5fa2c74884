/*
 * Edits the remind text for one message type in one group and submits it. createRemindIntent puts
 * the group and message type in the extras, along with title and input settings for the base
 * screen, and onCreate reads the ids back from the arguments. updateField receives the entered
 * text, keeps it and sends a RemindSetting through GroupManager. dispatchResponse handles the
 * reply to request 352: on code 1 it returns the kept text under "text"; any other reply shows an
 * error and leaves the screen open.
 */
package cn.soldalix.groups.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.RemindSetting;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.SupportBaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

/**
 * Sets the remind of an app (message_type) in a group (group_id): the text of the remind, saved
 * with the stored set's id when there is one ("book_id", a long). The saved text comes back under
 * "text" (BaseSettingFragment shows it in its remind row).
 */
@FragmentName("SetRemindFragment")
public class SetRemindFragment extends SupportBaseFragment {

    private String groupId;
    private String messageType;
    /**
     * Boxed so that it stays null when the arguments have no "book_id"; setting.id is then null.
     */
    private Long bookId;
    /**
     * The text last submitted, kept until the reply arrives so that it can be returned.
     */
    private String description;

    public static Intent createRemindIntent(Context context, String groupId, String messageType) {
        return NormalActivity.createIntent(context, SetRemindFragment.class)
                .putExtra("group_id", groupId)
                .putExtra("message_type", messageType)
                .putExtra("title", context.getString(R.string.app_remind_fmt))
                .putExtra("input_type", 3)
                .putExtra("required", true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        groupId = args.getString("group_id");
        messageType = args.getString("message_type");
        // Checked with containsKey because getLong gives 0 for a missing key; an absent id stays
        // null instead.
        if (args.containsKey("book_id")) {
            bookId = args.getLong("book_id");
        }
    }

    @Override
    protected void updateField(String value) {
        description = value;
        RemindSetting setting = new RemindSetting();
        setting.id = bookId;
        setting.groupId = groupId;
        setting.messageType = messageType;
        setting.description = value;
        ensureHandler();
        showLoadingById(R.string.submitting_data, false);
        // The manager is built on the application context; replies come back through a
        // WeakRefResponseListener on this fragment.
        new GroupManager(getActivity().getApplicationContext()).submitRemindSetting(setting,
                new WeakRefResponseListener(this));
    }

    @Override
    protected void dispatchResponse(Response response) {
        // A reply that arrives after the fragment is detached is dropped, before getActivity() is
        // used below.
        if (!isAdded()) {
            return;
        }
        // Only request 352 is treated here as the reply to the submit; every other reply goes to
        // the base.
        if (response.getRequestInfo().getRequestId() != 352) {
            super.dispatchResponse(response);
            return;
        }
        dismissLoadingDialog();
        BaseResp resp = (BaseResp) response.getData();
        // A null body or any code other than 1 is a failure: the error is reported and no result
        // is returned.
        if (resp == null || resp.getCode() != 1) {
            UIAction.handleResponseError(this, getActivity(), response, 0);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("text", description);
        returnResult(intent);
    }
}
