/*
 * Shows a list of T that the user puts in order by dragging rows up or down by a handle.
 * getAdapter creates the adapter on first use, so setItems and getItems work before the view
 * exists. onViewCreated sets a vertical LinearLayoutManager, attaches that adapter and adds an
 * ItemTouchHelper. Each bound row gets a touch listener on its handle that starts a drag on touch
 * down, and onMove swaps items in the adapter's own data list, so getItems returns the list in its
 * dragged order.
 */
package cn.soldalix.groups.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.Collections;
import java.util.List;

/**
 * A list whose rows are put in order by dragging: a row moves while its handle (the view
 * {@link #getItemLayout()} names) is held. The rows use the layout {@link #getContentLayout()};
 * each shows its item's text in R.id.key. {@link #getItems()} gives the list in its new order.
 */
public abstract class BaseDraggableFragment<T> extends BaseRecyclerViewFragment {

    private BaseQuickAdapter<T, BaseRVHolderWrapper> adapter;
    /**
     * Null until onViewCreated runs with a RecyclerView; until then, touching a handle does
     * nothing.
     */
    private ItemTouchHelper touchHelper;

    /** The id of the drag handle in a row. */
    protected abstract int getItemLayout();

    /** The layout of a row. */
    protected abstract int getContentLayout();

    public void setItems(List<T> items) {
        getAdapter().setNewData(items);
    }

    public List<T> getItems() {
        return getAdapter().getData();
    }

    public BaseQuickAdapter<T, BaseRVHolderWrapper> getAdapter() {
        if (adapter == null) {
            adapter = new BaseQuickAdapter<T, BaseRVHolderWrapper>(getContentLayout()) {
                @Override
                protected void convert(final BaseRVHolderWrapper helper, T item) {
                    convertItem(helper, item);
                    // The listener is set again at each bind because rows are recycled, so it
                    // drags the holder that is bound now.
                    View handle = helper.getView(getItemLayout());
                    if (handle != null) {
                        handle.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && touchHelper != null) {
                                    touchHelper.startDrag(helper);
                                }
                                // Returning false leaves the touch unconsumed, so the handle's
                                // other touch handling still runs.
                                return false;
                            }
                        });
                    }
                }
            };
        }
        return adapter;
    }

    /** Shows the item in its row. */
    protected void convertItem(BaseRVHolderWrapper helper, T item) {
        if (helper.getView(R.id.key) != null) {
            helper.setText(R.id.key, item == null ? "" : String.valueOf(item));
        }
    }

    @Override
    protected int popBackStackSelf() {
        return R.layout.recycler_view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a RecyclerView nothing is attached, and touchHelper stays null.
        if (recyclerView == null) {
            return;
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(getAdapter());
        // UP | DOWN as drag flags and 0 as swipe flags: rows move only vertically and cannot be
        // swiped away.
        touchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                int a = from.getAdapterPosition();
                int b = to.getAdapterPosition();
                List<T> data = getItems();
                // getAdapterPosition gives -1 for a holder that is not laid out; a move like that,
                // or one out of range, is refused.
                if (data == null || a < 0 || b < 0 || a >= data.size() || b >= data.size()) {
                    return false;
                }
                // The swap keeps the data and the shown rows in one order: dragging row 3 onto row
                // 2 swaps items 3 and 2 and reports a move from 3 to 2.
                Collections.swap(data, a, b);
                getAdapter().notifyItemMoved(a, b);
                return true;
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // A long press never starts a drag; only touching the handle does.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        });
        touchHelper.attachToRecyclerView(recyclerView);
    }
}
