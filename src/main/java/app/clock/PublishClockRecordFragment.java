/*
 * Runs a publish form for a record message of type "125501" that hangs under a parent message.
 * newIntent packs the parent message id and group info into an intent for NormalActivity. onCreate
 * reads "parent_id" from the fragment arguments, and buildMessage sets it as the parent id of
 * whatever message the superclass builds. The date row only shows today's date, and after a save
 * the fragment returns an empty result intent.
 */
package app.clock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

import java.util.Date;

@FragmentName("PublishClockRecordFragment")
public class PublishClockRecordFragment extends PublishMessageFragment {
    private TextView dateText;
    private String parentId;
    /**
     * Stores the parent id under "parent_id", the same key onCreate reads from getArguments().
     */
    public static final Intent newIntent(Context context, ParameterEntity pe) {
        Intent intent = NormalActivity.createIntent(context, PublishClockRecordFragment.class);
        intent.putExtra("parent_id", pe.messageId);
        NormalActivity.putGroupInfo(intent, pe.groupId,  pe.groupNumber,  pe.groupName,pe.groupType);
        return intent;
    }

    @Override
    protected String getMessageType() {
        return "125501";
    }

    @Override
    protected void addRecommendCheckBox(View view) {
    }

    @Override
    protected Message buildMessage(boolean oid) {
        Message message = super.buildMessage(oid);
        // parentId must be a numeric string; Long.valueOf throws NumberFormatException for null or
        // non-digits.
        if (message != null)
        message.setParentId(Long.valueOf(parentId));
        return message;
    }

    @Override
    protected void onMessageSaved(Message message) {
        // The result carries no data, so the caller only learns that a record was saved.
        returnResult(new Intent());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_clock_record_fragment;
    }

    @Override
    protected int getHintResId() {
        return R.string.input_content_please;
    }

    @Override
    protected int getTitleResId() {
        return R.string.publish_commuter_title;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentId = getArguments().getString("parent_id");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A plain text item, not clickable: the date is set once, to the moment the view is
        // created, and nothing lets the user change it.
        dateText = UIAction.bindTextItem(view, R.id.clock_date, R.string.clock_date, Boolean.valueOf(false));
        Date date = new Date();
        dateText.setText(DateUtils.formatDate(getActivity(), date));
    }


}
