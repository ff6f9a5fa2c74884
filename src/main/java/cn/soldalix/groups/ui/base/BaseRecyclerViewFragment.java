/*
 * Base list fragment whose layout holds a RecyclerView with id recycle_view, choosing the
 * sub-title variant when hasSubTitle returns true.
 */
package cn.soldalix.groups.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName("BaseRecyclerViewFragment")
public abstract class BaseRecyclerViewFragment extends BaseFragment{

    protected RecyclerView recyclerView;

    @Override
    protected int popBackStackSelf() {
        return hasSubTitle() ? R.layout.recycler_view_with_sub_title : R.layout.recycler_view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The lookup runs after super so the base view setup is done first; recyclerView stays
        // null if the layout lacks that id.
        recyclerView = (RecyclerView)view.findViewById(R.id.recycle_view);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Does nothing when recyclerView is null and returns this so that calls can be chained.
     */
    protected BaseRecyclerViewFragment initLinearLayoutManager() {
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }
        return this;
    }

    /**
     * Override to return true to pick the layout with the sub title.
     */
    protected boolean hasSubTitle() {
        return false;
    }

    /**
     * Makes the list ready for its adapter: a vertical linear layout. Call it after
     * onViewCreated has found the list.
     */
    protected void initRecyclerView() {
        initLinearLayoutManager();
    }
}
