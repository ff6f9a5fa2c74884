/*
 * Shows a group's apps as a searchable list and returns the tapped one. onCreate reads the group
 * number, onActivityCreated requests the apps, and a successful 1314 reply keeps the full list in
 * allCategories and displays it. Search text filters that kept list by name with RxJava, and
 * clearing the search restores it. A tap returns the item as Gson JSON under "text", which
 * PublishResearchWorkFragment handles as request code 16387.
 */
package cn.soldalix.groups.ui.publish2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 应用
 */
@FragmentName("SelectAppsFragment")
public class SelectAppsFragment extends SimpleListFragment<CategoryResp.Category> implements SearchBar.OnSearchListener {

    public String groupNumber;

    private SearchBar searchBar;

    /**
     * Holds the filter pass that is in progress, so a new keystroke can dispose it before starting
     * another.
     */
    private Disposable searchSubscription;

    /**
     * Puts the group number under "group_number", the key that onCreate reads.
     */
    public static final Intent newIntent(Context context, String groupNumber) {
        Intent intent = BaseFragment.newIntent(context, SelectAppsFragment.class);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }
    /**
     * Stays null until a reply with at least one app arrives. Until then, searching does nothing.
     */
    private ArrayList<CategoryResp.Category> allCategories;

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_app_des;
    }

    @Override
    public void convertItem(BaseRVHolderWrapper helper, CategoryResp.Category item) {
        super.convertItem(helper, item);
        helper.setText(R.id.key, StringUtils.nullToEmpty(item.getName()));
        helper.setText(R.id.des, StringUtils.nullToEmpty(item.getDescription()));
    }

    @Override
    protected int popBackStackSelf() {
        return R.layout.select_apps_fragment;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // The whole Category, including id, name and value, is serialized so that the caller can
        // rebuild it with Category.fromJson.
        CategoryResp.Category category = this.adapter.getItem(position);
        Intent intent = new Intent();
        intent.putExtra("text", JsonUtils.getGson().toJson(category));
        returnResult(intent);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleText(R.string.crm_contract_product_section);

        searchBar = (SearchBar) view.findViewById(R.id.search_bar);
        searchBar.setOnSearchListener(this);
    }
    @Override
    protected void dispatchResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        Request r = response.getRequestInfo();
        int requestId = r.getRequestId();
        switch (requestId) {
            case 1314:{
                dismissLoadingDialog();
                CategoryResp resp = (CategoryResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    ArrayList<CategoryResp.Category> categories = resp.getCategories();
                    // An empty or failed reply leaves both the adapter and allCategories
                    // unchanged, and the loading dialog is still dismissed.
                    if (categories != null && !categories.isEmpty()) {
                        allCategories = resp.getCategories();
                        getAdapter().setNewData(allCategories);

                    }
                }
                break;
            }
            default:
                super.dispatchResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        showLoadingMessage(R.string.loading_data);
        ensureHandler();
        DataRequest dataRequest = new DataRequest(getAppContext());
        dataRequest.loadApps(getCurrentUserId(), groupNumber, null, null, false, new WeakRefResponseListener(this));

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        groupNumber = arguments.getString("group_number");

    }

    @Override
    public void onSearchTextChanged(SearchBar searchBar, final String text) {
        if (Utility.isNotEmpty((Collection<?>) allCategories)) {
            if (searchSubscription != null && !searchSubscription.isDisposed()) {
                searchSubscription.dispose();
                searchSubscription = null;
            }
            searchSubscription = Observable.fromIterable(allCategories)
                    .filter(new Predicate<CategoryResp.Category>() {
                        @Override
                        public boolean test(CategoryResp.Category category) {
                            return StringUtils.nullToEmpty(category.getName()).contains(text);
                        }
                    })
                    .collect(new Callable<List<CategoryResp.Category>>() {
                        @Override
                        public List<CategoryResp.Category> call() {
                            return new ArrayList<CategoryResp.Category>();
                        }
                    }, new BiConsumer<List<CategoryResp.Category>, CategoryResp.Category>() {
                        @Override
                        public void accept(List<CategoryResp.Category> list, CategoryResp.Category item) {
                            list.add(item);
                        }
                    })
                    .subscribe(new BiConsumer<List<CategoryResp.Category>, Throwable>() {
                        @Override
                        public void accept(List<CategoryResp.Category> subscriptions, Throwable throwable) {
                            adapter.setNewData(subscriptions);
                        }
                    });
        }
    }

    @Override
    public void onSearchCleared(SearchBar searchBar) {
        // Restores the full list that the 1314 reply kept.
        adapter.setNewData(allCategories);
    }
}
