package cn.soldalix.groups.ui.base;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.SimpleAdapter;
import cn.soldalix.groups.ui.adapter.SimpleAdapterWrapper;
import cn.soldalix.groups.utils.ViewUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * Base fragment for a flat list. Rows are bound through convertItem(), and row and child clicks
 * arrive through the two click callbacks.
 */
public abstract class SimpleListFragment<T> extends BaseRecyclerViewFragment implements BaseQuickAdapter.OnItemClickListener, SimpleAdapter.ConvertListener<T>, BaseQuickAdapter.OnItemChildClickListener {

    protected BaseQuickAdapter<T, BaseViewHolder> adapter;
    /** The same adapter as {@link #adapter}, under the name some screens use. */
    protected BaseQuickAdapter<T, BaseViewHolder> listAdapter;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = getAdapter();
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setAdapter(adapter);
        if (adapter != null) {
            // Convert callbacks reach this fragment only when the adapter is a SimpleAdapter. Any
            // other adapter from createAdapter() gets no convert listener here.
            if (adapter instanceof SimpleAdapter) {
                ((SimpleAdapter) adapter).setListener(this);
            }
            adapter.setOnItemClickListener(this);
            adapter.setOnItemChildClickListener(this);
        }
    }

    /**
     * Creates the adapter lazily, so setItems(), addHeader() and addFooter() can run before
     * onViewCreated() and still act on the adapter that gets attached.
     */
    public BaseQuickAdapter getAdapter() {
        if (adapter == null) {
            adapter = createAdapter();
        }
        listAdapter = adapter;
        return adapter;
    }

    protected abstract int getItemLayoutId();

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    /**
     * Override to supply a different adapter. The default starts with a null data list.
     */
    protected BaseQuickAdapter createAdapter() {
        return new SimpleAdapterWrapper(getItemLayoutId(), null);
    }

    public void showEmptyView() {
        if (adapter != null) {
            adapter.setEmptyView(R.layout.list_empty_view, recyclerView);
        }
    }

    /**
     * Precondition: showEmptyView() must have run first, so that an empty view exists to search.
     */
    protected void hideEmptyView() {
        ViewUtil.hide(adapter.getEmptyView().findViewById(R.id.empty_view));
    }

    @Override
    public void convertItem(BaseRVHolderWrapper wrapperHelper, T item) {

    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

    }

    /**
     * Replaces the whole data set rather than appending to it.
     */
    public void setItems(List<T> list) {
        getAdapter().setNewData(list);
    }

    /**
     * Returns null until the recycler view exists. The view is inflated against the list for its
     * layout params but not attached, because the adapter adds it as a footer.
     */
    public View addFooter(@LayoutRes int res) {
        if (getRecyclerView() == null) {
            return null;
        }
        View view = LayoutInflater.from(getActivity()).inflate(res, getRecyclerView(), false);
        getAdapter().addFooterView(view);
        return view;
    }

    public View addHeader(@LayoutRes int res) {
        if (getRecyclerView() == null) {
            return null;
        }
        View view = LayoutInflater.from(getActivity()).inflate(res, getRecyclerView(), false);
        getAdapter().addHeaderView(view);
        return view;
    }

    /** The picked item goes back to the caller as JSON under "text". */
    protected void finishWithItem(T item) {
        returnObject(item);
    }

    /**
     * The list with the adapter of {@link #getAdapter()}, also known as listAdapter. Safe to call
     * again: what is in place stays.
     */
    protected void setupList() {
        listAdapter = getAdapter();
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(createLayoutManager());
        }
        if (recyclerView.getAdapter() != listAdapter) {
            recyclerView.setAdapter(listAdapter);
        }
    }

    /** Empties the list (the list handed to setItems is left as it is). */
    protected void resetList() {
        getAdapter().setNewData(null);
    }

    /** A header row above the list from the layout res (see addHeader). */
    public View addHeaderLayout(@LayoutRes int res) {
        return addHeader(res);
    }

    /** The loading dialog while the list loads. */
    protected void showLoadingView() {
        showLoadingDialog();
    }

    /** The screen's layout: the list of BaseRecyclerViewFragment unless a screen names its own. */
    protected int getLayoutResId() {
        return super.popBackStackSelf();
    }

    @Override
    protected int popBackStackSelf() {
        return getLayoutResId();
    }
}
