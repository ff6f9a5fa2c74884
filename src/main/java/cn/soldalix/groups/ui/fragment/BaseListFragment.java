package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseListAdapter;
import cn.soldalix.groups.ui.adapter.ItemAdapter;
import cn.soldalix.groups.utils.LoadingDialog;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

/**
 * A list screen (see {@link BaseListFragment3}) whose rows are items of T drawn by
 * {@link #getAdapter()}: by default the layout {@link #getListItemLayout()} with the item's
 * {@link #getItemTitle} and {@link #getItemSubtitle} (a row without subtitle hides that line).
 * The title of the screen is {@link #getTitleResId()}.
 * <p>
 * A list of the categories of a group shows them with {@link #showCategories} instead (the
 * arguments "group_id", "group_number", "group_name", "category_type" or "message_type",
 * "category_name", "selected_ids_in"): each row the category's name and a value that
 * {@link #bindCategory} writes, checked when {@link #isSelectMode()} and picked before. With the
 * views of {@link #initViews()}, in select mode a long press that onItemLongClick leaves unhandled
 * asks whether to remove the row's category ({@link #onCategorySelected}). The categories load with {@link #loadApprovalList} (request 1280);
 * when {@link #isRefreshEnabled()} they load again after a category is saved (1284) or the edit
 * screen (request code 1) returns.
 */
public abstract class BaseListFragment<T> extends BaseListFragment3 {

    protected ItemAdapter<T> adapter;

    protected String groupId;
    protected String groupNumber;
    protected String groupName;
    /** The category a row action is about: the row being edited or removed. */
    protected CategoryResp.Category currentCategory;
    /** The rows of a category list (see showCategories). */
    protected CategoryListAdapter listAdapter;
    private ArrayList<String> selectedIds;
    private CategoryManager categoryManager;

    /** The title of the screen, or 0 for none. */
    protected int getTitleResId() {
        return 0;
    }

    @Override
    protected int getTitleRes() {
        return getTitleResId();
    }

    /** The layout of a row: a TextView "title" and a TextView "subtitle". */
    protected int getListItemLayout() {
        return R.layout.base_list_item;
    }

    /** The adapter of the list, made on first use. */
    protected ItemAdapter<T> getAdapter() {
        if (adapter == null) {
            adapter = new ItemAdapter<>(getActivity(), getListItemLayout(), true);
            adapter.setViewBinder(new ViewBinder());
        }
        return adapter;
    }

    protected String getItemTitle(T item) {
        return String.valueOf(item);
    }

    protected String getItemSubtitle(T item) {
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachContext(context);
    }

    /** Called once the screen is attached to its activity. */
    protected void onAttachContext(Context context) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replies come back on the main thread's handler, made here before any request goes out.
        ensureHandler();
        Bundle args = getArguments();
        if (args != null) {
            groupId = args.getString("group_id");
            groupNumber = args.getString("group_number");
            groupName = args.getString("group_name");
            selectedIds = args.getStringArrayList("selected_ids_in");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (listView != null) {
            listView.setAdapter(getAdapter());
        }
        listAdapter = new CategoryListAdapter(getActivity());
        initViews();
    }

    /**
     * Sets up the list's edit views: a long press goes to onItemLongClick; one it leaves unhandled
     * on a category row, in select mode, offers to remove the category.
     */
    protected void initViews() {
        if (listView == null) {
            return;
        }
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (BaseListFragment.this.onItemLongClick(parent, view, position, id)) {
                    return true;
                }
                Object item = parent.getItemAtPosition(position);
                if (!isSelectMode() || !(item instanceof CategoryResp.Category)) {
                    return false;
                }
                confirmRemove((CategoryResp.Category) item);
                return true;
            }
        });
    }

    /** Whether the rows show a check, checked for the categories picked before ("selected_ids_in"). */
    protected boolean isSelectMode() {
        return false;
    }

    /** Whether the categories load again once one is saved or edited. */
    protected boolean isRefreshEnabled() {
        return false;
    }

    /** The type of the categories: the argument "category_type", else "message_type". */
    protected String getCategoryType() {
        Bundle args = getArguments();
        if (args == null) {
            return null;
        }
        String type = args.getString("category_type");
        return StringUtils.isEmpty(type) ? args.getString("message_type") : type;
    }

    protected CategoryManager getCategoryManager() {
        if (categoryManager == null) {
            categoryManager = new CategoryManager(getActivity().getApplicationContext());
        }
        return categoryManager;
    }

    /** Loads the categories of getCategoryType() in the group numbered groupNumber changed since startTime. */
    protected void loadApprovalList(String userId, long startTime, String groupNumber) {
        ensureHandler();
        getCategoryManager().loadCategories(userId, startTime, getCategoryType(), groupNumber, false,
                new WeakRefResponseListener(this));
    }

    /** Shows the categories as the rows of the list. */
    protected void showCategories(List<CategoryResp.Category> categories) {
        if (listView != null) {
            ListAdapter shown = listView.getAdapter();
            if (shown instanceof HeaderViewListAdapter) {
                shown = ((HeaderViewListAdapter) shown).getWrappedAdapter();
            }
            if (shown != listAdapter) {
                listView.setAdapter(listAdapter);
            }
        }
        listAdapter.setData(categories);
        listAdapter.notifyDataSetChanged();
    }

    /** Writes the value of a category's row: by default the category's value. */
    public void bindCategory(TextView view, CategoryResp.Category category) {
        view.setText(StringUtils.emptyIfNull(category.getValue()));
    }

    /** The category whose removal was confirmed: saved with status "d" under its id (request 1284). */
    public void onCategorySelected(CategoryResp.Category category) {
        currentCategory = category;
        CategoryResp.Category removed = new CategoryResp.Category();
        removed.setId(category.getId());
        removed.setStatus("d");
        showProgress();
        getCategoryManager().saveCategory(getUserId(), getCategoryType(), groupNumber, removed,
                new WeakRefResponseListener(this));
    }

    /** The title of the form that renames a category: "edit" and the "category_name" argument. */
    protected String getEditTitle() {
        String name = getArguments() == null ? null : getArguments().getString("category_name");
        return StringUtils.isEmpty(name) ? getString(R.string.edit) : getString(R.string.edit_fmt, name);
    }

    protected String getEditHint() {
        return getString(R.string.user_info_modify_name_hint);
    }

    /** The toast shown when the new name is empty. */
    protected int getEditEmptyToast() {
        return R.string.user_info_modify_name_hint;
    }

    /** The hint shown while the name is empty: the longest name allowed. */
    protected String getEditMaxLength() {
        return getString(R.string.most_input_hint, CategoryEditFragment.EDIT_OPTION);
    }

    /** Asks whether to remove category; OK hands it to onCategorySelected. */
    private void confirmRemove(CategoryResp.Category category) {
        currentCategory = category;
        LoadingDialog dialog = UIAction.createDialog(getActivity());
        dialog.setMessageRes(R.string.category_delete_confirm_msg);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        onCategorySelected(currentCategory);
                    }
                });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                (DialogInterface.OnClickListener) null);
        dialog.show();
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId != 1280 && requestId != 1284) {
            super.handleResponse(response);
            return;
        }
        dismissLoadingDialog();
        BaseResp resp = (BaseResp) response.getData();
        if (resp == null || resp.getCode() != 1) {
            UIAction.handleResponseError(this, getActivity(), response, 0);
            return;
        }
        if (requestId == 1280) {
            List<CategoryResp.Category> categories = ((CategoryResp) resp).getCategories();
            showCategories(categories == null ? new ArrayList<CategoryResp.Category>() : categories);
        } else if (isRefreshEnabled()) {
            loadApprovalList(getUserId(), 0L, groupNumber);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && isRefreshEnabled()) {
            loadApprovalList(getUserId(), 0L, groupNumber);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** The rows of a category list: its name, the value bindCategory writes and, in select mode, a check. */
    public class CategoryListAdapter extends BaseListAdapter<CategoryResp.Category> {

        public CategoryListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.pref_item_with_check, parent, false);
            }
            CategoryResp.Category item = getItem(position);
            ((TextView) convertView.findViewById(R.id.key)).setText(StringUtils.emptyIfNull(item.getName()));
            TextView value = (TextView) convertView.findViewById(R.id.value);
            value.setText(null);
            bindCategory(value, item);
            CheckBox check = (CheckBox) convertView.findViewById(R.id.checkbox);
            check.setVisibility(isSelectMode() ? View.VISIBLE : View.GONE);
            check.setClickable(false);
            check.setFocusable(false);
            check.setChecked(item.getId() != null && selectedIds != null
                    && selectedIds.contains(String.valueOf(item.getId())));
            return convertView;
        }
    }

    /** Fills a row with the item's title and subtitle. */
    public class ViewBinder implements ItemAdapter.ViewBinder<T> {
        @Override
        public void bindView(View view, T item, int position) {
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
            if (title != null) {
                title.setText(getItemTitle(item));
            }
            if (subtitle != null) {
                String text = getItemSubtitle(item);
                subtitle.setText(text);
                subtitle.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            }
        }
    }
}
