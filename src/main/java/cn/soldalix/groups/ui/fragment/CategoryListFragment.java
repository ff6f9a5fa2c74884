package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.CategoryAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a category of one type (course sorts, progress steps ...), loaded from the server. The
 * picked category comes back as a JSON list under "json_string" (one entry: select mode 0, the
 * only mode the callers use).
 */
@FragmentName("CategoryListFragment")
public class CategoryListFragment extends BaseListFragment3 {

    private String type;
    private String title;
    private CategoryAdapter adapter;

    /**
     * type: the categories' type; selectMode: 0 picks one; title: the screen's title;
     * selectedIds: ids of categories already picked (may be null).
     */
    public static Intent createIntent(Context context, String type, int selectMode, String title,
                                      ArrayList<String> selectedIds) {
        Intent intent = NormalActivity.createIntent(context, CategoryListFragment.class);
        intent.putExtra("type", type);
        intent.putExtra("select_mode", selectMode);
        intent.putExtra("title", title);
        if (selectedIds != null) {
            intent.putStringArrayListExtra("selected_ids", selectedIds);
        }
        return intent;
    }

    public static Intent newIntent(Context context, String type, int selectMode, String title,
                                   ArrayList<String> selectedIds) {
        return createIntent(context, type, selectMode, title, selectedIds);
    }

    private CategoryAdapter getAdapter() {
        if (adapter == null) {
            adapter = new CategoryAdapter(getActivity());
        }
        return adapter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            type = args.getString("type");
            title = args.getString("title");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (title != null) {
            UIAction.setTitle(this, title);
        }
        listView.setAdapter(getAdapter());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prepareRequest();
        showLoading();
        new DataRequest(getActivity().getApplicationContext()).loadCategories(getCurrentUserId(), 0L, type,
                new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        if (response.getRequestInfo().getRequestId() != 1280) {
            super.handleResponse(response);
            return;
        }
        dismissLoadingDialog();
        CategoryResp resp = (CategoryResp) response.getData();
        if (resp == null || resp.getCode() != 1) {
            showResponseError(response);
            return;
        }
        getAdapter().setData(resp.b());
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }
        CategoryResp.Category category = (CategoryResp.Category) parent.getItemAtPosition(position);
        if (category == null) {
            return;
        }
        List<CategoryResp.Category> picked = new ArrayList<>();
        picked.add(category);
        Intent data = new Intent();
        data.putExtra("json_string", JsonUtils.getGson().toJson(picked));
        returnResult(data);
    }
}
