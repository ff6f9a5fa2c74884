/*
 * Fills a list in which each row shows a category name next to an empty value cell.
 * onActivityCreated sends the request with only the non-empty ids as parameters, dispatchResponse
 * replaces the adapter's data with the answer, and a tap returns the tapped Category to the
 * caller. Nothing is shown until that answer arrives.
 */
package cn.soldalix.hardware.terminal;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.SimpleAdapter;
import cn.soldalix.groups.ui.base.BaseRecyclerViewFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.HashMap;
import java.util.Map;

/**
 * Picks one category of a type (for a terminal: "209", who may open the door) of the school's
 * group: the categories are fetched for the school and group (request 1280, not kept), and the
 * chosen one goes back whole under "category_name".
 */
@FragmentName("SelectCategoryListFragment")
public class SelectCategoryListFragment extends BaseRecyclerViewFragment implements BaseQuickAdapter.OnItemClickListener {

    @SimpleAutowire("title")
    private String title;
    @SimpleAutowire("school_id")
    private String schoolId;
    @SimpleAutowire("group_id")
    private String groupId;
    @SimpleAutowire("type")
    private String type;

    private SimpleAdapter<CategoryResp.Category> adapter;

    /**
     * Each argument goes into the intent as given, null included, under the keys the autowired
     * fields read back.
     */
    public static void startForResult(Fragment from, String title, String schoolId, String groupId, String type,
                                      int requestCode) {
        Intent intent = newIntent(from.getContext(), SelectCategoryListFragment.class);
        intent.putExtra("title", title);
        intent.putExtra("school_id", schoolId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("type", type);
        from.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, StringUtils.nullToEmpty(title));
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        adapter = new SimpleAdapter<CategoryResp.Category>(R.layout.terminal_group_item) {
            @Override
            protected void convert(BaseRVHolderWrapper holder, CategoryResp.Category item) {
                holder.setText(R.id.key, StringUtils.nullToEmpty(item.getName()));
                // The shared row layout also has a value cell; it is blanked so the row shows only
                // the name.
                holder.setText(R.id.value, "");
            }
        };
        adapter.setOnItemClickListener(this);
        initLinearLayoutManager();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request is sent on every onActivityCreated, so a recreated screen fetches again.
        showLoadingById(R.string.please_wait, true);
        ensureHandler();
        // An empty school or group id is left out of the parameters rather than sent blank.
        Map<String, String> params = new HashMap<String, String>();
        if (StringUtils.isNotEmpty(schoolId)) {
            params.put("schoolId", schoolId);
        }
        if (StringUtils.isNotEmpty(groupId)) {
            params.put("groupId", groupId);
        }
        new DataRequest(getActivity().getApplicationContext()).requestCategories(params, getCurrentUserId(), 0L, type,
                null, false, new WeakRefResponseListener(this));
    }

    @Override
    protected void dispatchResponse(Response response) {
        // Only the answer with request id 1280 is handled here; any other goes to the base class.
        if (response.getRequestInfo().getRequestId() == 1280) {
            dismissLoadingDialog();
            CategoryResp resp = (CategoryResp) response.getData();
            // A null body or a code other than 1 is reported as an error and leaves the list
            // unchanged.
            if (resp == null || resp.getCode() != 1) {
                UIAction.handleResponseError(this, getActivity(), response, 0);
                return;
            }
            // setNewData replaces the whole list, so only the newest answer is shown.
            adapter.setNewData(resp.getCategories());
            return;
        }
        super.dispatchResponse(response);
    }

    @Override
    public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
        CategoryResp.Category category = adapter.getItem(position);
        // A null item, such as a position outside the data, makes the tap do nothing.
        if (category == null) {
            return;
        }
        Intent data = createResultIntent();
        // The whole Category object goes back, not just its name.
        data.putExtra("category_name", category);
        returnResult(data);
    }
}
