/*
 * Builds one clickable text row for each parent of the person personId, found in two passes over
 * the members stored for the group. The first pass collects the parent id of every member row
 * whose user id is personId. The second pass keeps the rows of user type "3" whose user id is
 * among those parent ids. Each row carries the parent's user id as its tag, and onClick hands that
 * id to the listener given in the latest loadParents call.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The parents of a student on the student's card, one row each (name and mobile), read from the
 * group's stored members: the parent rows (type "3") the student's rows are listed under. A click
 * on a row opens that parent's card through the ParentListener.
 */
public class ParentView extends LinearLayout implements View.OnClickListener {

    public interface ParentListener {
        void openDetail(String userId);
    }

    private ParentListener listener;

    public ParentView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void loadParents(String personId, String groupId, String userId, ParentListener listener) {
        this.listener = listener;
        // Clearing first makes each load replace the rows instead of appending to them. The
        // listener is replaced as well.
        removeAllViews();
        ArrayList<ContentHelper.GroupMember> members = ContentHelper.GroupMember.queryAll(getContext(), groupId, userId);
        // A set, so a parent listed under several of the person's rows still matches once. A
        // parent member row that appears twice in members still gets two rows.
        HashSet<String> parentIds = new HashSet<>();
        for (ContentHelper.GroupMember m : members) {
            if (StringUtils.isEqual(personId, m.getUserId()) && !StringUtils.isEmpty(m.getParentId())) {
                parentIds.add(m.getParentId());
            }
        }
        for (ContentHelper.GroupMember m : members) {
            if (!"3".equals(m.getUserType()) || !parentIds.contains(m.getUserId())) {
                continue;
            }
            TextView row = new TextView(getContext());
            String mobile = m.getMobile();
            // Example: the name "Li" with the mobile "138" shows "Li  138", with two spaces
            // between them. With no mobile, only the name is shown.
            row.setText(StringUtils.isEmpty(mobile) ? StringUtils.nullToEmpty(m.getDisplayName())
                    : StringUtils.nullToEmpty(m.getDisplayName()) + "  " + mobile);
            row.setTextColor(getResources().getColor(R.color.link_text));
            // onClick reads this tag back. If the user id is null, the instanceof check there
            // fails and a click on this row does nothing.
            row.setTag(m.getUserId());
            row.setOnClickListener(this);
            addView(row);
        }
        // With no rows the view takes no space.
        setVisibility(getChildCount() > 0 ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        if (listener != null && v.getTag() instanceof String) {
            listener.openDetail((String) v.getTag());
        }
    }
}
