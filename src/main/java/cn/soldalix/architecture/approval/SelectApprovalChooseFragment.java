/*
 * Shows one category's options as a single-choice list and returns the tapped option. The category
 * arrives as JSON from createIntent and is parsed once in onCreate. onViewCreated then sets the
 * title and the rows from it.
 */
package cn.soldalix.architecture.approval;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * The choices of a single-choice approval item (PublishNewApprovalFragment, item type 6): lists
 * the options of the category passed in as JSON, showing each option's content. The tapped
 * option goes back as JSON under "text".
 */
@FragmentName("SelectApprovalChooseFragment")
public class SelectApprovalChooseFragment extends SimpleListFragment<CategoryResp.Category> {

    /**
     * Null when there are no arguments or the JSON gives no category, and the page then stays
     * empty.
     */
    private CategoryResp.Category category;

    public static Intent createIntent(Context context, String categoryJson) {
        Intent intent = BaseFragment.newIntent(context, SelectApprovalChooseFragment.class);
        // Stored under "json", the key that onCreate reads back.
        intent.putExtra("json", categoryJson);
        return intent;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        category = args == null ? null : CategoryResp.Category.fromJson(args.getString("json"));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a category the default title stays and no rows are set.
        if (category == null) {
            return;
        }
        // An empty category name keeps the default title rather than blanking it.
        if (StringUtils.isNotEmpty(category.getName())) {
            UIAction.setTitle(this, category.getName());
        }
        setItems(category.options);
    }

    @Override
    public void convertItem(BaseRVHolderWrapper helper, CategoryResp.Category item) {
        super.convertItem(helper, item);
        // A null content shows as an empty row instead of the text "null".
        helper.setText(R.id.key, StringUtils.nullToEmpty(item.content));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        CategoryResp.Category option = (CategoryResp.Category) adapter.getItem(position);
        // A tap that yields no option returns nothing.
        if (option == null) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("text", option.toJson());
        returnResult(data);
    }
}
