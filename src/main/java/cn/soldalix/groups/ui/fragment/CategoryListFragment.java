/*
 * Lists the categories of one type and returns the user's pick to the caller. The intent carries
 * the type, title, select mode and ids already picked, and onCreate reads them back.
 * onActivityCreated asks the server for the categories, and handleResponse puts reply 1280 into
 * the lazily built adapter. After that, taps either return one category at once or toggle ids in
 * selectedIds. The title bar's OK then gathers the loaded categories whose ids are in selectedIds.
 * Both paths end in returnPicked.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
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
 * Picks categories of one type (course sorts, progress steps, reasons ...), loaded from the server.
 * Select mode 0 picks one (a tap returns it); mode 1 picks several (taps check them, the title
 * bar's OK returns them). The pick comes back as a JSON list under "json_string".
 */
@FragmentName("CategoryListFragment")
public class CategoryListFragment extends BaseListFragment3 {

    /**
     * Defaults to 0, single pick, when the arguments lack "select_mode".
     */
    private String type;
    private String title;
    private int selectMode;
    /**
     * Ids held as strings, compared against String.valueOf of each category's id. onCreate makes
     * it non-null, so later methods need no null check.
     */
    private ArrayList<String> selectedIds;
    private CategoryAdapter adapter;

    /**
     * type: the categories' type; selectMode: 0 picks one; title: the screen's title;
     * selectedIds: ids of categories already picked (may be null).
     */
    public static Intent createIntent(Context context, String type, int selectMode, String title,
                                      ArrayList<String> selectedIds) {
        // Uses this class as the screen, while CategoryPickerFragment passes its own class to the
        // overload below.
        return createIntent(context, CategoryListFragment.class, type, selectMode, title, selectedIds);
    }

    static Intent createIntent(Context context, Class<? extends CategoryListFragment> screen, String type,
                               int selectMode, String title, ArrayList<String> selectedIds) {
        Intent intent = NormalActivity.createIntent(context, screen);
        intent.putExtra("type", type);
        intent.putExtra("select_mode", selectMode);
        intent.putExtra("title", title);
        // A null list leaves out the extra; onCreate then starts from an empty list.
        if (selectedIds != null) {
            intent.putStringArrayListExtra("selected_ids", selectedIds);
        }
        return intent;
    }

    public static Intent newIntent(Context context, String type, int selectMode, String title,
                                   ArrayList<String> selectedIds) {
        return createIntent(context, type, selectMode, title, selectedIds);
    }

    /**
     * Built on first use, whether by onViewCreated, a reply or a tap, and handed selectedIds as
     * the checked ids.
     */
    private CategoryAdapter getAdapter() {
        if (adapter == null) {
            adapter = new CategoryAdapter(getActivity());
            adapter.setCheckedIds(selectedIds);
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
            selectMode = args.getInt("select_mode", 0);
            selectedIds = args.getStringArrayList("selected_ids");
        }
        // Covers both missing arguments and a missing "selected_ids" extra.
        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (title != null) {
            UIAction.setTitle(this, title);
        }
        listView.setAdapter(getAdapter());
        // Any mode other than 0 counts as multi-pick and gets the OK button; single mode returns
        // on the tap itself.
        if (selectMode != 0) {
            UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        }
    }

    @Override
    protected void onRightImageClick(View v, int id) {
        // Keeps the adapter's order, not the order of picking. Ids picked earlier that are not
        // among the loaded categories are dropped. With no data loaded, the result is an empty
        // JSON list.
        List<CategoryResp.Category> picked = new ArrayList<>();
        List<CategoryResp.Category> all = getAdapter().getData();
        if (all != null) {
            for (CategoryResp.Category category : all) {
                if (category != null && category.getId() != null
                        && selectedIds.contains(String.valueOf(category.getId()))) {
                    picked.add(category);
                }
            }
        }
        returnPicked(picked);
    }

    private void returnPicked(List<CategoryResp.Category> picked) {
        Intent data = new Intent();
        // Gson serialises the whole list, so an empty pick is sent as an empty array rather than
        // left out.
        data.putExtra("json_string", JsonUtils.getGson().toJson(picked));
        returnResult(data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prepareRequest();
        showLoading();
        // Asks for the categories of the type with 0L as the second id; the reply comes back as
        // request 1280.
        new DataRequest(getActivity().getApplicationContext()).loadCategories(getCurrentUserId(), 0L, type,
                new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // A reply arriving after the fragment left its activity is dropped before it touches views
        // or the adapter.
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
        // The server's list replaces what the adapter held. The checks come from selectedIds, so
        // earlier picks show as checked.
        getAdapter().setData(resp.getCategories());
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap on a header row gives a position below the header count and is ignored.
        if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }
        CategoryResp.Category category = (CategoryResp.Category) parent.getItemAtPosition(position);
        if (category == null) {
            return;
        }
        if (selectMode != 0) {
            String categoryId = String.valueOf(category.getId());
            // Toggles the id: remove returns false only when the id was absent, and then it is
            // added. For example, with ["3"], tapping category 3 leaves [], and tapping 5 gives
            // ["3", "5"].
            if (!selectedIds.remove(categoryId)) {
                selectedIds.add(categoryId);
            }
            getAdapter().notifyDataSetChanged();
            return;
        }
        List<CategoryResp.Category> picked = new ArrayList<>();
        picked.add(category);
        returnPicked(picked);
    }
}
