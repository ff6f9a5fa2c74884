/*
 * Passes context and orientation to the support library DividerItemDecoration without adding
 * behavior.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

/**
 * 列表项之间的分隔线（系统的 listDivider）；orientation 为 LinearLayout.VERTICAL 或 HORIZONTAL。
 */
public class ListItemDivider extends DividerItemDecoration {

    public ListItemDivider(Context context, int orientation) {
        super(context, orientation);
    }
}
