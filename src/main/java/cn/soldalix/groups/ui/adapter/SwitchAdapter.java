/*
 * Shows a horizontal bar of titled labels, one per switch item, with one index highlighted. The
 * highlight comes from the field selected, which starts at 0. setSelected also sets each item's
 * own selected flag and redraws all rows. A tap goes through setSelected first, then calls both
 * listener methods with the same list.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.logic.transport.data.SwitchItem;

import java.util.List;

/**
 * The switch bar of a report page: one label per item (its title), in a row; a tap selects the
 * item and tells the listener. The selected item is shown highlighted.
 */
public class SwitchAdapter extends RecyclerView.Adapter<SwitchAdapter.Holder> {

    /** Told of a tap on an item; screens override either method (both are called). */
    public interface SwitchItemListener {
        default void onSwitchItemClick(View view, int position, List<SwitchItem> data) {
        }

        default void onItemsChanged(View view, int position, List<SwitchItem> items) {
        }
    }

    private static final int COLOR_NORMAL = Color.parseColor("#666666");
    private static final int COLOR_SELECTED = Color.parseColor("#4a90e2");

    private final List<SwitchItem> data;
    private final Context context;
    private SwitchItemListener listener;
    /**
     * Starts at 0, so the first label is highlighted until setSelected is called.
     */
    private int selected;

    public SwitchAdapter(List<SwitchItem> data, Context context) {
        this.data = data;
        this.context = context;
    }

    public void setListener(SwitchItemListener listener) {
        this.listener = listener;
    }

    /**
     * Same as setListener; a later call of either one replaces the listener.
     */
    public void setSwitchItemListener(SwitchItemListener listener) {
        setListener(listener);
    }

    /** Selects the item at position (and only it). */
    public void setSelected(int position) {
        // The index is stored even when out of range. Then no item matches, so, for example,
        // setSelected(-1) clears every item's flag and every highlight.
        selected = position;
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                SwitchItem item = data.get(i);
                if (item != null) {
                    item.setSelected(i == position);
                }
            }
        }
        // The whole list is redrawn so that the old highlight is cleared as well as the new one
        // drawn.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(context);
        // 12 dp across and half of that above and below. At density 2 this gives 24 px and 12 px.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        text.setPadding(pad, pad / 2, pad, pad / 2);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new Holder(text);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        // Not checked for null; it runs only when getItemCount, which counts a null list as empty,
        // is above 0.
        SwitchItem item = data.get(position);
        String title = item == null || item.getTitle() == null ? null : item.getTitle().getTitle();
        holder.text.setText(title == null ? "" : title);
        // The colour depends on the adapter's index, not on the item's flag, so the two match only
        // when set through setSelected.
        holder.text.setTextColor(position == selected ? COLOR_SELECTED : COLOR_NORMAL);
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not taken from the bind, because moves and
                // removals can change it after binding. NO_POSITION means the row is no longer in
                // the adapter.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                // Selection is updated before the listener is called, so the listener sees the new
                // flags in data.
                setSelected(pos);
                if (listener != null) {
                    listener.onSwitchItemClick(v, pos, data);
                    listener.onItemsChanged(v, pos, data);
                }
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
