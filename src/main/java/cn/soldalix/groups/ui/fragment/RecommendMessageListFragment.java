package cn.soldalix.groups.ui.fragment;

import android.net.Uri;

import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.utils.FragmentName;

/**
 * The recommended messages of a group (BaseMessageFragment's list whose menus read each message's
 * recommend tag): kept in the group's message table, sent as messages of the group.
 */
@FragmentName("RecommendMessageListFragment")
public class RecommendMessageListFragment extends BaseMessageFragment {

    @Override
    protected int getSourceType() {
        return 0;
    }

    @Override
    protected MessageService getMessageService() {
        return MessageService.getInstance(getActivity().getApplicationContext());
    }

    @Override
    protected Uri getNotifyUri() {
        return MessageService.getMessageUri(groupNumber);
    }
}
