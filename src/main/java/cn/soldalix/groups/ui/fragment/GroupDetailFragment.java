package cn.soldalix.groups.ui.fragment;

import android.support.v4.app.Fragment;

/**
 * The page of one group. So far only its arguments are in use: the home screen hands them to the
 * search of the group.
 */
public class GroupDetailFragment extends Fragment {

    /** The group a page is about: its id, number, type and name. */
    public static class GroupArgs extends BaseListFragment2.HonorRecordArgs {

        public GroupArgs(String groupId, String groupNumber, String groupType, String groupName) {
            super(groupId, groupNumber, groupType, groupName);
        }
    }
}
