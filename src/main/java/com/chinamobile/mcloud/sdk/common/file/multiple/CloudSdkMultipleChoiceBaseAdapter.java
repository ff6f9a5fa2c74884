/*
 * Keeps the choice as a set of items plus a mode flag. Every change path (toggle, selectAll,
 * selectNothing, cancel, deleteSelected) updates the set, redraws the whole list with
 * notifyDataSetChanged, calls the onSelectionChanged hook and then tells the listener.
 * onBindViewHolder wires taps so that the mode decides whether a tap toggles an item or opens it.
 * Subclasses provide the kind, name, info line and thumbnail of each item, and the kind alone
 * decides whether an item may be chosen.
 */
package com.chinamobile.mcloud.sdk.common.file.multiple;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.common.R;
import com.chinamobile.mcloud.sdk.common.file.filelist.CloudSdkFileListViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A cloud file list that can switch into selection mode. In normal mode (show state 1) a tap goes
 * to the item click listener; a long press, or a tap on an item's mark, enters selection mode
 * (show state 2) with that item chosen, and then taps choose and unchoose. Item kinds (catalog or
 * content) added with addIgnoreType cannot be chosen. The StateChangeListener hears every change.
 */
public abstract class CloudSdkMultipleChoiceBaseAdapter<T, VH extends CloudSdkFileListViewHolder> extends RecyclerBaseAdapter<T, VH> {

    public static final int SHOW_STATE_NORMAL = 1;
    public static final int SHOW_STATE_SELECT = 2;

    /**
     * Item kinds for addIgnoreType.
     */
    public static final int TYPE_CONTENT = 1;
    public static final int TYPE_CATALOG = 2;

    public interface StateChangeListener {
        void onSelectMode();

        void onCancel();

        void onSelect(int position, int selectedSize);

        void onUnSelect(int position, int selectedSize);

        void onDone(ArrayList<Integer> positions);

        void onDelete(ArrayList<Integer> positions);

        void onSelectUncheckAllMode();
    }

    protected Context context;
    private int mShowState = SHOW_STATE_NORMAL;
    /**
     * Items are matched by equals and hashCode, so an item replaced by an unequal copy no longer
     * counts as chosen.
     */
    private final Set<T> mSelected = new HashSet<>();
    /**
     * Holds TYPE_CONTENT and TYPE_CATALOG values; isSelectable maps each item to one of them.
     */
    private final Set<Integer> mIgnoreTypes = new HashSet<>();
    private StateChangeListener mStateChangeListener;

    public CloudSdkMultipleChoiceBaseAdapter(Context context) {
        this.context = context;
    }

    protected abstract boolean isCatalog(T item);

    protected abstract String getName(T item);

    /**
     * Time and size line of the item.
     */
    protected abstract String getInfo(T item);

    /**
     * Thumbnail address of a content, null for none.
     */
    protected abstract String getThumbnail(T item);

    public void setOnStateChangeListener(StateChangeListener listener) {
        mStateChangeListener = listener;
    }

    public void addIgnoreType(int type) {
        mIgnoreTypes.add(type);
    }

    public int getShowState() {
        return mShowState;
    }

    protected boolean isSelectable(T item) {
        // Null is never selectable. Catalogs count as TYPE_CATALOG and everything else as
        // TYPE_CONTENT, so with TYPE_CATALOG ignored only contents can be chosen.
        return item != null && !mIgnoreTypes.contains(isCatalog(item) ? TYPE_CATALOG : TYPE_CONTENT);
    }

    public boolean isSelected(T item) {
        return mSelected.contains(item);
    }

    public int getSelectCount() {
        // Counts through getSelectItem, so only chosen items still in the data are counted.
        return getSelectItem().size();
    }

    /**
     * The chosen items in list order.
     */
    public ArrayList<T> getSelectItem() {
        ArrayList<T> list = new ArrayList<>();
        for (T item : getData()) {
            if (mSelected.contains(item)) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * How many items can be chosen.
     */
    public int getTotal() {
        int total = 0;
        for (T item : getData()) {
            if (isSelectable(item)) {
                total++;
            }
        }
        return total;
    }

    @Override
    public void setData(List<T> data) {
        // Clearing before the new data arrives makes a fresh list start with nothing chosen, even
        // if it holds items equal to earlier ones.
        mSelected.clear();
        super.setData(data);
    }

    /**
     * Enters selection mode with the item at the position chosen.
     */
    public void onItemLongClick(int position) {
        T item = getItem(position);
        if (!isSelectable(item)) {
            return;
        }
        // The mode switch and onSelectMode happen only on entry; a long press while already
        // selecting just adds the item.
        if (mShowState != SHOW_STATE_SELECT) {
            mShowState = SHOW_STATE_SELECT;
            if (mStateChangeListener != null) {
                mStateChangeListener.onSelectMode();
            }
        }
        // An item that is already chosen is only redrawn, so a long press never unchooses.
        if (!mSelected.contains(item)) {
            toggle(position);
        } else {
            notifyDataSetChanged();
        }
    }

    private void toggle(int position) {
        T item = getItem(position);
        if (!isSelectable(item)) {
            return;
        }
        // Each call flips the item: the first call adds it and reports onSelect, the next removes
        // it and reports onUnSelect.
        boolean select = !mSelected.contains(item);
        if (select) {
            mSelected.add(item);
        } else {
            mSelected.remove(item);
        }
        // The listener is called after the redraw and the hook, so it sees the new set; the size
        // it gets is the set size.
        notifyDataSetChanged();
        onSelectionChanged();
        if (mStateChangeListener != null) {
            if (select) {
                mStateChangeListener.onSelect(position, mSelected.size());
            } else {
                mStateChangeListener.onUnSelect(position, mSelected.size());
                // Unchoosing the last item reports onSelectUncheckAllMode but leaves the mode at
                // select; only cancel returns to normal mode.
                if (mSelected.isEmpty()) {
                    mStateChangeListener.onSelectUncheckAllMode();
                }
            }
        }
    }

    public void selectAll() {
        if (mShowState != SHOW_STATE_SELECT) {
            mShowState = SHOW_STATE_SELECT;
            if (mStateChangeListener != null) {
                mStateChangeListener.onSelectMode();
            }
        }
        // Ignored kinds are skipped, and items already chosen stay chosen.
        for (T item : getData()) {
            if (isSelectable(item)) {
                mSelected.add(item);
            }
        }
        notifyDataSetChanged();
        onSelectionChanged();
        if (mStateChangeListener != null) {
            // Passes NO_POSITION because no single row changed.
            mStateChangeListener.onSelect(RecyclerView.NO_POSITION, mSelected.size());
        }
    }

    /**
     * Unchooses everything and stays in selection mode.
     */
    public void selectNothing() {
        mSelected.clear();
        notifyDataSetChanged();
        onSelectionChanged();
        if (mStateChangeListener != null) {
            mStateChangeListener.onUnSelect(RecyclerView.NO_POSITION, 0);
            mStateChangeListener.onSelectUncheckAllMode();
        }
    }

    /**
     * Leaves selection mode and drops the choice; notify tells the listener (onCancel).
     */
    public void cancel(boolean notify) {
        mSelected.clear();
        // Unlike selectNothing, this resets the mode, so taps open items again.
        mShowState = SHOW_STATE_NORMAL;
        notifyDataSetChanged();
        onSelectionChanged();
        if (notify && mStateChangeListener != null) {
            mStateChangeListener.onCancel();
        }
    }

    /**
     * Removes the chosen items that pass the filter from the list and tells the listener
     * (onDelete with their former positions) when notify is set.
     */
    protected void deleteSelected(boolean notify, ItemFilter<T> filter) {
        ArrayList<Integer> positions = new ArrayList<>();
        List<T> data = getData();
        // Walks backwards so that removing index i does not shift the indices still to be visited.
        // Inserting at the front keeps positions ascending: if chosen rows 1 and 3 are removed,
        // the list is [1, 3], as indexes before removal.
        for (int i = data.size() - 1; i >= 0; i--) {
            T item = data.get(i);
            // Chosen items that the filter rejects stay in the list and stay chosen.
            if (mSelected.contains(item) && filter.accept(item)) {
                positions.add(0, i);
                data.remove(i);
                mSelected.remove(item);
            }
        }
        notifyDataSetChanged();
        onSelectionChanged();
        if (notify && mStateChangeListener != null) {
            mStateChangeListener.onDelete(positions);
        }
    }

    protected interface ItemFilter<T> {
        boolean accept(T item);
    }

    /**
     * Called after every change of the choice.
     */
    protected void onSelectionChanged() {
    }

    @Override
    public void onBindViewHolder(@NonNull final VH holder, int position) {
        super.onBindViewHolder(holder, position);
        T item = getItem(position);
        if (item == null) {
            return;
        }
        if (holder.tvName != null) {
            holder.tvName.setText(getName(item));
        }
        if (holder.tvInfo != null) {
            holder.tvInfo.setText(getInfo(item));
        }
        if (holder.ivIcon != null) {
            String thumbnail = getThumbnail(item);
            int icon = isCatalog(item) ? R.drawable.cloud_sdk_ic_folder : R.drawable.cloud_sdk_ic_file;
            // Clearing first cancels any load still pending on this recycled view, so an earlier
            // row's image cannot land on it.
            Glide.with(context).clear(holder.ivIcon);
            // Only contents with a non-empty thumbnail are loaded through Glide; the kind icon
            // serves as placeholder and as error image.
            if (!isCatalog(item) && !TextUtils.isEmpty(thumbnail)) {
                Glide.with(context).load(thumbnail).placeholder(icon).error(icon).into(holder.ivIcon);
            } else {
                holder.ivIcon.setImageResource(icon);
            }
        }
        boolean selectable = isSelectable(item);
        if (holder.ivSelect != null) {
            // INVISIBLE rather than GONE keeps the mark's space, so rows line up whether or not an
            // item can be chosen.
            holder.ivSelect.setVisibility(selectable ? View.VISIBLE : View.INVISIBLE);
            holder.ivSelect.setImageResource(mSelected.contains(item)
                    ? R.drawable.cloud_sdk_ic_selected : R.drawable.cloud_sdk_ic_unselected);
            holder.ivSelect.setOnClickListener(v -> {
                // The position is read at tap time because the bound position can be stale after
                // items move or are removed.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                if (mShowState == SHOW_STATE_SELECT) {
                    toggle(pos);
                } else {
                    // In normal mode a tap on the mark acts like a long press and enters selection
                    // mode with the item chosen.
                    onItemLongClick(pos);
                }
            });
        }
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            if (mShowState == SHOW_STATE_SELECT) {
                toggle(pos);
            } else if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, pos);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            int pos = holder.getAdapterPosition();
            // Returning false leaves the press unconsumed while selecting, so Android goes on to
            // handle it as an ordinary tap.
            if (pos == RecyclerView.NO_POSITION || mShowState == SHOW_STATE_SELECT) {
                return false;
            }
            onItemLongClick(pos);
            return true;
        });
    }
}
