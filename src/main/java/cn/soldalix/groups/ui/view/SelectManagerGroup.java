/*
 * Shows a list of levels as stacked SelectManagerView rows, one per SelectItem. Each row is titled
 * with the level's name and shows the people chosen for that level. setData replaces both the
 * stored list and every row.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 多级负责人：每一级（SelectItem）一行 SelectManagerView，标题是这一级的名称，下面是这一级已选的人。
 */
public class SelectManagerGroup extends LinearLayout {

    /** 一级：id 从 1 开始，名称，最多可选几人，已选的人 */
    public static class SelectItem {
        public final int id;
        public final String name;
        private int maxCount;
        /**
         * The people chosen for this level. The field is final, but the list's contents can
         * change, and setData passes this list to the row.
         */
        public final List<SelectManagerView.ManagerItem> relations = new ArrayList<SelectManagerView.ManagerItem>();

        public SelectItem(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public void setMaxCount(int maxCount) {
            this.maxCount = maxCount;
        }
    }

    private List<SelectItem> items = new ArrayList<SelectItem>();

    public SelectManagerGroup(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public SelectManagerGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public SelectManagerGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public void setData(List<SelectItem> items) {
        // Null is stored as an empty list, so the group ends with no rows and items is never null.
        this.items = items != null ? items : new ArrayList<SelectItem>();
        // Old rows are removed first, so calling setData again never stacks a second set of rows.
        removeAllViews();
        for (SelectItem item : this.items) {
            SelectManagerView row = new SelectManagerView(getContext());
            // Each row gets the level's name as its title and its relations as the people shown.
            row.setManagers(item.name, item.relations);
            addView(row);
        }
    }
}
