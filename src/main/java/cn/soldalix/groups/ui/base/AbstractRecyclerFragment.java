package cn.soldalix.groups.ui.base;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * A screen with one RecyclerView of items of T: each row is the layout {@link #getLayoutId()},
 * bound in {@link #convert}. The adapter is ready after onViewCreated; replies to the screen's
 * requests come to {@link #handleResponse}.
 */
public abstract class AbstractRecyclerFragment<T> extends BaseRecyclerViewFragment {

    protected BaseQuickAdapter<T, BaseRVHolderWrapper> adapter;

    /** The layout of a row. */
    @LayoutRes
    protected abstract int getLayoutId();

    /** Fills a row from its item; the row's position is already in holder.itemPosition. */
    public void convert(BaseRVHolderWrapper holder, T item) {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new BaseQuickAdapter<T, BaseRVHolderWrapper>(getLayoutId(), null) {
            @Override
            protected void convert(BaseRVHolderWrapper helper, T item) {
                helper.itemPosition = helper.getAdapterPosition() - getHeaderLayoutCount();
                AbstractRecyclerFragment.this.convert(helper, item);
            }
        };
        initLinearLayoutManager();
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    /** Replies the screen does not handle itself: the loading dialog closes, then the base's handling. */
    @Override
    protected void handleResponse(Response response) {
        dismissLoadingDialog();
        super.handleResponse(response);
    }
}
