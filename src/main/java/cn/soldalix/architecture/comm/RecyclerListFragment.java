/*
 * A single-list page whose layout is routed through getLayoutId: the base asks popBackStackSelf
 * for the page layout, that returns getLayoutId, and getLayoutId by default falls back to the
 * base's own popBackStackSelf, so a subclass changes the whole page by overriding getLayoutId
 * alone.
 */
package cn.soldalix.architecture.comm;

import android.support.annotation.LayoutRes;

import cn.soldalix.groups.R;

import java.util.List;

/**
 * 单列表页面，页面布局可换：{@link #getLayoutId} 是整页的布局（要有 recycle_view），
 * {@link #getItemLayoutId} 是行的布局。回复交给 {@link #handleResponse}。
 */
public abstract class RecyclerListFragment<T> extends BaseListFragment<T> {

    /** 整页的布局 */
    @Override
    protected int popBackStackSelf() {
        return getLayoutId();
    }

    @LayoutRes
    @Override
    protected int getLayoutId() {
        return super.popBackStackSelf();
    }

    /** 行的布局：默认键、值和箭头 */
    @LayoutRes
    @Override
    protected int getItemLayoutId() {
        // Subclasses override this to change only the row layout and keep the page layout.
        return R.layout.pref_item_a;
    }

    /** 装上布局管理器和适配器 */
    protected void setupAdapter() {
        getAdapter();
    }

    protected void setupList() {
        initListView();
    }

    /** 换掉列表的全部行 */
    public void setItems(List<T> items) {
        // setNewData replaces every row, so passing only new rows drops the existing ones.
        getAdapter().setNewData(items);
    }
}
