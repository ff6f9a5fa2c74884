/*
 * Horizontal bar with one equal-width text entry per operation, built with download and delete
 * entries. mItems and mViews are filled together by addItem, so index i in one matches index i in
 * the other. setItemEnable relies on that pairing to update an item's flag and its entry's colour.
 * Each entry's click handler reads its item's enable flag at click time and forwards only enabled
 * items to the listener.
 */
package com.chinamobile.mcloud.sdk.common.widget.btm;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The operation bar under a list in selection mode: one entry per operation (download, delete).
 * An entry can be disabled for the current selection; a click on an enabled one goes to the
 * listener with its item.
 */
public class BottomMenu extends LinearLayout {

    public enum Type {
        DOWNLOAD, DELETE
    }

    /**
     * A menu entry. type identifies it for setItemEnable, and enable is read on every click.
     */
    public static class Item {
        public final Type type;
        public final String name;
        public boolean enable = true;

        public Item(Type type, String name) {
            this.type = type;
            this.name = name;
        }
    }

    public interface OnClickListener {
        void onClick(Item item);
    }

    private static final int COLOR_ENABLED = Color.BLACK;
    private static final int COLOR_DISABLED = Color.LTGRAY;

    /**
     * Parallel to mViews by index; both are only ever appended to in addItem.
     */
    private final List<Item> mItems = new ArrayList<>();
    private final List<TextView> mViews = new ArrayList<>();
    private OnClickListener mListener;

    public BottomMenu(Context context) {
        this(context, null);
    }

    public BottomMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        addItem(new Item(Type.DOWNLOAD, "下载"));
        addItem(new Item(Type.DELETE, "删除"));
    }

    /**
     * Creates the entry view and a click handler bound to this item, then adds the item and view
     * to their lists together to keep the indexes aligned.
     */
    private void addItem(final Item item) {
        TextView view = new TextView(getContext());
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
        view.setPadding(0, pad, 0, pad);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setText(item.name);
        view.setTextColor(COLOR_ENABLED);
        view.setOnClickListener(v -> {
            if (item.enable && mListener != null) {
                mListener.onClick(item);
            }
        });
        mItems.add(item);
        mViews.add(view);
        // Zero width with weight 1 splits the bar evenly, so two entries take half each.
        addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * Takes this class's item listener, not View.OnClickListener, so it overloads rather than
     * replaces View's setter.
     */
    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    /**
     * Enables or disables the entry of the type (a disabled one shows grey and takes no click).
     */
    public void setItemEnable(Type type, boolean enable) {
        // Every entry with the type is updated, not just the first, in case a type appears twice.
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).type == type) {
                mItems.get(i).enable = enable;
                mViews.get(i).setTextColor(enable ? COLOR_ENABLED : COLOR_DISABLED);
            }
        }
    }
}
