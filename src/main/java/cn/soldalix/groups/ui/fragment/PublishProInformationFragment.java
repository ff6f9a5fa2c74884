/*
 * Publishing screen for a message that must carry one chosen category, built on
 * PublishMessageFragment for the text content. onActivityCreated restores the category from
 * UserPreferences, keyed by user, group number and message type. The picker started from onClick
 * returns under code 32768, and the new choice replaces the old one and is saved again.
 * buildMessage then copies the category's id and name onto the message.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 发布专业资讯
 */
@FragmentName("PublishProInformationFragment")
public class PublishProInformationFragment extends PublishMessageFragment {

    private TextView typeView;
    //专业资讯分类
    private CategoryResp.Category selectedCategory;

    public PublishProInformationFragment() {
    }

    @Override
    protected int getEmptyErrorResId() {
        return R.string.professional_information_empty_toast;
    }

    @Override
    protected int getHintResId() {
        return R.string.professional_information_hint;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_pro_information;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.publish_professional_information);
    }

    /**
     * A chosen category counts as content even when the text is empty.
     */
    @Override
    protected boolean hasContent() {
        return selectedCategory != null || super.hasContent();
    }

    @Override
    protected Message buildMessage(boolean validate) {
        // The category is required only under validation; an unvalidated build with no category
        // simply leaves the two category fields unset.
        if (validate) {
            // 必填项检查
            if (selectedCategory == null) {
                showToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_client_info_v1p1_type));
                return null;
            }
        }

        Message msg = super.buildMessage(validate);
        if (msg == null) {
            return msg;
        }
        if (selectedCategory != null) {
            msg.setCategoryId(selectedCategory.getId());
            msg.setCategoryName(selectedCategory.getName());
        }
        return msg;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads the last choice saved for this user, group and message type; if none is saved, the
        // type view keeps its hint.
        CategoryResp.Category category = UserPreferences.getCategory(getActivity(), getCurrentUserId(), groupNumber, getMessageType());
        if (category == null) {
            return;
        }
        selectedCategory = category;
        typeView.setText(StringUtils.nullToEmpty(selectedCategory.getName()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // 32768 matches the request code in onClick, and the picker returns the category as
            // JSON in the "text" extra.
            case 32768:
                if (data == null) {
                    return;
                }
                String result = data.getStringExtra("text");
                if (StringUtils.isEmpty(result)) {
                    return;
                }
                CategoryResp.Category category = CategoryResp.Category.fromJson(result);
                if (category == null) {
                    return;
                }
                selectedCategory = category;
                typeView.setText(StringUtils.nullToEmpty(selectedCategory.getName()));
                // Saved so the next screen of this type for the same user and group starts with
                // this choice.
                UserPreferences.setCategory(getActivity(), getCurrentUserId(), groupNumber, getMessageType(), selectedCategory);
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.category_type_view) {
            String category = null;
            String categoryName = null;
            if (selectedCategory != null) {
                // The current choice, if any, is passed to the picker as an id string and a name;
                // with no choice both are null.
                category = String.valueOf(selectedCategory.getId());
                categoryName = selectedCategory.getName();
            }
            Intent intent = NormalActivity.getSelectCategoryIntent(getActivity(),
                    category,
                    categoryName,
                    false, R.string.crm_client_info_v1p1_type, "82");
            startActivityForResult(intent, 32768);
        } else {
            // Every other click goes to the base class.
            super.onClick(v);
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //选择专业分类
        View v = view.findViewById(R.id.category_type_view);
        v.setOnClickListener(this);
        UIAction.setItemKey(v, R.string.crm_client_info_v1p1_type);
        typeView = (TextView) v.findViewById(R.id.value);
        UIAction.setItemHint(v, R.string.hint_should);
    }
}
