package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The head of a member picker: the groups under the group (kept rows whose parent it is), each a
 * row with a check box, so a whole group can be picked like a member. A group stands as a
 * GroupRelationInfo whose user id is the group's id and whose group id is its number. Tapping a
 * row tells the listener (the row carries its CheckBox as its tag).
 */
public class GroupCardHeaderView extends LinearLayout {

    /** The groups were loaded (and the picked ones marked). */
    public interface OnLoadFinishListener {
        void onLoadFinish();
    }

    /** A group row was tapped. */
    public interface OnSelectItemClickListener {
        void onSelectItemChecked(View v, int position, GroupRelationInfo item);
    }

    private final ArrayList<GroupRelationInfo> selectGroups = new ArrayList<>();
    private OnLoadFinishListener loadFinishListener;
    private OnSelectItemClickListener selectItemClickListener;

    public GroupCardHeaderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public GroupCardHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnLoadFinish(OnLoadFinishListener listener) {
        this.loadFinishListener = listener;
    }

    public void setOnSelectItemClickListener(OnSelectItemClickListener listener) {
        this.selectItemClickListener = listener;
    }

    /** The groups picked (the list itself; the picker adds and removes). */
    public ArrayList<GroupRelationInfo> getSelectGroups() {
        return selectGroups;
    }

    /**
     * Shows the groups under group groupId as the user keeps them; those whose id is in
     * selectedIds are checked and counted as picked.
     */
    public void loadGroups(Fragment fragment, String userId, String groupId, List<String> selectedIds) {
        removeAllViews();
        selectGroups.clear();
        List<ContentHelper.ContentRecord> records = StringUtils.isEmpty(groupId) ? null
                : ContentHelper.ContentRecord.queryList(getContext(), ContentUris2.AppType.CONTENT_URI, userId);
        if (records != null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            int position = 0;
            for (ContentHelper.ContentRecord record : records) {
                if (!groupId.equals(record.getParentId())) {
                    continue;
                }
                final GroupRelationInfo item = new GroupRelationInfo();
                item.setUserId(record.getGroupId());
                item.setGroupId(record.getGroupNumber());
                item.setName(record.getGroupName());
                item.setAvatar(record.getAvatar());
                item.setType(record.getGroupType());
                final View row = inflater.inflate(R.layout.pref_item_check, this, false);
                ((TextView) row.findViewById(R.id.key)).setText(StringUtils.emptyIfNull(item.getName()));
                CheckBox check = (CheckBox) row.findViewById(R.id.chk_is_work_on);
                check.setClickable(false);
                boolean picked = selectedIds != null && selectedIds.contains(item.getUserId());
                check.setChecked(picked);
                if (picked) {
                    selectGroups.add(item);
                }
                row.setTag(check);
                final int p = position++;
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectItemClickListener != null) {
                            selectItemClickListener.onSelectItemChecked(row, p, item);
                        }
                    }
                });
                addView(row);
            }
        }
        setVisibility(getChildCount() > 0 ? VISIBLE : GONE);
        if (loadFinishListener != null) {
            loadFinishListener.onLoadFinish();
        }
    }
}
