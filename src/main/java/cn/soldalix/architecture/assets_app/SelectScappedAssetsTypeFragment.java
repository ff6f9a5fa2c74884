/*
 * Picks assets for a scrapping application from the group's inventory and returns them as JSON
 * under "text". The action_type extra sets the mode. In "1", rows carry checkboxes and taps toggle
 * selectedList and selectedIds; in "2", each row has a number field whose text is checked and
 * stored in inputCounts by a per-row watcher. Items chosen earlier arrive in the json extra and
 * are loaded into all three collections before the inventory request goes out. The answer is
 * flattened into section headers and items, which the search bar filters by name, and the confirm
 * image returns the selection for the current mode.
 */
package cn.soldalix.architecture.assets_app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Checkable;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.transport.data.AppSession;
import cn.soldalix.groups.logic.transport.data.AssetsListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseSectionListFragment;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.IntentUtils;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.SimpleTextWatcher;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.CheckableLinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@FragmentName("SelectScappedAssetsTypeFragment")
public class SelectScappedAssetsTypeFragment extends BaseSectionListFragment<AssetsListResp.AssetCategory.AssetItem> implements SearchBar.OnSearchListener {

    @SimpleAutowire("json")
    String json;
    // "1": items are picked by checkbox, "2": a count is entered per item
    @SimpleAutowire("action_type")
    String type;
    /**
     * Mode "1" returns this list; mode "2" refills it from inputCounts when confirming.
     */
    private List<AssetsListResp.AssetCategory.AssetItem> selectedList = new ArrayList<AssetsListResp.AssetCategory.AssetItem>();
    /**
     * Mirrors the ids in selectedList for checked state and toggling, so both lists must change
     * together.
     */
    private List<Long> selectedIds = new ArrayList<>();
    /**
     * The full flattened list from the inventory answer; search results are built from it and
     * clearing the search restores it.
     */
    private List<AssetsListResp.AssetCategory.AssetItem> allItems;
    /**
     * Keyed by item id, it holds the items that have a count in mode "2"; the count is written
     * onto the item object itself.
     */
    private Map<Long, AssetsListResp.AssetCategory.AssetItem> inputCounts = new HashMap<>(2);
    private CountInputListener countListener = new CountInputListener() {
        @Override
        public void onCountInput(AssetsListResp.AssetCategory.AssetItem item, String count) {
            // Empty text is ignored, so clearing a field leaves any earlier count in place. A
            // value above item.totalNumber, or one that does not parse, gives a toast and is not
            // stored. For example, with totalNumber 5, "7" is refused and "3" sets count to 3.
            if (StringUtils.isEmpty(count)) {
                return;
            }
            try {
                int cache = Integer.parseInt(count);
                if (cache > item.totalNumber) {
                    showShortToastResAlt(R.string.hint_input_right_num);
                    return;
                }
            } catch (NumberFormatException e) {
                showShortToastResAlt(R.string.hint_input_right_num);
                return;
            }
            // The first valid count for an id stores that item; later counts overwrite count on
            // the same stored object.
            AssetsListResp.AssetCategory.AssetItem assetItem = inputCounts.get(item.id);
            if (assetItem == null) {
                inputCounts.put(item.id, item);
                assetItem = inputCounts.get(item.id);
            }
            assetItem.count = Integer.parseInt(count);
        }
    };

    public static Intent newIntent(Context context, String json, String type) {
        Intent intent = IntentUtils.newFragmentIntent(context, SelectScappedAssetsTypeFragment.class);
        IntentExtras.putAutowiredExtras(intent, SelectScappedAssetsTypeFragment.class, json, type);
        return intent;
    }

    @Override
    public void onContentBind(BaseRVHolderWrapper holder, final AssetsListResp.AssetCategory.AssetItem item) {
        super.onContentBind(holder, item);
        // Mode "1" shows the name and model, ties the row's checkbox to the layout and checks it
        // when the id is in selectedIds.
        if ("1".equals(type)) {
            holder.setText(R.id.key, getString(R.string.scap_asse_type, item.asseName, item.modelName));
            CheckableLinearLayout layout = (CheckableLinearLayout) holder.getView(R.id.group);
            layout.setCheckableChild((Checkable) holder.getView(R.id.checkbox));
            layout.setChecked(selectedIds.contains(item.id));
            holder.setText(R.id.value, item.serialNumber);
        } else if ("2".equals(type)) {
            holder.setText(R.id.key, item.asseName);
            EditText editText = (EditText) holder.getView(R.id.value);
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Rows are recycled, so the watcher that an earlier bind saved in the tag is removed
            // first. Without this, typing would also report counts for the item the row showed
            // before.
            TextWatcher watcher = (TextWatcher) editText.getTag();
            if (watcher != null) {
                editText.removeTextChangedListener(watcher);
            }
            watcher = new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    super.afterTextChanged(editable);
                    if (countListener != null) {
                        countListener.onCountInput(item, editable.toString());
                    }
                }
            };
            editText.setTag(watcher);
            editText.addTextChangedListener(watcher);
            editText.setHint(getString(R.string.most_input_hint, item.currentNumber));
            editText.setOnClickListener(this);
            // Clearing the text after the watcher is attached fires it with "", which the listener
            // ignores. Then any stored count for this id is written back, with the cursor at its
            // end.
            editText.setText("");
            if (Utility.isNotEmpty(inputCounts)) {
                AssetsListResp.AssetCategory.AssetItem cur = inputCounts.get(item.id);
                if (cur == null) {
                    return;
                }
                String countText = String.valueOf(cur.count);
                editText.setText(countText);
                editText.setSelection(countText.length());
            }
        }
    }

    @Override
    public void onSearchCleared(SearchBar searchBar) {
        // Restores the full flattened list.
        listAdapter.setNewData(allItems);
    }

    @Override
    public void onSearchTextChanged(SearchBar searchBar, String content) {
        if (allItems == null) {
            return;
        }
        // Matching is a case-sensitive substring test on asseName, and entries without a name are
        // skipped. If nothing matches, the adapter keeps what it showed.
        List<AssetsListResp.AssetCategory.AssetItem> contents = new ArrayList<>();
        for (AssetsListResp.AssetCategory.AssetItem item : allItems) {
            if (item.asseName != null && item.asseName.contains(content)) {
                contents.add(item);
            }
        }
        if (Utility.isNotEmpty(contents)) {
            listAdapter.setNewData(contents);
        }
    }

    @Override
    public void onSectionBind(BaseRVHolderWrapper holder, AssetsListResp.AssetCategory.AssetItem item) {
        super.onSectionBind(holder, item);
        holder.setText(R.id.section_title, item.asseParentName);
    }

    @Override
    protected void handleResponse(Response response) {
        // Only request 1335, the inventory query sent from onActivityCreated, is handled here.
        if (response.getRequestInfo().getRequestId() != 1335) {
            super.handleResponse(response);
        } else {
            dismissLoadingDialog();
            AssetsListResp resp = (AssetsListResp) response.getData();
            List<AssetsListResp.AssetCategory> data = resp.modelNames;
            // An empty or missing modelNames list returns after closing the loading dialog and
            // leaves allItems as it was.
            if (Utility.isEmpty(data)) {
                return;
            }
            // Each category adds one header entry followed by its items; for example, two
            // categories with 2 and 3 items give 7 entries.
            allItems = new ArrayList<>();
            for (AssetsListResp.AssetCategory resp1 : data) {
                // section header entry followed by the category's items
                AssetsListResp.AssetCategory.AssetItem item = new AssetsListResp.AssetCategory.AssetItem();
                item.itemType = 1;
                item.asseParentName = resp1.categoryName;
                List<AssetsListResp.AssetCategory.AssetItem> children = resp1.inventorys;
                allItems.add(item);
                allItems.addAll(children);
            }
            listAdapter.setNewData(allItems);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // In mode "2", taps do nothing, because rows are edited through their number field.
        if ("2".equals(type)) {
            return;
        }
        AssetsListResp.AssetCategory.AssetItem item = (AssetsListResp.AssetCategory.AssetItem) adapter.getItem(position);
        if (item == null) {
            return;
        }
        if ("1".equals(type)) {
            if (selectedIds.contains(item.id)) {
                // item.id is a Long, so List.remove(Object) removes by value rather than by index.
                // The entry in selectedList is matched by id because it may be a different object
                // parsed from the json extra.
                selectedIds.remove(item.id);
                for (AssetsListResp.AssetCategory.AssetItem assetItem : selectedList) {
                    if (assetItem.id.equals(item.id)) {
                        selectedList.remove(assetItem);
                        break;
                    }
                }
            } else {
                selectedList.add(item);
                selectedIds.add(item.id);
            }
            // Redraws every row so each checkbox reflects selectedIds.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onRightImageClick(View v, int position) {
        super.onRightImageClick(v, position);
        // Nothing is returned while the current mode has no selection; a toast asks for the
        // scrapped type instead.
        if ("1".equals(type)) {
            if (Utility.isEmpty(selectedList)) {
                showShortToast(getFormattedString(R.string.hint_input_what, R.string.srapped_type));
                return;
            }
        } else {
            if (Utility.isEmpty(inputCounts)) {
                showShortToast(getFormattedString(R.string.hint_input_what, R.string.srapped_type));
                return;
            }
            // The returned list becomes exactly the items that have a count, each carrying its
            // count field.
            selectedList.clear();
            selectedList.addAll(inputCounts.values());
        }
        Intent data = new Intent();
        data.putExtra("text", JsonUtils.getGson().toJson(selectedList));
        returnResult(data);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.srapped_type);
        // ADJUST_RESIZE shrinks the window when the keyboard opens so number fields can stay in
        // view, and STATE_HIDDEN keeps the keyboard closed when the screen opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        UIAction.setRightImage(view, R.drawable.ic_ok, this);
        View v = addHeaderLayout(R.layout.search_bar_with_summary);
        SearchBar searchBar = (SearchBar) v.findViewById(R.id.search_bar);
        searchBar.setOnSearchListener(this);
        updateEmptyView();
        View tmp = listAdapter.getEmptyView();
        tmp.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Earlier choices from the json extra are marked for both modes before loading: their ids
        // show as checked and their counts are restored from the parsed objects.
        if (StringUtils.isNotEmpty(json)) {
            selectedList = Utility.parseList(json, AssetsListResp.AssetCategory.AssetItem.class);
            for (AssetsListResp.AssetCategory.AssetItem item : selectedList) {
                selectedIds.add(item.id);
                inputCounts.put(item.id, item);
            }
        }
        showLoadingDialog();
        // The inventory is requested by group number, with asseType set to the mode string.
        Map<String, String> params = new HashMap<>(2);
        params.put("groupId", AppSession.getGroupNumber());
        params.put("asseType", type);
        DataRequest request = new DataRequest(getAppContext());
        request.queryAssetsInventory(getCurrentUserId(), params, getResponseListener());
    }

    @Override
    protected int getItemLayout() {
        // Mode "2" rows use the edit text layout; every other value, including "1", uses the
        // checkbox layout.
        if ("2".equals(type)) {
            return R.layout.pref_item_edit_text;
        }
        return R.layout.pref_item_with_check;
    }

    /**
     * Lets the per-row watchers hand typed counts back to the fragment's validation.
     */
    private interface CountInputListener {

        void onCountInput(AssetsListResp.AssetCategory.AssetItem item, String count);
    }
}
