/*
 * A dialog anchored to the bottom of the screen that lists tappable text rows separated by thin
 * lines, with a title shown only when it is enabled and non-empty. Each add wraps a row in an
 * OptionItem, which records its position and is stored as the row's tag. A tap dismisses the
 * dialog and hands that item to the listener. Many public methods are plain aliases of addItem,
 * setItems, the listener setter and show. release dismisses the dialog and drops the listener.
 */
package cn.soldalix.groups.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的选项菜单: 每项有一个 id、一行文字和可选的附带数据, 点中一项后关闭并通知监听者.
 */
public class OptionPicker extends Dialog implements View.OnClickListener {

    public interface OnOptionSelectedListener {
        void onOptionSelected(OptionPicker picker, OptionItem item);
    }

    /**
     * id, text and data are fixed when the item is built. index is set by add, so an item passed
     * to setItems again takes its newest position.
     */
    public static class OptionItem {
        private final int id;
        private final CharSequence text;
        private final Object data;
        private int index;

        public OptionItem(int id, CharSequence text, Object data) {
            this.id = id;
            this.text = text;
            this.data = data;
        }

        public int getId() {
            return id;
        }

        /**
         * getCode and getType return the same id as getId.
         */
        public int getCode() {
            return id;
        }

        public int getType() {
            return id;
        }

        /**
         * text is kept as a CharSequence and converted on each call; null stays null.
         */
        public String getText() {
            return text == null ? null : text.toString();
        }

        /**
         * getName and getTitle both return getText.
         */
        public String getName() {
            return getText();
        }

        public String getTitle() {
            return getText();
        }

        public Object getData() {
            return data;
        }

        /**
         * getValue and getTag return the same data object as getData.
         */
        public Object getValue() {
            return data;
        }

        public Object getTag() {
            return data;
        }

        /** 在菜单中的位置. */
        public int getIndex() {
            return index;
        }
    }

    /**
     * Kept in the same order as the rows in itemsLayout; clear empties both.
     */
    private final ArrayList<OptionItem> items = new ArrayList<OptionItem>();
    private OnOptionSelectedListener listener;
    private CharSequence title;
    /**
     * Off by default, so setTitle alone shows nothing until setShowTitle(true).
     */
    private boolean showTitle;
    private final LinearLayout itemsLayout;
    private final TextView titleView;

    public OptionPicker(Context context) {
        super(context);
        // This must come before setContentView, as Dialog requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        titleView = new TextView(context);
        int pad = dp(context, 14);
        titleView.setPadding(pad, pad, pad, pad);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.GRAY);
        titleView.setVisibility(View.GONE);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The rows sit in a ScrollView so a long list scrolls rather than running past the screen.
        ScrollView scroll = new ScrollView(context);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(itemsLayout);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        setCanceledOnTouchOutside(true);
        // A transparent window background, bottom gravity and full width make the white root
        // appear as a sheet along the bottom edge.
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public static OptionPicker create(Context context) {
        return new OptionPicker(context);
    }

    /**
     * These factories only build an item; it becomes a row only when passed to setItems.
     */
    public static OptionItem createItem(OptionPicker picker, int id, String text) {
        return new OptionItem(id, text, null);
    }

    public static OptionItem createItem(OptionPicker picker, int id, String text, Object data) {
        return new OptionItem(id, text, data);
    }

    public static OptionItem newItem(OptionPicker picker, int id, String text, Object data) {
        return new OptionItem(id, text, data);
    }

    public static OptionItem newTextItem(OptionPicker picker, int id, String text) {
        return new OptionItem(id, text, null);
    }

    /**
     * Truncates toward zero: 14 dp at density 1.5 gives 21 px, and at density 2.625 gives 36
     * (36.75 truncated).
     */
    private static int dp(Context context, float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
                context.getResources().getDisplayMetrics());
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener l) {
        listener = l;
    }

    public void setListener(OnOptionSelectedListener l) {
        listener = l;
    }

    public void setOnItemSelectedListener(OnOptionSelectedListener l) {
        listener = l;
    }

    public void setTitle(String title) {
        this.title = title;
        updateTitle();
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        updateTitle();
    }

    public void setShowTitle(boolean show) {
        showTitle = show;
        updateTitle();
    }

    private void updateTitle() {
        titleView.setText(title);
        // Shown only when showTitle is on and the title is non-null and non-empty; otherwise it is
        // GONE and takes no space.
        titleView.setVisibility(showTitle && title != null && title.length() > 0 ? View.VISIBLE : View.GONE);
    }

    private OptionItem add(OptionItem item) {
        // The index is the count before adding, so the first item gets 0.
        item.index = items.size();
        items.add(item);
        addItemView(item);
        return item;
    }

    private void addItemView(OptionItem item) {
        Context context = getContext();
        // A 1 px divider goes before every row except the first, so n items make 2n-1 children.
        if (itemsLayout.getChildCount() > 0) {
            View line = new View(context);
            line.setBackgroundColor(0xffe0e0e0);
            itemsLayout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        TextView tv = new TextView(context);
        int pad = dp(context, 14);
        tv.setPadding(pad, pad, pad, pad);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setTextColor(Color.BLACK);
        tv.setText(item.text);
        // The item travels on the row as its tag; onClick reads it back.
        tv.setTag(item);
        tv.setOnClickListener(this);
        itemsLayout.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void addItem(int id, int textRes) {
        // The string resource is resolved now, and the row keeps that text.
        add(new OptionItem(id, getContext().getString(textRes), null));
    }

    public void addItem(int id, String text) {
        add(new OptionItem(id, text, null));
    }

    public void addItem(int id, String text, Object data) {
        add(new OptionItem(id, text, data));
    }

    public void addOption(int id, int textRes) {
        addItem(id, textRes);
    }

    public void addOption(int id, String text) {
        addItem(id, text);
    }

    public void addOption(int id, String text, Object data) {
        addItem(id, text, data);
    }

    public void addItemRes(int id, int textRes) {
        addItem(id, textRes);
    }

    public void addItemText(int id, String text) {
        addItem(id, text);
    }

    public void addTextItem(int id, String text) {
        addItem(id, text);
    }

    public void addTextItemWithData(int id, String text, Object data) {
        addItem(id, text, data);
    }

    public void addItemWithData(int id, int textRes, Object data) {
        add(new OptionItem(id, getContext().getString(textRes), data));
    }

    /**
     * Replaces all rows; a null list only clears them.
     */
    public void setItems(List<OptionItem> list) {
        clear();
        if (list != null) {
            for (OptionItem item : list) {
                add(item);
            }
        }
    }

    public void setOptions(List<OptionItem> list) {
        setItems(list);
    }

    public int getItemCount() {
        return items.size();
    }

    public void clear() {
        items.clear();
        itemsLayout.removeAllViews();
    }

    public void clearItems() {
        clear();
    }

    public void showMenu() {
        show();
    }

    public void showPicker() {
        show();
    }

    public boolean isPickerShowing() {
        return isShowing();
    }

    /**
     * Dismisses only if the dialog is showing, then drops the listener so a later tap calls
     * nobody.
     */
    public void release() {
        if (isShowing()) {
            dismiss();
        }
        listener = null;
    }

    public void destroy() {
        release();
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // The dialog is dismissed before the listener runs, so a dialog the listener opens is not
        // closed afterwards. A row without an OptionItem tag only closes the dialog.
        dismiss();
        if (tag instanceof OptionItem && listener != null) {
            listener.onOptionSelected(this, (OptionItem) tag);
        }
    }
}
