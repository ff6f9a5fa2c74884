/*
 * Sets up a one-column list with several kinds of rows: when the view is created, a subclass fills
 * a type-to-layout table, the adapter registers each pair and forwards every row binding to
 * bindItem, and row clicks come back to onItemClick on this fragment. The adapter starts with null
 * data and is kept in the protected adapter field for subclasses to fill. The layout manager,
 * adapter and optional empty view are attached only when the base class has a recyclerView.
 */
package cn.soldalix.architecture.comm.adapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.SparseArray;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseRecyclerViewFragment;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 多种行的列表页面：子类在 {@link #registerItemTypes} 里登记每种行（MultiItemEntity 的类型）的布局，
 * 在 {@link #bindItem} 里绑定，点击行回到 {@link #onItemClick}。可展开的行（IExpandable）由适配器展开收起。
 */
public abstract class BaseMultiItemFragment extends BaseRecyclerViewFragment implements BaseQuickAdapter.OnItemClickListener {

    protected BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> adapter;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // registerItemTypes must fill the table before the adapter is built, because the adapter's
        // initializer reads it; the table is final so that initializer can capture it.
        final SparseArray<Integer> types = new SparseArray<>();
        registerItemTypes(types);
        adapter = new BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(null) {
            {
                for (int i = 0; i < types.size(); i++) {
                    // keyAt gives the item type and valueAt its layout resource.
                    addItemType(types.keyAt(i), types.valueAt(i));
                }
            }

            @Override
            protected void convert(BaseViewHolder helper, MultiItemEntity item) {
                bindItem(helper, item);
            }
        };
        adapter.setOnItemClickListener(this);
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(adapter);
            if (shouldShowEmptyView()) {
                // The shared list_empty_view appears only when a subclass returns true from
                // shouldShowEmptyView.
                adapter.setEmptyView(R.layout.list_empty_view, recyclerView);
            }
        }
    }

    /** 行的类型 -> 行的布局 */
    protected void registerItemTypes(SparseArray<Integer> data) {
    }

    public void bindItem(BaseViewHolder helper, MultiItemEntity item) {
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    }

    /** 没有数据时是否显示空页面 */
    protected boolean shouldShowEmptyView() {
        return false;
    }

    public void setSubTitleText(String subTitle) {
        UIAction.setSubTitle(this, subTitle);
    }
}
