package cn.soldalix.groups.logic.transport.data;

import com.chad.library.adapter.base.entity.IExpandable;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * An expandable entry of a class picker wrapping its item (t).
 */
public class ClassInfo<T> implements IExpandable<ClassInfo.ClassItem>, MultiItemEntity {
    public ClassInfo() {
    }

    public ClassInfo(T t) {
        this.t = t;
    }

    private boolean expanded;
    public T t;
    /**
     * The row type the picker's adapter lays the entry out with (1 for a parent row).
     */
    public int itemtype;
    private List<ClassItem> subItems;

    /**
     * A class under the entry: a child row (type 0) of the picker.
     */
    public static class ClassItem implements MultiItemEntity {
        public String groupId;
        public String name;

        @Override
        public int getItemType() {
            return 0;
        }
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public List<ClassItem> getSubItems() {
        return subItems;
    }

    public void addSubItem(ClassItem item) {
        if (subItems == null) {
            subItems = new ArrayList<>();
        }
        subItems.add(item);
    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public int getItemType() {
        return itemtype;
    }
}
