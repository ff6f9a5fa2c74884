/*
 * Lists SectionEntity rows in a RecyclerView split into section headers and item rows, through a
 * WithSectionAdatper that getAdapter builds lazily from the subclass's item layout and a section
 * header layout. onViewCreated installs that adapter and a layout manager on recyclerView. It
 * registers this fragment as both the adapter's SectionConvertListener and its item click
 * listener. The adapter's convert and convertHead calls therefore reach convertItem and
 * convertHeader, which subclasses override to bind their rows.
 */
package cn.soldalix.groups.ui.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.SectionWrapper;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.WithSectionAdatper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ViewUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.SectionEntity;

@FragmentName("WithSectionAdapterFragment")
public abstract class WithSectionFragment<T extends SectionEntity> extends BaseRecyclerViewFragment
        implements BaseQuickAdapter.OnItemClickListener, WithSectionAdatper.SectionConvertListener {

    protected WithSectionAdatper adapter;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = getAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(createLayoutManager());

        if (adapter != null) {
            adapter.setListener(this);
            adapter.setOnItemClickListener(this);
        }
    }

    /**
     * Creates the adapter with no data on the first call and returns that same instance
     * afterwards, so calls made before or after onViewCreated all share one adapter.
     */
    public WithSectionAdatper getAdapter() {
        if (adapter == null) {
            adapter = new WithSectionAdatper(getItemLayoutId(), getSectionItemLayoutId(), null);
        }
        return adapter;
    }

    protected abstract int getItemLayoutId();

    @NonNull
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    /**
     * Subclasses may override this to use another layout for the section header rows.
     */
    protected int getSectionItemLayoutId() {
        return R.layout.list_section_item;
    }

    protected void showEmptyView() {
        if (adapter != null) {
            adapter.setEmptyView(R.layout.list_empty_view, recyclerView);
        }
    }

    /**
     * Relies on the empty view that showEmptyView installs, so showEmptyView has to run first.
     */
    protected void hideEmptyView() {
        ViewUtil.hide(adapter.getEmptyView().findViewById(R.id.empty_view));
    }

    /**
     * Empty by default; subclasses override it to fill an item row from its SectionWrapper.
     */
    public void convertItem(BaseRVHolderWrapper wrapperHelper, SectionWrapper item) {

    }

    public void convertHeader(BaseRVHolderWrapper wrapperHelper, SectionWrapper item) {

    }

    /** The adapter's item rows are bound by convertItem. */
    @Override
    public void convert(BaseRVHolderWrapper helper, SectionWrapper item) {
        convertItem(helper, item);
    }

    /** The adapter's section headers are bound by convertHeader. */
    @Override
    public void convertHead(BaseRVHolderWrapper helper, SectionWrapper item) {
        convertHeader(helper, item);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

    }
}
