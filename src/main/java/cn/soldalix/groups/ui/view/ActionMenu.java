/*
 * Items are added and shown through the wrapped OptionPicker. The menu registers itself as the
 * picker's selection listener, so each selection reaches the menu's own listener together with the
 * menu, wrapped as an ActionMenuItem.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;

/**
 * 操作菜单: 从底部弹出的一列操作, 点中一项后关闭并通知监听者. 显示由 {@link OptionPicker} 完成.
 */
public class ActionMenu implements OptionPicker.OnOptionSelectedListener {

    public interface ActionMenuListener {
        void onMenuItemSelected(ActionMenu menu, ActionMenuItem item);
    }

    /**
     * A read-only view of the picker's item; its constructor is package-private, so callers only
     * receive these from a selection.
     */
    public static class ActionMenuItem {
        private final OptionPicker.OptionItem item;

        ActionMenuItem(OptionPicker.OptionItem item) {
            this.item = item;
        }

        public int getId() {
            return item.getId();
        }

        public String getText() {
            return item.getText();
        }

        public Object getData() {
            return item.getData();
        }

    }

    private final OptionPicker picker;
    private ActionMenuListener listener;

    public ActionMenu(Context context) {
        picker = new OptionPicker(context);
        picker.setOnOptionSelectedListener(this);
    }

    public void setListener(ActionMenuListener l) {
        listener = l;
    }

    public void addItem(int id, int textRes) {
        picker.addItem(id, textRes);
    }

    public void addItem(int id, String text) {
        picker.addItem(id, text);
    }

    public void addItem(int id, String text, Object data) {
        picker.addItem(id, text, data);
    }

    public void addTaggedItem(int id, int textRes, Object tag) {
        picker.addItemWithData(id, textRes, tag);
    }

    public void clear() {
        picker.clear();
    }

    public void show() {
        picker.show();
    }

    public boolean isShowing() {
        return picker.isShowing();
    }

    public void dismiss() {
        picker.dismiss();
    }

    /**
     * Drops the listener too, so a selection arriving afterwards goes nowhere.
     */
    public void release() {
        picker.release();
        listener = null;
    }

    @Override
    public void onOptionSelected(OptionPicker p, OptionPicker.OptionItem item) {
        // Without a listener the selection is dropped; with one, each selection gets a new
        // wrapper.
        if (listener != null) {
            listener.onMenuItemSelected(this, new ActionMenuItem(item));
        }
    }
}
