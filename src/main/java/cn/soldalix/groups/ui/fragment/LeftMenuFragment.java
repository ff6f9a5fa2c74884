/*
 * Shows the user's name and the user's groups read from the groups content, and keeps one group
 * chosen, which it hands to whichever home activity hosts it. A content observer registered in
 * onActivityCreated and removed in onDestroyView calls loadGroups on every change, as do
 * selectGroup and onMenuOpened. loadGroups picks the group to show: first the pending number, then
 * the current selection, and if nothing has been shown yet, the first group. showGroup records
 * that choice, clears the pending number and tells the activity. The adapter holds the filtered
 * rows and marks the selected one.
 */
package cn.soldalix.groups.ui.fragment;

import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.message.GroupInfoHelper;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.oem.acvtivity.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's left menu: the user and the user's groups as the database holds them. The
 * chosen group (the one asked for with {@link #selectGroup(String)}, else the first) is shown
 * in the home screen's content; the list follows the changes of the groups.
 */
public class LeftMenuFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    private final GroupAdapter adapter = new GroupAdapter();
    /** The number of the group to show once the list holds it. */
    private String pendingGroupNumber;
    /**
     * Number of the group last passed to showGroup; it stays null until a group is shown, which
     * lets loadGroups fall back to the first group.
     */
    private String selectedGroupNumber;
    /**
     * Non-null only between onActivityCreated and onDestroyView, which tells onDestroyView whether
     * there is an observer to unregister.
     */
    private ContentObserver groupObserver;

    @Override
    protected int popBackStackSelf() {
        return R.layout.left_menu;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.name)).setText(StringUtils.nullToEmpty(UserInfo.get().getName()));
        listView = (ListView) view.findViewById(R.id.list);
        listView.setEmptyView(view.findViewById(R.id.empty_view));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        view.findViewById(R.id.settings).setOnClickListener(this);
    }

    /** The settings row opens the settings. */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.settings) {
            startActivity(NormalActivity.createIntent(getActivity(), SettingsFragment.class));
            return;
        }
        super.onClick(v);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Changes are delivered on the main looper, so loadGroups, which updates the adapter, runs
        // on the UI thread.
        groupObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                loadGroups();
            }
        };
        // Passing true also watches URIs below the groups URI, so a change to a single group
        // reloads the list.
        getActivity().getContentResolver().registerContentObserver(ContentUris2.Groups.CONTENT_URI, true,
                groupObserver);
        // An initial load, since the observer fires only on later changes.
        loadGroups();
    }

    @Override
    public void onDestroyView() {
        if (groupObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(groupObserver);
            groupObserver = null;
        }
        super.onDestroyView();
    }

    /** Reads the user's groups again; a group not shown yet is chosen once the list has it. */
    protected void loadGroups() {
        List<ContentHelper.ContentRecord> groups = ContentHelper.ContentRecord.queryList(getAppContext(),
                ContentUris2.Groups.CONTENT_URI, getCurrentUserId());
        adapter.setGroups(groups);
        // A pending request takes precedence over the current choice. The search runs over the
        // adapter's filtered rows, so a removed or numberless group can never be chosen.
        String wanted = pendingGroupNumber != null ? pendingGroupNumber : selectedGroupNumber;
        ContentHelper.ContentRecord choice = null;
        for (ContentHelper.ContentRecord group : adapter.groups) {
            if (wanted != null && wanted.equals(group.getNumber())) {
                choice = group;
                break;
            }
        }
        // Falls back to the first row only when nothing has been shown yet; if the selected group
        // disappears, the choice is left as it was. For example, a first load of groups A and B
        // with nothing wanted picks A. With nothing shown yet, a pending number that is not found
        // gives way to the first row and is cleared in showGroup.
        if (choice == null && selectedGroupNumber == null && !adapter.groups.isEmpty()) {
            choice = adapter.groups.get(0);
        }
        // The activity is switched only for a pending request or a different group, so repeated
        // observer reloads do not switch to the same group again, while a pending request re-shows
        // even the current group.
        if (choice != null && (pendingGroupNumber != null || !choice.getNumber().equals(selectedGroupNumber))) {
            showGroup(choice);
        }
    }

    /** Shows the group numbered groupNumber, now or once the list holds it. */
    public void selectGroup(String groupNumber) {
        // Kept until showGroup uses it, so a call made before the fragment is added takes effect
        // on the first load in onActivityCreated.
        pendingGroupNumber = groupNumber;
        if (isAdded()) {
            loadGroups();
        }
    }

    private void showGroup(ContentHelper.ContentRecord group) {
        pendingGroupNumber = null;
        selectedGroupNumber = group.getNumber();
        // Redraws the rows so the selected state set in getView moves to the new group.
        adapter.notifyDataSetChanged();
        // With a host of any other type, only the list state changes.
        if (getActivity() instanceof Main) {
            String userId = getCurrentUserId();
            // The user's role in the group is read from the local member data and is the only
            // field filled in the group info passed to Main.
            String role = ContentHelper.GroupMember.queryValue(getAppContext(), group.getNumber(), userId, userId);
            GroupInfoHelper.GroupInfo info = new GroupInfoHelper.GroupInfo(null, role, null, null, null);
            ((Main) getActivity()).switchGroup(info, group.getId(), group.getNumber(), group.getName(),
                    group.getType(), group.getAvatar(), false);
        } else if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).switchGroup(group.getId(), group.getNumber(), group.getName(),
                    group.getType(), group.getAvatar());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ContentHelper.ContentRecord group = adapter.getItem(position);
        // A tap switches to the group even when it is already selected, and on a Main host it then
        // closes the drawer.
        showGroup(group);
        if (getActivity() instanceof Main) {
            ((Main) getActivity()).closeDrawerIfOpen(true);
        }
    }

    public void onMenuOpened() {
        loadGroups();
    }

    public void onMenuSlide() {
    }

    private class GroupAdapter extends BaseAdapter {
        final List<ContentHelper.ContentRecord> groups = new ArrayList<>();

        void setGroups(List<ContentHelper.ContentRecord> list) {
            groups.clear();
            if (list != null) {
                for (ContentHelper.ContentRecord group : list) {
                    // Removed groups ("d") and groups without a number are left out.
                    if (!TextUtils.isEmpty(group.getNumber()) && !"d".equals(group.getStatus())) {
                        groups.add(group);
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public ContentHelper.ContentRecord getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are list positions, not record ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.left_menu_group_item, parent, false);
            ContentHelper.ContentRecord group = getItem(position);
            ((TextView) view.findViewById(R.id.name)).setText(StringUtils.nullToEmpty(group.getName()));
            // getNumber is never null here, because setGroups drops groups whose number is empty,
            // and TextUtils.isEmpty treats null as empty.
            view.setSelected(group.getNumber().equals(selectedGroupNumber));
            return view;
        }
    }
}
