/*
 * Builds a checklist filter of practice categories in code and returns the boxes that are checked.
 * onCreate turns the saved filter into keys in checkedValues. onActivityCreated shows the cached
 * categories at once and then asks the server. Each list shown rebuilds the rows and carries over
 * what is already checked on screen. OK groups the checked rows into a PraxisCategory, saves it
 * and returns it. checkedValues links the saved filter, the cached rows and the server's rows, so
 * a check survives the rows being rebuilt.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.PraxisCategory;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

/**
 * The filter of a group's practice items (SelectPraxisListFragment's search row): the kinds (group "41", the
 * categories of type "42") and the levels (group "43", type "44"), as the list's own pickers split them; several
 * of each may be checked. They come from the kept "42_44" categories, then the server's (request 1280); those of
 * the filter kept for the group ("group_number") and for the user alone when "is_myself" start checked. OK keeps
 * the filter there, as the list's pickers do, and gives it back as PraxisCategory JSON under "text".
 */
@FragmentName("PraxisFilterFragment")
public class PraxisFilterFragment extends BaseResponseFragment {

    /**
     * One type string covers both the kinds (42) and the levels (44). It forms both the cache key
     * and the server request.
     */
    private static final String TYPES = "42_44";

    private String groupNumber;
    /**
     * When true, the filter is saved and read with the current user's id as its last key;
     * otherwise with an empty string.
     */
    private boolean mine;
    private LinearLayout typeList;
    private LinearLayout levelList;
    /**
     * Holds keyOf keys of the rows to check, such as "41:7" for kind id 7. It is filled from the
     * saved filter, then replaced by keepChecks before each rebuild.
     */
    private final List<String> checkedValues = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupNumber = args.getString("group_number");
            mine = args.getBoolean("is_myself", false);
        }
        // giveBack saves under these same four keys, so the filter read here is the one last
        // returned for this group and mode.
        PraxisCategory saved = UserPreferences.getPraxisCategory(getActivity(), getCurrentUserId(), groupNumber,
                mine ? getCurrentUserId() : "");
        if (saved != null && saved.getGroups() != null) {
            for (PraxisCategory.CategoryGroup group : saved.getGroups()) {
                if (group != null && group.getCategories() != null) {
                    for (CategoryResp.Category category : group.getCategories()) {
                        // The saved group's type is used as stored, so it matches only if it is
                        // "41" or "43", the keys addRow and keepChecks use.
                        checkedValues.add(keyOf(group.getType(), category));
                    }
                }
            }
        }
    }

    /** A category as it is told apart here: its group and its id (its value when it has no id). */
    private static String keyOf(String group, CategoryResp.Category category) {
        // A level with id 3 becomes "43:3", and one with no id and value "high" becomes "43:high".
        // The same category therefore gets a different key in each group.
        return group + ":" + (category.getId() != null ? String.valueOf(category.getId()) : category.getValue());
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(getActivity());
        LinearLayout lists = new LinearLayout(getActivity());
        lists.setOrientation(LinearLayout.VERTICAL);
        typeList = addGroup(lists, R.string.praxis_filter_type);
        levelList = addGroup(lists, R.string.praxis_filter_level);
        scroll.addView(lists);
        // Weight 1 with height 0 lets the scroll area take all the space above the OK button,
        // which keeps the button at the bottom.
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        Button ok = new Button(getActivity());
        ok.setText(R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                giveBack();
            }
        });
        root.addView(ok);
        return root;
    }

    /**
     * Adds a title with an empty vertical list below it. The list is returned so that
     * showCategories can clear it and add rows later.
     */
    private LinearLayout addGroup(LinearLayout parent, int titleRes) {
        TextView title = new TextView(getActivity());
        title.setText(titleRes);
        parent.addView(title);
        LinearLayout list = new LinearLayout(getActivity());
        list.setOrientation(LinearLayout.VERTICAL);
        parent.addView(list);
        return list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getCurrentUserId();
        CategoryResp cached = Utility.readCachedResponse(getActivity(), userId,
                DataRequest.buildCacheKey(userId, null, null, TYPES, null, null, null, null), CategoryResp.class);
        // oId stays 0 unless the cached reply succeeded, carries an oid, and filled both the kinds
        // and the levels. Only then is that oid passed to the request.
        long oId = 0;
        if (cached != null && cached.getCode() == 1) {
            showCategories(cached.getCategories());
            if (cached.getOid() != null && typeList.getChildCount() > 0 && levelList.getChildCount() > 0) {
                oId = cached.getOid();
            }
        }
        ensureHandler();
        // The server is asked even when the cache already gave rows. Its reply, request 1280,
        // rebuilds the lists in dispatchResponse.
        new DataRequest(getActivity().getApplicationContext()).requestCategories(false, userId, oId, TYPES,
                new WeakRefResponseListener(this));
    }

    @Override
    protected void dispatchResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped, since rows can't be
        // built without an activity.
        if (!isAdded()) {
            return;
        }
        if (response.getRequestInfo().getRequestId() != 1280) {
            super.dispatchResponse(response);
            return;
        }
        CategoryResp resp = (CategoryResp) response.getData();
        if (resp == null || resp.getCode() != 1) {
            UIAction.handleResponseError(this, getActivity(), response, 0);
            return;
        }
        // An empty server list leaves whatever the cache showed in place.
        if (resp.getCategories() != null && !resp.getCategories().isEmpty()) {
            showCategories(resp.getCategories());
        }
    }

    /** Type "42" rows go under the kinds, "44" under the levels; the others are not filters. */
    private void showCategories(List<CategoryResp.Category> categories) {
        if (categories == null || categories.isEmpty()) {
            return;
        }
        // This has to run before the lists are cleared, so that boxes checked on screen before a
        // server reply are not lost.
        keepChecks();
        typeList.removeAllViews();
        levelList.removeAllViews();
        for (CategoryResp.Category category : categories) {
            // Type 42 rows are keyed under group "41" and type 44 rows under "43"; rows of any
            // other type are skipped.
            if ("42".equals(category.getType())) {
                addRow(typeList, "41", category);
            } else if ("44".equals(category.getType())) {
                addRow(levelList, "43", category);
            }
        }
    }

    private void addRow(LinearLayout list, String group, CategoryResp.Category category) {
        CheckBox box = new CheckBox(getActivity());
        box.setText(StringUtils.nullToEmpty(category.getName()));
        box.setTag(category);
        // The tag holds the category, which checked() reads back when the result is built.
        box.setChecked(checkedValues.contains(keyOf(group, category)));
        list.addView(box);
    }

    /** What is checked on screen now (before the rows are built again). */
    private void keepChecks() {
        // With no rows shown yet, the keys from the saved filter are kept; clearing them here
        // would lose every saved check before the first list appears.
        if (typeList.getChildCount() == 0 && levelList.getChildCount() == 0) {
            return;
        }
        // From the first list on, the screen decides what is checked. A key whose category is
        // missing from the next list is dropped at the rebuild after that.
        checkedValues.clear();
        for (CategoryResp.Category category : checked(typeList)) {
            checkedValues.add(keyOf("41", category));
        }
        for (CategoryResp.Category category : checked(levelList)) {
            checkedValues.add(keyOf("43", category));
        }
    }

    /**
     * Returns the tagged categories of the checked boxes in row order, or an empty list when none
     * are checked.
     */
    private static List<CategoryResp.Category> checked(LinearLayout list) {
        List<CategoryResp.Category> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof CheckBox && ((CheckBox) row).isChecked()) {
                out.add((CategoryResp.Category) row.getTag());
            }
        }
        return out;
    }

    private void giveBack() {
        List<PraxisCategory.CategoryGroup> groups = new ArrayList<>();
        // Kinds come first, then levels. A side with nothing checked adds no group, so if nothing
        // is checked the result has an empty group list.
        addGroup(groups, "41", checked(typeList));
        addGroup(groups, "43", checked(levelList));
        PraxisCategory filter = new PraxisCategory();
        filter.setGroups(groups);
        // Saved under the same keys onCreate reads, so reopening the filter shows these checks.
        UserPreferences.savePraxisCategory(getActivity(), getCurrentUserId(), groupNumber,
                mine ? getCurrentUserId() : "", filter);
        Intent data = new Intent();
        data.putExtra("text", filter.toJson());
        returnResult(data);
    }

    private static void addGroup(List<PraxisCategory.CategoryGroup> groups, String type,
                                 List<CategoryResp.Category> categories) {
        if (categories.isEmpty()) {
            return;
        }
        PraxisCategory.CategoryGroup group = new PraxisCategory.CategoryGroup();
        group.setType(type);
        group.setCategories(categories);
        groups.add(group);
    }
}
