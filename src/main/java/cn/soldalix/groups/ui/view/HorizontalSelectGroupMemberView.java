package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.adapter.MemberSelectedAdapter;

import java.util.List;

/**
 * The horizontal strip of the members picked so far in a member picker (its adapter is a
 * MemberSelectedAdapter); hidden while nothing is picked. It also keeps the picker's "select all"
 * row in step with the picks.
 */
public class HorizontalSelectGroupMemberView extends RecyclerView {

    public HorizontalSelectGroupMemberView(Context context) {
        super(context);
        init(context);
    }

    public HorizontalSelectGroupMemberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HorizontalSelectGroupMemberView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * Shows the picked members (the list itself, as it changes); the strip is hidden while it is
     * empty. The list's section index is left as it is.
     */
    public void showMembers(List<GroupRelationInfo> members, SectionIndexerView sectionIndexer) {
        Adapter adapter = getAdapter();
        if (adapter instanceof MemberSelectedAdapter) {
            ((MemberSelectedAdapter) adapter).setData(members);
        } else if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        setVisibility(members == null || members.isEmpty() ? GONE : VISIBLE);
    }

    /**
     * Puts the "select all" row in step with the picks: checked when every one of the total
     * members of the group is picked; the row shows only while there are members. Returns
     * whether all are picked.
     */
    public boolean updateSelectAllState(View selectAllView, TextView selectAllText, CheckBox selectAllCheckBox,
                                        List<String> selectedIds, String groupId, int total,
                                        android.widget.BaseAdapter listAdapter) {
        boolean all = total > 0 && selectedIds != null && selectedIds.size() >= total;
        if (selectAllCheckBox != null) {
            selectAllCheckBox.setChecked(all);
        }
        if (selectAllText != null) {
            selectAllText.setText(R.string.select_all);
        }
        if (selectAllView != null) {
            selectAllView.setVisibility(total > 0 ? VISIBLE : GONE);
        }
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        return all;
    }
}
