/*
 * Shows a list of section rows and content rows in the inherited RecyclerView through one
 * RVSectionAndContentAdapter, created lazily. createAdapter builds the adapter once from
 * getItemLayout and getSectionLayout and returns that same instance afterward, so onViewCreated
 * and the header and footer helpers all share it. onViewCreated attaches the adapter, sets the
 * layout manager, registers this fragment as the adapter's bind listener and click listener, and
 * installs the empty view. The adapter then calls convertSection and convertContent, which forward
 * to the overridable onSectionBind and onContentBind.
 */
package cn.soldalix.groups.ui.base;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.RVSectionAndContentAdapter;
import cn.soldalix.groups.utils.FragmentName;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * <p>
 * 多种类型布局 {@link RVSectionAndContentAdapter} 加载封装
 *
 */
@FragmentName("RVSectionAndContentFragment")
public abstract class BaseSectionListFragment<T extends MultiItemEntity> extends BaseRecyclerViewFragment
        implements RVSectionAndContentAdapter.ConvertListener<T>, BaseQuickAdapter.OnItemClickListener {

    /**
     * adapter
     */
    protected RVSectionAndContentAdapter<T> adapter;
    /** The same adapter, under the name some screens use (set in onViewCreated). */
    protected RVSectionAndContentAdapter<T> listAdapter;

    /**
     * Returns null, without inflating, while the list view does not exist yet. Otherwise the
     * header is inflated against the RecyclerView as parent but not attached to it, and the
     * adapter adds it.
     */
    public View addHeaderLayout(@LayoutRes int headerLayout) {
        if (getRecyclerView() == null) {
            return null;
        }
        View view = LayoutInflater.from(getActivity()).inflate(headerLayout, getRecyclerView(), false);
        // Going through createAdapter rather than the field means a header added early lands in
        // the same instance that onViewCreated attaches.
        createAdapter().addHeaderView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // listAdapter is only a second reference to the single adapter instance, so both fields
        // always agree.
        adapter = createAdapter();
        listAdapter = adapter;

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(createLayoutManager());

        // createAdapter may be overridden, so wiring is skipped when an override returns null.
        if (adapter != null) {
            adapter.setListener(this);
            adapter.setOnItemClickListener(this);
            updateEmptyView();
        }
    }

    public RVSectionAndContentAdapter<T> createAdapter() {
        if (adapter == null) {
            // Built once with the two row layouts and null as its initial data; later calls reuse
            // it.
            adapter = new RVSectionAndContentAdapter<>(getItemLayout(), getSectionLayout(), null);
        }
        return adapter;
    }

    protected abstract int getItemLayout();

    @NonNull
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    protected int getSectionLayout() {
        return R.layout.list_section_item;
    }

    /**
     * 更新空页面
     */
    public void updateEmptyView() {
        if (adapter != null) {
            // The empty layout is inflated with recyclerView as its parent view.
            adapter.setEmptyView(R.layout.list_empty_view, recyclerView);
        }
    }

    public void onSectionBind(BaseRVHolderWrapper helper, T item) {
    }

    public void onContentBind(BaseRVHolderWrapper helper, T item) {
    }

    /** The adapter's section rows are bound by onSectionBind. */
    @Override
    public void convertSection(BaseRVHolderWrapper helper, T item) {
        onSectionBind(helper, item);
    }

    /** The adapter's content rows are bound by onContentBind. */
    @Override
    public void convertContent(BaseRVHolderWrapper helper, T item) {
        onContentBind(helper, item);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    }

    /**
     * Mirrors addHeaderLayout: null before the list exists, otherwise the footer is added to the
     * shared adapter.
     */
    public View addFooterLayout(@LayoutRes int footerLayout) {
        if (getRecyclerView() == null) {
            return null;
        }
        View view = LayoutInflater.from(getActivity()).inflate(footerLayout, getRecyclerView(), false);
        createAdapter().addFooterView(view);
        return view;
    }
}
