package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.PersonCardHeaderView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * A member's card in a group: the person under "user_id", the group under "group_number" (the card's
 * own links to another card put the group's number under "group_id"), "name" for the title and
 * "is_manager" when a manager opens it. The card itself is PersonCardHeaderView (person_card_fragment):
 * it is given the person, the viewer, the group and the group's type, and gets this page's results.
 */
@FragmentName("PersonCardFragment")
public class PersonCardFragment extends BaseResponseFragment {

    private String personId;
    private String groupNumber;
    private String name;
    private boolean isManager;
    private PersonCardHeaderView headerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            personId = args.getString("user_id");
            groupNumber = args.getString("group_number");
            if (StringUtils.isEmpty(groupNumber)) {
                groupNumber = args.getString("group_id");
            }
            name = args.getString("name");
            isManager = args.getBoolean("is_manager", false);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.person_card_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!StringUtils.isEmpty(name)) {
            UIAction.setTitle(this, name);
        }
        String userId = getCurrentUserId();
        ContentHelper.ContentRecord group = StringUtils.isEmpty(groupNumber) ? null
                : ContentHelper.ContentRecord.query(getActivity(), ContentUris2.AppType.CONTENT_URI, groupNumber, userId);
        headerView = (PersonCardHeaderView) view.findViewById(R.id.header_view);
        headerView.initialize(personId, userId, groupNumber, group == null ? null : group.getGroupType(), this, isManager);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (headerView != null) {
            headerView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        if (headerView != null) {
            headerView.release();
        }
        super.onDestroyView();
    }
}
