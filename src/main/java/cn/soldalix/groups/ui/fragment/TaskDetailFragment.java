package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 任务详情 (NormalActivity.createTaskIntent, from a 1269 card's 参与 once request 346 gave the user's record in the
 * task): the task's category name as the title (title), its publisher (name, else the kept sender), its content
 * as kept for the group, and the class the user takes part for (user_group_number).
 */
@FragmentName("TaskDetailFragment")
public class TaskDetailFragment extends BaseFragment {

    @Override
    protected int popBackStackSelf() {
        return R.layout.task_detail;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        UIAction.setTitle(this, StringUtils.nullToEmpty(args.getString("title")));
        ContentHelper.ChannelRecord task = ContentHelper.ChannelRecord.query(getActivity(),
                MessageService.getMessageUri(args.getString("group_number")), args.getString("msg_id"), getCurrentUserId());
        String name = args.getString("name");
        ((TextView) view.findViewById(R.id.name)).setText(StringUtils.nullToEmpty(
                StringUtils.isEmpty(name) && task != null ? task.getSenderName() : name));
        ((TextView) view.findViewById(R.id.content)).setText(task == null ? "" : StringUtils.nullToEmpty(task.getContent()));
        ContentHelper.ContentRecord group = ContentHelper.ContentRecord.query(getActivity(), args.getString("user_group_number"));
        if (group != null) {
            ((TextView) view.findViewById(R.id.group_name)).setText(getString(R.string.task_detail_class_fmt, group.getGroupName()));
        }
    }
}
