/*
 * Shows a grid of medal categories handed over as JSON in the arguments, and submits as soon as
 * one is picked. onCreate parses the list and the error text. onViewCreated finds the empty view,
 * and onActivityCreated then either fills the grid or shows the error text. A picked category is
 * submitted immediately. A failed submit clears the selection so the next tap starts fresh. On
 * success the chosen group number is broadcast locally before the base close logic runs and a
 * toast confirms the save.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.publish.evaluate.PublishEvaluateFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.LogUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 快捷设置勋章
 */
@FragmentName("PublishEvaluationQuicklyFragment")
public class PublishEvaluationQuicklyFragment extends PublishEvaluateFragment {
    /**
     * Looked up in onViewCreated, which runs before onActivityCreated reads it.
     */
    private TextView emptyView;
    /**
     * Stays null when the argument is missing, empty or not valid JSON; onActivityCreated then
     * shows the empty view.
     */
    private ArrayList<CategoryResp.Category> categories;

    /**
     * Shown in the empty view when there are no categories; a null value is displayed as an empty
     * string.
     */
    private String errorMessage;

    @Override
    protected boolean hasContent() {
        return false;
    }

    @Override
    protected View addCategoryGrid(LayoutInflater inflater, String name, List<CategoryResp.Category> categories, int defaultCount) {
        View v = super.addCategoryGrid(inflater, name, categories, defaultCount);
        // Each grid's section header is hidden, so the single unnamed grid shows without a title
        // row.
        v.findViewById(R.id.section).setVisibility(View.GONE);
        return v;
    }

    @Override
    public void toggleCategory(String parentName, CategoryResp.Category category, CategoryPickListener holder) {
        super.toggleCategory(parentName, category, holder);
        // Submitting only when the selection is non-empty means a tap that deselects the last
        // category sends nothing.
        if (selectedCategories != null && !selectedCategories.isEmpty()) {
            submit();
        }
    }

    @Override
    protected void dispatchError(Response response) {
        super.dispatchError(response);
        // Clearing after an error stops a failed pick from being resubmitted together with the
        // next tap.
        if (selectedCategories != null) {
            selectedCategories.clear();
        }
    }

    @Override
    protected synchronized void populateMedals(List<CategoryResp.Category> medals) {
        // Builds a single grid with no name and a default count of 0; an empty or null list adds
        // nothing.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        if (Utility.isNotEmpty(medals)) {
            addCategoryGrid(inflater, null, medals, 0);
        }
    }

    @Override
    protected boolean isCompactMode() {
        return false;
    }

    @Override
    protected boolean isBlankContentAllowed() {
        return true;
    }

    @Override
    protected boolean shouldShowFooter() {
        return false;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void closeAndBroadcast() {
        // The broadcast is sent before super.closeAndBroadcast(), and the toast is shown after it.
        Intent intent = new Intent("com.cmcc.smartschool.action.SET_PREFERED_GROUP_NUMBER");
        intent.putExtra("group_number", getGroupNumber()); // 每次选择以后设置一下那个群被选择了
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        super.closeAndBroadcast();
        showShortToastResAlt(R.string.publish_evaluate_quickly_save_successful);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (categories != null && !categories.isEmpty()) {
            populateMedals(categories);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(StringUtils.emptyIfNull(errorMessage));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            String s = data.getString("categories");
            if (!StringUtils.isEmpty(s)) {
                try {
                    // A TypeToken is needed because a generic ArrayList type cannot be passed as a
                    // plain class. Any parse failure is only logged and leaves categories null.
                    categories = JsonUtils.getGson().fromJson(s, new TypeToken<ArrayList<CategoryResp.Category>>() {}.getType());
                } catch (Exception e) {
                    LogUtils.error("PublishEvaluationQuicklyFragment", "fromJson error", e);
                }
            }
            errorMessage = data.getString("err_msg");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.title_right_img_btn).setVisibility(View.GONE);
        emptyView = (TextView) view.findViewById(R.id.empty_nfc_medals);
    }
}
