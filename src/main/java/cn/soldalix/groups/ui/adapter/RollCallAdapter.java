package cn.soldalix.groups.ui.adapter;

import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelAdapter;

/**
 * The members of a roll call on a wheel: one item per member, shown by name;
 * {@link #getRelation(int)} gives the member at a position.
 */
public class RollCallAdapter implements WheelAdapter {

    private final GroupRelationInfo[] relations;

    public RollCallAdapter(GroupRelationInfo[] relations) {
        this.relations = relations != null ? relations : new GroupRelationInfo[0];
    }

    /** The member at index, or null outside the list. */
    public GroupRelationInfo getRelation(int index) {
        return index >= 0 && index < relations.length ? relations[index] : null;
    }

    @Override
    public int getItemsCount() {
        return relations.length;
    }

    @Override
    public String getItem(int index) {
        GroupRelationInfo info = getRelation(index);
        return info == null || info.getName() == null ? "" : info.getName();
    }

    @Override
    public int getMaximumLength() {
        int max = 0;
        for (int i = 0; i < relations.length; i++) {
            max = Math.max(max, getItem(i).length());
        }
        return max;
    }
}
