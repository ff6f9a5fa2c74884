/*
 * Base for single-list pages. onViewCreated attaches an adapter, made lazily on first use, to the
 * parent's recyclerView. The adapter hands each row to convert, which passes through converter and
 * bindItem to convertItem. Headers, footers and the empty view all go through that same adapter.
 * Replies close the loading dialog before the parent class dispatches them.
 */
package cn.soldalix.architecture.comm;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseRecyclerViewFragment;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * 单列表页面：一个 RecyclerView，行由 {@link #convert} 绑定，点击行回到 {@link #onItemClick}，
 * 回复交给 {@link #handleResponse}。
 * Subclasses bind rows under several names (convert, converter, bindItem, convertItem) and name the
 * row layout getItemLayout / getItemLayoutId / getLayoutId; each name hands on to the next, so
 * whichever one a subclass overrides is the one that runs. adapter, listAdapter and mAdapter are
 * the same adapter.
 */
public abstract class BaseListFragment<T> extends BaseRecyclerViewFragment implements BaseQuickAdapter.OnItemClickListener {

    /**
     * All three fields stay null until getAdapter first runs. After that they point to the same
     * adapter.
     */
    protected BaseQuickAdapter<T, BaseRVHolderWrapper> adapter;
    protected BaseQuickAdapter<T, BaseRVHolderWrapper> listAdapter;
    protected BaseQuickAdapter<T, BaseRVHolderWrapper> mAdapter;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initListView();
    }

    /** 给列表装上布局管理器和适配器；可以重复调用 */
    protected void initListView() {
        // recyclerView belongs to the parent class. While it is absent nothing is set up, and
        // later calls, such as the one from inflateItem, try again.
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }
        // Comparing against getAdapter keeps repeated calls cheap: the adapter is set the first
        // time, and again only if something else replaced it.
        if (recyclerView.getAdapter() != getAdapter()) {
            recyclerView.setAdapter(getAdapter());
        }
    }

    public BaseQuickAdapter<T, BaseRVHolderWrapper> getAdapter() {
        if (adapter == null) {
            adapter = new BaseQuickAdapter<T, BaseRVHolderWrapper>(getItemLayout(), null) {
                @Override
                protected void convert(BaseRVHolderWrapper helper, T item) {
                    // itemPosition is the index in the data rather than in the list. For example,
                    // adapter position 3 with one header row gives 2.
                    helper.itemPosition = helper.getAdapterPosition() - getHeaderLayoutCount();
                    BaseListFragment.this.convert(helper, item);
                }
            };
            // Row taps come back to this fragment's onItemClick. The aliases are filled here, so
            // they match adapter from this point on.
            adapter.setOnItemClickListener(this);
            listAdapter = adapter;
            mAdapter = adapter;
        }
        return adapter;
    }

    // ---- row layout ----

    @LayoutRes
    protected int getItemLayout() {
        // Each default returns the next method's value, so overriding any one of the three changes
        // the row layout. The value is read only once, when getAdapter first makes the adapter.
        return getItemLayoutId();
    }

    @LayoutRes
    protected int getItemLayoutId() {
        return getLayoutId();
    }

    /** 默认的行：键、值和箭头 */
    @LayoutRes
    protected int getLayoutId() {
        return R.layout.pref_item_a;
    }

    // ---- row binding ----

    public void convert(BaseRVHolderWrapper holder, T item) {
        converter(holder, item);
    }

    public void converter(BaseRVHolderWrapper holder, T item) {
        bindItem(holder, item);
    }

    public void bindItem(BaseRVHolderWrapper holder, T item) {
        convertItem(holder, item);
    }

    public void convertItem(BaseRVHolderWrapper holder, T item) {
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    }

    // ---- replies ----

    /**
     * 子类处理自己的请求，其余的交回这里：关掉等待框，再交给基类（它调用 dispatchResponse，
     * 子类覆盖的 dispatchResponse 也由此收到回复）
     */
    @Override
    protected void handleResponse(Response response) {
        // Every reply that reaches this method closes the dialog first, whatever its request id.
        dismissLoadingDialog();
        super.handleResponse(response);
    }

    public Response.ResponseListener getResponseListener() {
        return createResponseListener();
    }

    /** Whether the list starts on its first page (the rows above the data, such as a fixed header row). */
    protected boolean isFirstPageEnabled() {
        return false;
    }

    // ---- headers, footers, empty view ----

    public View addHeaderView(@LayoutRes int layoutRes) {
        View view = inflateItem(layoutRes);
        getAdapter().addHeaderView(view);
        return view;
    }

    public View addHeader(@LayoutRes int layoutRes) {
        return addHeaderView(layoutRes);
    }

    public View addListHeader(@LayoutRes int layoutRes) {
        return addHeaderView(layoutRes);
    }

    /** 填充一段布局，放在列表的头部 */
    protected View inflateLayout(@LayoutRes int layoutRes) {
        return addHeaderView(layoutRes);
    }

    public View addFooterView(@LayoutRes int layoutRes) {
        View view = inflateItem(layoutRes);
        getAdapter().addFooterView(view);
        return view;
    }

    private View inflateItem(@LayoutRes int layoutRes) {
        // Calling initListView first makes sure the adapter is attached. The view is inflated
        // against recyclerView without being attached to it, so its layout params suit the list;
        // the adapter then places it.
        initListView();
        return LayoutInflater.from(getActivity()).inflate(layoutRes, recyclerView, false);
    }

    public void showEmptyView() {
        if (recyclerView != null) {
            // Does nothing before the list view exists.
            getAdapter().setEmptyView(R.layout.list_empty_view, recyclerView);
        }
    }

    // ---- title and buttons ----

    public void setTitle(int titleRes) {
        UIAction.setTitle(this, titleRes);
    }

    public void setTitleText(int titleRes) {
        UIAction.setTitle(this, titleRes);
    }

    /** 标题栏右侧的文字按钮 */
    @Override
    protected void onRightButtonClick(View v, int id) {
        onAddClick(v, id);
    }

    /** 标题栏右侧的图标按钮 */
    @Override
    protected void onRightImageClick(View v, int id) {
        // One tap on the icon runs both hooks in order: onScanClick, then showMoreMenu.
        onScanClick(v, id);
        showMoreMenu(v, id);
    }

    protected void onAddClick(View v, int position) {
    }

    protected void onScanClick(View v, int position) {
    }

    protected void showMoreMenu(View anchor, int resId) {
    }

    public void launchActivity(Intent intent) {
        startActivity(intent);
    }

    public void launchIntent(Intent intent) {
        startActivity(intent);
    }
}
