/*
 * newIntent packs the group and the user ids of the members already chosen into an intent for
 * NormalActivity, and onCreate reads the group number and those ids back from the arguments.
 * createContentView loads the group's members through ContentHelper and builds, in code, a
 * multiple-choice list of their names above an OK button, checking the rows whose ids were passed
 * in. Row i of the list is always members.get(i), and giveBack relies on this to turn the checked
 * rows back into GroupRelationInfo.
 */
package cn.soldalix.groups.ui.publish2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;

/**
 * Picks the members of a group who carry out a piece of work: the group's members as kept on the
 * phone, those already chosen checked. OK gives the checked ones back as a JSON list of
 * GroupRelationInfo under "text".
 */
@FragmentName("SelectExecutorsFragment")
public class SelectExecutorsFragment extends BaseResponseFragment {

    private String groupNumber;
    /**
     * Used only to set the first checks; later changes live in the list view's checked state.
     */
    private final ArrayList<String> selectedIds = new ArrayList<>();
    /**
     * Kept in step with the list rows: it is cleared and refilled each time the view is built.
     */
    private final List<ContentHelper.GroupMember> members = new ArrayList<>();
    private ListView listView;

    public static Intent newIntent(Context context, String groupId, String groupName, String groupNumber,
            List<GroupRelationInfo> selected) {
        Intent intent = NormalActivity.createIntent(context, SelectExecutorsFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_number", groupNumber);
        // A null list adds no "selected_ids"; entries that are null or have no user id are
        // skipped.
        if (selected != null) {
            ArrayList<String> ids = new ArrayList<>();
            for (GroupRelationInfo info : selected) {
                if (info != null && info.getUserId() != null) {
                    ids.add(info.getUserId());
                }
            }
            intent.putStringArrayListExtra("selected_ids", ids);
        }
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupNumber = args.getString("group_number");
            ArrayList<String> ids = args.getStringArrayList("selected_ids");
            if (ids != null) {
                selectedIds.addAll(ids);
            }
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cleared first so that a rebuilt view does not list members twice.
        members.clear();
        String userId = getCurrentUserId();
        // Without a group number or a current user the list is empty, and OK returns the JSON
        // "[]".
        if (StringUtils.isNotEmpty(groupNumber) && userId != null) {
            List<ContentHelper.GroupMember> all = ContentHelper.GroupMember.queryAll(getActivity(), groupNumber, userId);
            if (all != null) {
                members.addAll(all);
            }
        }
        List<String> names = new ArrayList<>();
        for (ContentHelper.GroupMember member : members) {
            names.add(StringUtils.nullToEmpty(member.getName()));
        }
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(getActivity());
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, names));
        // For example, with chosen ids ["7"] and member ids ["3","7"], only row 1 is checked.
        for (int i = 0; i < members.size(); i++) {
            listView.setItemChecked(i, selectedIds.contains(members.get(i).getUserId()));
        }
        // A height of 0 with weight 1 lets the list take all the space above the button.
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        Button okButton = new Button(getActivity());
        okButton.setText(R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                giveBack();
            }
        });
        layout.addView(okButton);
        return layout;
    }

    /**
     * Rows are walked by index, so the result follows member order, not the order of ticking; only
     * id, name, avatar and user type are copied.
     */
    private void giveBack() {
        ArrayList<GroupRelationInfo> picked = new ArrayList<>();
        for (int i = 0; i < members.size(); i++) {
            if (!listView.isItemChecked(i)) {
                continue;
            }
            ContentHelper.GroupMember member = members.get(i);
            GroupRelationInfo info = new GroupRelationInfo();
            info.setUserId(member.getUserId());
            info.setName(member.getName());
            info.setAvatar(member.getAvatar());
            info.setUserType(member.getUserType());
            picked.add(info);
        }
        Intent data = new Intent();
        data.putExtra("text", JsonUtils.getGson().toJson(picked));
        returnResult(data);
    }
}
