/*
 * Reuses the publish-message screen to post a reply under an existing message. The intent carries
 * the parent message id and the group extras, and onCreate reads the id back. buildMessage then
 * sets that id as the parent of the outgoing message, and after saving, the screen opens the
 * detail view of that parent. The layout is shared with another screen, so its date row is hidden
 * once the view exists.
 */
package cn.soldalix.architecture.relay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName("CommitRelayFragment")
public class CommitRelayFragment extends PublishMessageFragment {

    private String parentId;

    public static Intent newIntent(Context context, ParameterEntity param) {
        Intent localIntent = NormalActivity.newIntent(context, CommitRelayFragment.class);
        // Stored under parent_id, the same key onCreate reads back, so the two must stay in step.
        localIntent.putExtra("parent_id", param.messageId);
        NormalActivity.putGroupExtras(localIntent, param.groupId, param.groupNumber, param.groupName, param.groupType);
        return localIntent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_clock_record_fragment;
    }

    @Override
    protected String getMessageType() {
        return "125701";
    }

    @Override
    protected int getTitleResId() {
        return R.string.immediately_relay;
    }

    @Override
    protected void onMessageSaved(Message message) {
        // Opens the detail for the parent rather than the saved message, building the parameter
        // from parentId and the inherited group fields.
        startActivity(RelayDetailFragment.newIntent(getActivity(), ParameterEntity.createWithMessageId(groupId, groupNumber, groupType, groupName, parentId).build()));
    }

    @Override
    protected void addRecommendCheckBox(View view) {
    }

    @Override
    protected Message buildMessage(boolean checkValidity) {
        Message message = super.buildMessage(checkValidity);
        // A null from the base class is returned unchanged; only a real message gets the parent
        // id.
        if (message != null) {
            message.setParentId(Long.valueOf(parentId));
        }
        return message;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills parentId before buildMessage or onMessageSaved can run.
        parentId = getArguments().getString("parent_id");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The shared layout's date row has no use here, so it is removed from view.
        view.findViewById(R.id.clock_date).setVisibility(View.GONE);
    }

    @Override
    protected int getHintResId() {
        return R.string.input_content_please;
    }
}
