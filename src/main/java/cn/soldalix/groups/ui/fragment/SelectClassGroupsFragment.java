/*
 * onCreate reads the arguments, and createContentView builds the screen from them. loadClasses
 * queries the local Groups table for groups that share the given group's school. The list shows
 * their names in multiple-choice mode with the first checks applied, and the OK button's giveBack
 * collects the checked rows. Rows and classes share one order, so list position i is
 * classes.get(i) throughout. An empty group number, no user, an unknown group or a group without a
 * school id all give an empty list.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;

/**
 * Picks classes of the school a group belongs to: the class groups ("2") of that school the user has
 * kept on the phone (with "all_types", its groups of every type), those of "is_selected" (their ids)
 * checked, or all of them when the caller had none chosen yet. OK gives the checked classes back as a JSON list of GroupInfo under "text", with
 * "select_all" set when every class is checked.
 */
@FragmentName("SelectClassGroupsFragment")
public class SelectClassGroupsFragment extends BaseResponseFragment {

    private String groupNumber;
    /**
     * From "select_all": the first check state of every row when no "is_selected" list was passed.
     */
    private boolean selectAllFirst;
    private boolean allTypes;
    /**
     * Null when "is_selected" is absent or not an ArrayList. An empty list means nothing is
     * checked, unlike null, which defers to selectAllFirst.
     */
    private ArrayList<Integer> selectedIds;
    /**
     * Filled by loadClasses; index i here is row i of the list.
     */
    private final List<GroupInfo> classes = new ArrayList<>();
    private ListView listView;

    /**
     * Sets only the group number and the select-all flag, so the picker shows type "2" groups, all
     * checked or none.
     */
    public static Intent createIntent(Context context, String groupNumber, boolean selectAllFirst) {
        return NormalActivity.createIntent(context, SelectClassGroupsFragment.class)
                .putExtra("group_number", groupNumber)
                .putExtra("select_all", selectAllFirst);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupNumber = args.getString("group_number");
            selectAllFirst = args.getBoolean("select_all", false);
            allTypes = args.getBoolean("all_types", false);
            // Read as a plain Object so that a value of another type is ignored; non-Integer
            // elements are dropped, since ids are later compared as Integer.
            Object ids = args.get("is_selected");
            if (ids instanceof ArrayList) {
                selectedIds = new ArrayList<>();
                for (Object id : (ArrayList<?>) ids) {
                    if (id instanceof Integer) {
                        selectedIds.add((Integer) id);
                    }
                }
            }
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadClasses();
        List<String> names = new ArrayList<>();
        for (GroupInfo group : classes) {
            names.add(StringUtils.nullToEmpty(group.getName()));
        }
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(getActivity());
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < classes.size(); i++) {
            Long id = classes.get(i).getId();
            // Example: with is_selected [12], a class of id 12 is checked and one of id 13 is not;
            // with no list, every row takes selectAllFirst. A class with a null id is never
            // checked from a list.
            boolean checked = selectedIds == null ? selectAllFirst
                    : id != null && selectedIds.contains(id.intValue());
            listView.setItemChecked(i, checked);
        }
        // Height 0 with weight 1 lets the list fill the space above the OK button.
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

    private void loadClasses() {
        classes.clear();
        String userId = getCurrentUserId();
        // Returning here leaves classes empty, so the screen shows no rows.
        if (StringUtils.isEmpty(groupNumber) || userId == null) {
            return;
        }
        // The given group supplies the school id; the query below then lists this user's groups
        // with that school id, the given group included when it passes the type filter.
        ContentHelper.ContentRecord group = ContentHelper.ContentRecord.query(getActivity(),
                ContentUris2.Groups.CONTENT_URI, groupNumber, userId);
        if (group == null || StringUtils.isEmpty(group.getSchoolId())) {
            return;
        }
        // With allTypes the type filter is dropped and groups of every type are listed.
        Cursor cursor = allTypes
                ? getActivity().getContentResolver().query(ContentUris2.Groups.CONTENT_URI,
                        new String[]{"gId", "name", "type"}, "schoolId=? AND userId=?",
                        new String[]{group.getSchoolId(), userId}, null)
                : getActivity().getContentResolver().query(ContentUris2.Groups.CONTENT_URI,
                        new String[]{"gId", "name", "type"}, "type=? AND schoolId=? AND userId=?",
                        new String[]{"2", group.getSchoolId(), userId}, null);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                GroupInfo info = new GroupInfo();
                String gId = cursor.getString(0);
                info.setGroupId(gId);
                try {
                    // gId is parsed into the numeric id that the check matching uses; a
                    // non-numeric gId keeps its string but gets a null id, so it is never checked
                    // from a list.
                    info.setId(gId == null ? null : Long.valueOf(gId));
                } catch (NumberFormatException e) {
                    info.setId(null);
                }
                info.setName(cursor.getString(1));
                info.setType(cursor.getString(2));
                classes.add(info);
            }
        } finally {
            // Closed in finally, so a failure while reading still releases the cursor.
            cursor.close();
        }
    }

    private void giveBack() {
        ArrayList<GroupInfo> picked = new ArrayList<>();
        for (int i = 0; i < classes.size(); i++) {
            if (listView.isItemChecked(i)) {
                picked.add(classes.get(i));
            }
        }
        Intent data = new Intent();
        // The checked classes go out in list order, serialized by Gson.
        data.putExtra("text", JsonUtils.getGson().toJson(picked));
        // True only when at least one class exists and every row is checked; e.g. 3 of 3 gives
        // true, 0 of 0 gives false.
        data.putExtra("select_all", !classes.isEmpty() && picked.size() == classes.size());
        returnResult(data);
    }
}
