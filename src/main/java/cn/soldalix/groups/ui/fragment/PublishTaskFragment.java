/*
 * Turns the homework publish form into a task form: the course, category, parent evaluation and
 * send time rows are hidden, and the visibility row is shown. The visibility choice is loaded from
 * UserPreferences under the key "104", the same string exitDeleteMode returns, and its value
 * becomes the message JSON when the message is built. A msg_id argument switches on hasChapterInfo
 * and routes sending to MessageService.updateMessage.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

import app.homework.grade.PublishHomeworkFragment;

@FragmentName("PublishTaskFragment")
public class PublishTaskFragment extends PublishHomeworkFragment{

    @Override
    protected int getTitleResId() {
        return R.string.publish_task_title;
    }

    @Override
    protected String exitDeleteMode() {
        // The same value is used as the preferences key in onActivityCreated, so the two change
        // together.
        return "104";
    }

    @Override
    protected Message buildMessage(boolean isAdd) {
        Message m = super.buildMessage(isAdd);
        if (m == null) return null;
        // The parent's message JSON is kept unless a chosen category has a non-empty value.
        if(visualCategory != null && !StringUtils.isEmpty(visualCategory.getValue())) {
            m.setMsgJson(visualCategory.getValue());
        }
        return m;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        if(view != null) {
            // These rows are set again here, after super.onActivityCreated has run.
            view.findViewById(R.id.parent_evalute_item).setVisibility(View.GONE);
            view.findViewById(R.id.visual_view).setVisibility(View.VISIBLE);
        }
        // With no saved category, the row shows the all-tasks text.
        visualCategory = UserPreferences.getCategory(getActivity(), getCurrentUserId(), getGroupNumber(), exitDeleteMode());
        if(visualCategory != null) {
            visualValue.setText(StringUtils.nullToEmpty(visualCategory.getName()));
        }else {
            visualValue.setText(R.string.view_task_all);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.course_view).setVisibility(View.GONE);
        view.findViewById(R.id.category_view).setVisibility(View.GONE);
        view.findViewById(R.id.parent_evalute_item).setVisibility(View.GONE);

        view.findViewById(R.id.send_time_view).setVisibility(View.GONE);

        view.findViewById(R.id.visual_view).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.visual_tip)).setText(R.string.task_view_home_work_permission);
    }

    /** Opened to edit a task (NormalActivity.createEditTaskIntent's msg_id): it goes to the server at once. */
    @Override
    protected boolean hasChapterInfo() {
        // Any non-empty msg_id makes this true; otherwise the parent decides.
        return !StringUtils.isEmpty(getArguments().getString("msg_id")) || super.hasChapterInfo();
    }

    /** An edited task is sent as that message edited (its id), not as a new one. */
    @Override
    protected void sendMessage() {
        String msgId = getArguments().getString("msg_id");
        if (StringUtils.isEmpty(msgId)) {
            super.sendMessage();
            return;
        }
        // msg_id must be a decimal number, because Long.valueOf throws NumberFormatException on
        // anything else.
        pendingMessage.setId(Long.valueOf(msgId));
        // The update uses the application context, the group's message URI and this fragment as
        // the response listener.
        MessageService.getInstance(getActivity().getApplicationContext()).updateMessage(pendingMessage,
                getCurrentUserId(), 0, new WeakRefResponseListener(this), MessageService.getMessageUri(getGroupNumber()));
    }

    @Override
    protected int getEmptyErrorResId() {
        return R.string.publish_task_content_toast;
    }

    @Override
    protected int getHintResId() {
        return R.string.publish_task_content_hint;
    }
}
