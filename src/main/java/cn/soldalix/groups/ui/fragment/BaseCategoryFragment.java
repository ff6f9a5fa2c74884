/*
 * Base list screen for choosing categories; subclasses only fetch them. onCreate reads the
 * arguments, onViewCreated builds the adapter, and onActivityCreated calls loadCategories, whose
 * subclass passes the list to showCategories. selectedIds (string ids) and selectedCategories
 * (objects) are kept side by side: the ids drive the row checks and the objects are what OK
 * returns. In single mode a tap returns that category at once; in multiple mode it toggles the
 * category in both lists and redraws.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryManager;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.adapter.BaseListAdapter;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks categories from a list. Arguments: "title", "select_mode" (1 one, 2 several; several shows
 * the OK button), "selected_ids_in" (ids picked before), "group_number", and what loadCategories
 * gets: "category_type", "category_id" (long) and "category_code". A row tap picks (mode 1: the
 * category goes back as JSON under "text") or toggles it; OK returns the picked categories as a
 * JSON list under "text".
 */
public abstract class BaseCategoryFragment extends BaseListFragment3 {

    /**
     * Filled from the "group_number" argument.
     */
    protected String groupId;
    protected String title;
    protected int selectMode;
    /**
     * Null until ids are passed in or the first toggle; the adapter holds this same list object,
     * so changes show on the next redraw.
     */
    protected ArrayList<String> selectedIds;
    /**
     * Built once from selectedIds on the first showCategories, or created on the first toggle; OK
     * returns it.
     */
    protected ArrayList<CategoryResp.Category> selectedCategories;
    protected CategoryAdapter adapter;
    private CategoryManager categoryService;

    /** Asks for the categories; the reply shows them with showCategories. */
    protected abstract void loadCategories(String categoryType, long categoryId, String categoryCode);

    /**
     * Created on first use and reused afterwards.
     */
    protected CategoryManager getCategoryService() {
        if (categoryService == null) {
            categoryService = new CategoryManager(getActivity().getApplicationContext());
        }
        return categoryService;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        title = args.getString("title");
        // Defaults to 1 (single pick) when the argument is absent.
        selectMode = args.getInt("select_mode", 1);
        groupId = args.getString("group_number");
        ArrayList<String> ids = args.getStringArrayList("selected_ids_in");
        if (ids != null) {
            // Copied so that toggling does not change the list stored in the arguments.
            selectedIds = new ArrayList<>(ids);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        if (!StringUtils.isEmpty(title)) {
            UIAction.setTitle(this, title);
        }
        if (selectMode == 2) {
            UIAction.setRightButton(view, R.drawable.ic_ok, this);
        }
        adapter = new CategoryAdapter(getActivity());
        adapter.setSelectedIds(selectedIds);
        listView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        prepareRequest();
        // With no arguments the loader gets a null type, a null code and id 0.
        loadCategories(args == null ? null : args.getString("category_type"),
                args == null ? 0 : args.getLong("category_id", 0), args == null ? null : args.getString("category_code"));
    }

    /** Shows the categories; those picked before (by id) are picked again. */
    protected void showCategories(List<CategoryResp.Category> categories) {
        // Runs only while selectedCategories is null, so later reloads keep the user's picks.
        // Example: selectedIds ["5"] with categories of ids 5 and 7 gives selectedCategories [the
        // category with id 5].
        if (selectedIds != null && selectedCategories == null) {
            selectedCategories = new ArrayList<>();
            for (CategoryResp.Category category : categories) {
                if (category.getId() != null && selectedIds.contains(String.valueOf(category.getId()))) {
                    selectedCategories.add(category);
                }
            }
        }
        adapter.setData(categories);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on header rows are ignored.
        if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }
        CategoryResp.Category category = (CategoryResp.Category) parent.getItemAtPosition(position);
        // A category without an id can be neither returned nor toggled.
        if (category == null || category.getId() == null) {
            return;
        }
        if (selectMode != 2) {
            returnJson(category);
            return;
        }
        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
        }
        if (selectedCategories == null) {
            selectedCategories = new ArrayList<>();
        }
        String key = String.valueOf(category.getId());
        // remove returns true only if the id was present, so one call both tests and removes it.
        // Example: tapping id 7 with ["5"] gives ["5","7"]; tapping 7 again gives ["5"].
        if (selectedIds.remove(key)) {
            selectedCategories.remove(category);
        } else {
            selectedIds.add(key);
            selectedCategories.add(category);
        }
        // Passed again because the list may have just been created above.
        adapter.setSelectedIds(selectedIds);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_right_img_btn) {
            // An empty list is returned when nothing was picked.
            returnJson(selectedCategories == null ? new ArrayList<CategoryResp.Category>() : selectedCategories);
            return;
        }
        // Clicks on other views are left to the base class.
        super.onClick(v);
    }

    /** The rows: the category's name with a check that shows whether it is picked. */
    public static class CategoryAdapter extends BaseListAdapter<CategoryResp.Category> {

        /**
         * The same list object as the fragment's selectedIds; when it is null, no row is checked.
         */
        private List<String> selectedIds;

        public CategoryAdapter(Context context) {
            super(context);
        }

        public void setSelectedIds(List<String> selectedIds) {
            this.selectedIds = selectedIds;
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.pref_item_check, parent, false);
            }
            CategoryResp.Category item = getItem(position);
            ((TextView) convertView.findViewById(R.id.key)).setText(StringUtils.emptyIfNull(item.getName()));
            CheckBox check = (CheckBox) convertView.findViewById(R.id.chk_is_work_on);
            // The check is for display only; taps reach onItemClick through the row.
            check.setClickable(false);
            check.setFocusable(false);
            // Ids are compared as strings, as they are stored in selectedIds.
            check.setChecked(item.getId() != null && selectedIds != null
                    && selectedIds.contains(String.valueOf(item.getId())));
            return convertView;
        }
    }
}
