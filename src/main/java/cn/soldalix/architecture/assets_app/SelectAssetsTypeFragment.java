/*
 * Builds the list of asset types from the current group's inventory and returns the tapped one.
 * onCreate reads the kind code and onActivityCreated sends the inventory query. dispatchResponse
 * walks every inventory item of every model group and keeps each category once, in the order first
 * seen. Rows show parent and name, and the tapped Category goes back as JSON.
 */
package cn.soldalix.architecture.assets_app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.transport.data.AppSession;
import cn.soldalix.groups.logic.transport.data.AssetsListResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 选资产类型：当前群组的资产库存（请求 1335，"asseType" 为 "type"：1 固定资产，2 耗材）里出现的类型，
 * 每种一行（上级类型-类型）；点中的一种作为 Category（id、parentName、name）以 JSON 放在 "text" 里返回。
 */
@FragmentName("SelectAssetsTypeFragment")
public class SelectAssetsTypeFragment extends SimpleListFragment<CategoryResp.Category> {

    /**
     * The kind code from the caller: "1" or "2" when opened from the goods page, or null without
     * arguments. It is sent as asseType just as it is.
     */
    private String type;

    public static Intent newIntent(Context context, String type) {
        return NormalActivity.createIntent(context, SelectAssetsTypeFragment.class).putExtra("type", type);
    }

    /**
     * Builds the same intent as newIntent; both names lead to the one builder.
     */
    public static Intent createIntent(Context context, String type) {
        return newIntent(context, type);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_a;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments() == null ? null : getArguments().getString("type");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.assets_type);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ensureHandler();
        showLoadingMessage(R.string.loading_data);
        java.util.Map<String, String> params = new java.util.HashMap<String, String>(2);
        // The session's group number is what goes under the "groupId" key.
        params.put("groupId", AppSession.getGroupNumber());
        params.put("asseType", type);
        new DataRequest(getAppContext()).queryAssetsInventory(getCurrentUserId(), params, new WeakRefResponseListener(this));
    }

    @Override
    protected void dispatchResponse(Response response) {
        // A reply that arrives after the fragment is detached is dropped, so the detached page is
        // not touched.
        if (!isAdded()) {
            return;
        }
        if (response.getRequestInfo().getRequestId() != 1335) {
            super.dispatchResponse(response);
            return;
        }
        dismissLoadingDialog();
        AssetsListResp resp = (AssetsListResp) response.getData();
        if (resp == null || resp.getCode() != 1) {
            showResponseError(response);
            return;
        }
        List<CategoryResp.Category> types = new ArrayList<CategoryResp.Category>();
        Set<Long> seen = new HashSet<Long>();
        // No model groups, or groups without inventory, add nothing, and the list is then set
        // empty.
        if (resp.modelNames != null) {
            for (AssetsListResp.AssetCategory category : resp.modelNames) {
                if (category.inventorys == null) {
                    continue;
                }
                for (AssetsListResp.AssetCategory.AssetItem item : category.inventorys) {
                    // seen.add returns false for a category already listed, so duplicates are
                    // skipped: items with categoryIds 7, 9, 7 give two rows, 7 then 9. Items
                    // without a category are skipped too.
                    if (item.categoryId == null || !seen.add(item.categoryId)) {
                        continue;
                    }
                    CategoryResp.Category c = new CategoryResp.Category();
                    c.setId(item.categoryId);
                    c.setParentName(item.asseParentName);
                    c.setName(item.asseName);
                    types.add(c);
                }
            }
        }
        setItems(types);
    }

    @Override
    public void convertItem(BaseRVHolderWrapper helper, CategoryResp.Category item) {
        super.convertItem(helper, item);
        // A missing part becomes empty, so a type with no parent name shows as "-Desk".
        helper.setText(R.id.key, StringUtils.emptyIfNull(item.getParentName()) + "-" + StringUtils.emptyIfNull(item.getName()));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        CategoryResp.Category c = (CategoryResp.Category) adapter.getItem(position);
        // A tap that yields no item returns nothing.
        if (c == null) {
            return;
        }
        Intent data = createResultIntent();
        data.putExtra("text", c.toJson());
        returnResult(data);
    }
}
