/*
 * Shows a title over a horizontally scrolling row of people, each an avatar with a name, followed
 * by an add item. The people are held in datas. Every change through setManagers, addManagers or
 * removeManager ends in refresh, which removes the row's views and builds them again from datas.
 * Clicks never change datas themselves; they only call the listener set with setEventListener, and
 * when that listener is null they do nothing.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.ImageLoader;

/**
 * 负责人（审批人）一栏：标题，一排头像和名字，末尾一个“添加”。
 * 点“添加”回调 onAddManagerClick，点某个人回调 onRemoveManager；列表本身只在调用方
 * setManagers/addManagers/removeManager 时改变。
 */
public class SelectManagerView extends LinearLayout {

    /** 一位负责人 */
    public interface ManagerItem {
        /** 用户 id */
        Long getKey();

        Long getId();

        String getName();

        String getAvatar();
    }

    /**
     * Both callbacks pass this view, so one listener can serve several of these views;
     * onAddManagerClick receives the view's type field.
     */
    public interface SelectManagerListener {
        void onAddManagerClick(SelectManagerView view, int type);

        void onRemoveManager(SelectManagerView view, ManagerItem item);
    }

    /**
     * The people shown, in display order. getDatas hands out this same list, so changes made
     * through it reach the screen only when a later setManagers, addManagers or removeManager runs
     * refresh.
     */
    private final List<ManagerItem> datas = new ArrayList<ManagerItem>();
    private TextView titleView;
    private LinearLayout itemsLayout;
    private SelectManagerListener listener;
    /** 传给 onAddManagerClick 的类型 */
    private int type;

    public SelectManagerView(Context context) {
        super(context);
        init();
    }

    public SelectManagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SelectManagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Converts dp to pixels and truncates the result: at density 1.5, dp(15) is 22.5 and becomes
     * 22.
     */
    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    /**
     * Runs from every constructor, so titleView and itemsLayout exist before any setter is called.
     * The closing refresh puts the add item in the row while the list is still empty.
     */
    private void init() {
        setOrientation(VERTICAL);
        setPadding(dp(15), dp(10), dp(15), dp(10));
        titleView = new TextView(getContext());
        titleView.setTextColor(Color.parseColor("#333333"));
        addView(titleView);
        HorizontalScrollView scrollView = new HorizontalScrollView(getContext());
        scrollView.setHorizontalScrollBarEnabled(false);
        itemsLayout = new LinearLayout(getContext());
        itemsLayout.setOrientation(HORIZONTAL);
        // The items go into an inner horizontal LinearLayout because a HorizontalScrollView holds
        // a single child.
        scrollView.addView(itemsLayout);
        addView(scrollView);
        refresh();
    }

    public void setEventListener(SelectManagerListener listener) {
        this.listener = listener;
    }

    public void setTitleVisibility(boolean visible) {
        titleView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Replaces the whole list. A null list leaves it empty and still refreshes, so the row then
     * shows only the add item.
     */
    public void setManagers(String title, List<ManagerItem> managers) {
        titleView.setText(title);
        datas.clear();
        if (managers != null) {
            datas.addAll(managers);
        }
        refresh();
    }

    /** 已在列表中的人（按 getKey）不重复添加 */
    public void addManagers(List<ManagerItem> managers) {
        if (managers != null) {
            for (ManagerItem item : managers) {
                // Checks against datas as it grows, so a key repeated inside managers is added
                // once: adding [A(1), B(2), C(1)] to an empty view adds A and B. Null items are
                // skipped, and a null key matches an existing null key.
                if (item != null && indexOf(item.getKey()) < 0) {
                    datas.add(item);
                }
            }
        }
        refresh();
    }

    /**
     * Does nothing when no item has this key, and refreshes only after a real removal.
     */
    public void removeManager(Long id) {
        int index = indexOf(id);
        if (index >= 0) {
            datas.remove(index);
            refresh();
        }
    }

    public List<ManagerItem> getDatas() {
        return datas;
    }

    /**
     * Linear search with equals, where a null key matches only a null key; returns -1 when nothing
     * matches.
     */
    private int indexOf(Long key) {
        for (int i = 0; i < datas.size(); i++) {
            Long k = datas.get(i).getKey();
            if (k == null ? key == null : k.equals(key)) {
                return i;
            }
        }
        return -1;
    }

    private void refresh() {
        itemsLayout.removeAllViews();
        // The item is final so each click listener keeps its own person.
        for (final ManagerItem item : datas) {
            View view = createItem(item.getName());
            // The avatar goes into the ImageView that createItem gave the id R.id.icon.
            ImageLoader.loadAvatar(getContext(), item.getAvatar(), (ImageView) view.findViewById(R.id.icon));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRemoveManager(SelectManagerView.this, item);
                    }
                }
            });
            itemsLayout.addView(view);
        }
        // Built after the loop, so the add item is always the last in the row.
        View add = createItem(getContext().getString(R.string.select_manager_add));
        ((ImageView) add.findViewById(R.id.icon)).setImageResource(R.drawable.ic_add_member);
        add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAddManagerClick(SelectManagerView.this, type);
                }
            }
        });
        itemsLayout.addView(add);
    }

    /**
     * Returns an item with a 44dp avatar over a one-line name at most 60dp wide; the ids let
     * refresh find the icon again.
     */
    private View createItem(String name) {
        LinearLayout item = new LinearLayout(getContext());
        item.setOrientation(VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        item.setPadding(dp(5), dp(5), dp(5), dp(5));
        ImageView icon = new ImageView(getContext());
        icon.setId(R.id.icon);
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        item.addView(icon, new LayoutParams(dp(44), dp(44)));
        TextView text = new TextView(getContext());
        text.setId(R.id.name);
        text.setText(name);
        text.setSingleLine();
        text.setMaxWidth(dp(60));
        text.setGravity(Gravity.CENTER);
        item.addView(text);
        return item;
    }
}
