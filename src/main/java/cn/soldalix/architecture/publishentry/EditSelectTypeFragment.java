/*
 * Lets the user pick one input format for an entry option from five fixed types, plus the list of
 * choices for the select and multi_select types, then returns the updated option data to the
 * caller. onCreate copies the option's current type and options out of the arguments and defaults
 * the type to textArea. List rows set their checkboxes from selectedType, and checkbox changes
 * write back into it. Tapping the value cell of a choice type opens the option list screen with
 * request code 200, whose result replaces the options. The confirm button writes the type into the
 * option data and returns it.
 */
package cn.soldalix.architecture.publishentry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.EnterOptionData;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

/**
 * @类描述 发布入口编辑 选择类型
 */
@FragmentName("EditSelectTypeFragment")
public class EditSelectTypeFragment extends SimpleListFragment<String> implements CompoundButton.OnCheckedChangeListener {

    /**
     * Option being edited; onCreate reads it from the arguments, and it is returned as the result
     * with its type and options updated.
     */
    private EnterOptionData optionData;
    /**
     * 存储选择的input Type
     */
    public String selectedType;

    /**
     * 存储选择的select multi select options
     */
    public ArrayList<String> selectedOptions;

    /**
     * 绑定列表项时设置勾选状态，不刷新列表
     */
    public boolean checkSuppressed;

    /**
     * Fixed order of the rows; these keys are compared with selectedType and passed to
     * EnterOptionData.getTypeName for display.
     */
    public ArrayList<String> typeOptions;


    /**
     * onCreate reads the option back from the arguments under the same "data" key.
     */
    public static final Intent newIntent(Context context, EnterOptionData optionData) {
        Intent localIntent = BaseFragment.newIntent(context, EditSelectTypeFragment.class);
        localIntent.putExtra("data", optionData);
        return localIntent;
    }

    public EditSelectTypeFragment() {
        typeOptions = new ArrayList<>(5);
        typeOptions.add("textArea");
        typeOptions.add("date");
        typeOptions.add("imageArea");
        typeOptions.add("select");
        typeOptions.add("multi_select");
    }


    @Override
    protected int getItemLayoutId() {
        return R.layout.item_select_enter_message;
    }


    @Override
    public void convertItem(BaseRVHolderWrapper helper, String item) {
        super.convertItem(helper, item);
        helper.setTag(R.id.checkbox, item);
        helper.setOnCheckedChangeListener(R.id.checkbox, this);
        // setChecked fires onCheckedChanged for this row, and the tag set above tells that
        // callback which type the box stands for. The flag stops that callback from calling
        // notifyDataSetChanged in the middle of binding.
        checkSuppressed = true;
        helper.setChecked(R.id.checkbox, item.equals(selectedType));
        checkSuppressed = false;
        helper.setText(R.id.text, EnterOptionData.getTypeName(getActivity(), item));
        helper.setVisible(R.id.arrow, hasChoices(item));
        // Only choice types get the arrow and the add-options prompt; other rows leave the value
        // cell empty, and onItemChildClick ignores taps on them.
        helper.setText(R.id.value, hasChoices(item) ? getString(R.string.click_add_message) : "");
        helper.addOnClickListener(R.id.value);
    }

    @Override
    protected void onRightImageClick(View v, int index) {
        // A choice type with null or empty options is refused with a toast, so a select without
        // choices is never returned. Other types return whatever options optionData already holds.
        if (("multi_select".equals(selectedType) || "select".equals(selectedType)) && Utility.isEmpty(selectedOptions)) {
            showShortToastResAlt(R.string.at_least_have_a_option);
            return;
        }
        optionData.type = selectedType;
        Intent intent = new Intent();
        intent.putExtra("data", optionData);
        returnResult(intent);
    }

    public boolean hasChoices(String type) {
        return "multi_select".equals(type) || "select".equals(type);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter.setNewData(typeOptions);
        setTitle(R.string.input_format);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 200:
                // Request 200 is the option list opened from onItemChildClick. Its list under
                // "datas" replaces both the local copy, which is used by the check on confirm and
                // by the next launch, and the option data.
                selectedOptions = data.getStringArrayListExtra("datas");
                optionData.options = selectedOptions;
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Only a newly checked box changes selectedType; unchecking leaves it, so one type always
        // stays selected. Example: with "date" selected, checking "select" sets selectedType to
        // "select" and the refresh rebinds "date" unchecked. Unchecking "select" itself keeps it
        // selected, and the refresh checks it again.
        if (checked) {
            selectedType = (String) compoundButton.getTag();
        }
        if (!checkSuppressed) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        optionData = getArguments().getParcelable("data");
        selectedOptions = optionData.options;
        selectedType = optionData.type;
        // An option with no type yet starts as textArea, so the first row is checked.
        if (StringUtils.isEmpty(selectedType)) {
            selectedType = "textArea";
        }


    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemChildClick(adapter, view, position);
        String type = this.adapter.getItem(position);
        if (!hasChoices(type)) {
            return;
        }

        // The current options are passed in so the list screen opens with them, together with the
        // type's display name.
        startActivityForResult(SelectOptionListFragment.newIntent(getActivity(),selectedOptions, EnterOptionData.getTypeName(getActivity(), type)), 200);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
    }
}
