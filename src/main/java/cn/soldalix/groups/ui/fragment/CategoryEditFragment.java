package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

/**
 * Renames a category of a group (NormalActivity.createEditCategoryIntent: "group_number",
 * "category_id", "category_type"; the form itself comes from EditSingleText's extras). OK saves the
 * category under its id with the new name (CategoryManager.saveCategory, request 1284); once saved
 * the name goes back under "text" and the list that opened the screen loads again.
 */
@FragmentName("CategoryEditFragment")
public class CategoryEditFragment extends SupportBaseFragment {

    /** The longest name a category may have (the form's max_length). */
    public static final int EDIT_OPTION = 20;

    private String groupNumber;
    private String categoryId;
    private String categoryType;
    private String name;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        groupNumber = args.getString("group_number");
        categoryId = args.getString("category_id");
        categoryType = args.getString("category_type");
    }

    @Override
    protected void updateField(String value) {
        name = value.trim();
        CategoryResp.Category category = new CategoryResp.Category();
        if (StringUtils.isNumber(categoryId)) {
            category.setId(Long.valueOf(categoryId));
        }
        category.setName(name);
        ensureHandler();
        showLoadingMessage(R.string.submitting_data);
        new CategoryManager(getAppContext()).saveCategory(getUserId(), categoryType, groupNumber, category,
                new WeakRefResponseListener(this));
    }

    @Override
    protected void dispatchResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != 1284) {
            super.dispatchResponse(response);
            return;
        }
        dismissLoadingDialog();
        BaseResp resp = (BaseResp) response.getData();
        if (resp == null || resp.getCode() != 1) {
            showResponseError(response);
            return;
        }
        Intent data = createResultIntent();
        data.putExtra("text", name);
        returnResult(data);
    }
}
