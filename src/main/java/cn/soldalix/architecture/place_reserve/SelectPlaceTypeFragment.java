/*
 * Lists the place types and returns the tapped one. onActivityCreated starts the category load
 * under a loading message. dispatchResponse picks out reply 1280 and fills the rows from its
 * categories, and onItemClick puts the tapped category's name and value into the result intent.
 */
package cn.soldalix.architecture.place_reserve;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 选场地类型 (NormalActivity.createPlaceTypeIntent): the place types (categories of type 219, request 1280,
 * as the terminals' place types); the one tapped goes back as "name" and "type" (its value).
 */
@FragmentName("SelectPlaceTypeFragment")
public class SelectPlaceTypeFragment extends SimpleListFragment<CategoryResp.Category> {

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_a;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.teacher_leave_type_title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ensureHandler();
        showLoadingMessage(R.string.loading_data);
        // Asks for the categories of type "219", passing 0L and false as given; the reply comes
        // back through dispatchResponse.
        new DataRequest(getAppContext()).loadCategories(getCurrentUserId(), 0L, "219", false, new WeakRefResponseListener(this));
    }

    @Override
    protected void dispatchResponse(Response response) {
        // A reply that arrives after the fragment is detached is dropped.
        if (!isAdded()) {
            return;
        }
        // Replies to other requests go to the base class untouched; only reply 1280 closes the
        // loading dialog here.
        if (response.getRequestInfo().getRequestId() != 1280) {
            super.dispatchResponse(response);
            return;
        }
        dismissLoadingDialog();
        CategoryResp resp = (CategoryResp) response.getData();
        // A missing reply or any code other than 1 shows the error and leaves the list as it was.
        if (resp == null || resp.getCode() != 1) {
            showResponseError(response);
            return;
        }
        // The categories are set as returned, null included.
        setItems(resp.getCategories());
    }

    @Override
    public void convertItem(BaseRVHolderWrapper helper, CategoryResp.Category item) {
        super.convertItem(helper, item);
        helper.setText(R.id.key, StringUtils.emptyIfNull(item.getName()));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // A tap on a row with no item returns nothing; otherwise the page closes with the
        // category's name under "name" and its value under "type".
        CategoryResp.Category c = (CategoryResp.Category) adapter.getItem(position);
        if (c == null) {
            return;
        }
        Intent data = createResultIntent();
        data.putExtra("name", c.getName());
        data.putExtra("type", c.getValue());
        returnResult(data);
    }
}
