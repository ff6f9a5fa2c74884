/*
 * Form for publishing a points transaction for one account. onActivityCreated requests the account
 * list and the categories; the account reply (request 1092) selects the first account and shows
 * the interest rate, and the category reply (request 1280) builds a picker and selects the first
 * category. The user may swap the account through SelectChildFragment or the category through the
 * picker, then enters an amount; buildMessage checks all three and writes them into the message as
 * MessageContent JSON. account and category are shared by these steps, and each change to either
 * clears the amount and resets its hint.
 */
package points.bank;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryManager;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.transport.data.AccumulatePointsResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageContent;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.view.OptionPicker;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布积分银行积分
 */
@FragmentName("PublishAccumluatePointsBank")
public class PublishAccumulatePointsBankFragment extends PublishMessageFragment {

    private TextView childKeyView;
    private TextView childValueView;

    private View rootView;

    /**
     * List from the last account reply; onClick opens the chooser only when it holds two or more
     * entries.
     */
    private List<AccumulatePointsResp.AccountItem> accountList;

    private TextView categoryView;

    private TextView amountView;

    private OptionPicker categoryPicker;

    private CategoryResp.Category category;

    private AccumulatePointsResp.AccountItem account;

    private View arrowView;

    @Override
    protected int getLayoutId() {
        return R.layout.publish_accumluate_points_bank;
    }

    @Override
    protected int getTitleResId() {
        return R.string.publish_accumluate_point_bank_title;
    }

    @Override
    protected boolean isBlankContentAllowed() {
        return true;
    }

    @Override
    protected boolean hasContent() {
        return super.hasContent();
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    /**
     * Called for the default category and for every picker choice; category must not be null.
     */
    public void setCategory(CategoryResp.Category category) {
        this.category = category;
        categoryView.setText(category.getName());
        exitDeleteMode();
    }

    @Override
    protected void dispatchResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped before any view is
        // touched.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        if (requestId == 1280) {
            CategoryResp respData = (CategoryResp) response.getData();
            if (respData != null && respData.getCode() == 1) {
                ArrayList<CategoryResp.Category> items = respData.getCategories();
                // An empty or missing list leaves categoryPicker null, so a tap on the category
                // row keeps showing the loading toast.
                if (items != null && !items.isEmpty()) {
                    setImages(items);
                }
            }
        } else if (requestId == 1092) {
            // Only the account reply closes the loading dialog shown in onActivityCreated.
            dismissLoadingDialog();
            AccumulatePointsResp childResp = (AccumulatePointsResp) response.getData();
            if (childResp != null && childResp.getCode() == 1) {
                showAccounts(childResp.datas);
                String interestRate = childResp.setting.interestRate;
                // A null rate skips the section text; an empty one shows "0" through
                // showInterestRate.
                if (null != interestRate) {
                    showInterestRate(interestRate);
                }
            }
        } else {
            super.dispatchResponse(response);
        }
    }

    /**
     * Each option takes the category id as its key and carries the category itself, which the
     * listener casts back and passes to setCategory.
     */
    private void setImages(ArrayList<CategoryResp.Category> categoryList) {
        this.categoryPicker = OptionPicker.create(getActivity());
        for (CategoryResp.Category cgy : categoryList) {
            categoryPicker.addOption(cgy.getId().intValue(), cgy.getName(), cgy);
        }
        categoryPicker.setOnOptionSelectedListener(new OptionPicker.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(OptionPicker picker, OptionPicker.OptionItem item) {
                setCategory((CategoryResp.Category) item.getData());
            }
        });
        // Picks the first category as the default; the caller has already checked that the list is
        // not empty.
        setCategory(categoryList.get(0));
    }

    @Override
    protected Message buildMessage(boolean sheet) {
        Message msg = super.buildMessage(sheet);
        String amount = amountView.getText().toString();
        if (msg == null) {
            return null;
        }
        // A true result from validateNotEmpty stops the build with null; the checks run in the
        // order account, category, amount, so later checks are skipped once one fails.
        if (validateNotEmpty(account, 1, R.string.child)) {
            return null;
        }
        if (validateNotEmpty(category, 1, R.string.category)) {
            return null;
        }
        if (validateNotEmpty(amount, 0, R.string.accumluate_points)) {
            return null;
        }
        MessageContent content = new MessageContent();
        content.accountId = account.id;
        // The field is set to number input, so a typical value such as "25" becomes 25.0.
        content.amount = Double.parseDouble(amount);
        content.transactionType = category.getValue();
        msg.setMsgJson(content.toJsonString());
        return msg;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ensureHandler();
        showLoadingMessage(R.string.loading_data);
        MessageService.getInstance(getAppContext()).loadAccounts(groupNumber,
                (Response.ResponseListener) new WeakRefResponseListener(this));
        new CategoryManager(getAppContext()).loadCategories(getCurrentUserId(), 0L, "242",
                groupNumber, true, new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the one onClick uses to open SelectChildFragment, whose result carries
        // the chosen account as JSON under "json".
        switch (requestCode) {
            case 0:
                if (data != null) {
                    String json = data.getStringExtra("json");
                    if (StringUtils.isNotEmpty(json)) {
                        AccumulatePointsResp.AccountItem account =
                                AccumulatePointsResp.AccountItem.fromJson(json);
                        // An empty extra or a null parse result leaves the current account in
                        // place.
                        if (account != null) {
                            updateAccount(account);
                        }
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.select_child_item) {
            List<AccumulatePointsResp.AccountItem> temp = accountList;
            // With fewer than two accounts there is no choice to offer.
            if (temp == null || temp.size() < 2) {
                return;
            }

            Intent intent = SelectChildFragment.createIntent(getActivity(), accountList);
            startActivityForResult(intent, 0);

        } else if (id == R.id.category_item) {
            OptionPicker picker = this.categoryPicker;
            // Null until the category reply builds the picker, so a tap before then only shows the
            // loading message.
            if (picker == null) {
                showShortToastResAlt(R.string.loading_data);
                return;
            }
            picker.show();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView = view;
        View selectChild = view.findViewById(R.id.select_child_item);
        arrowView = selectChild.findViewById(R.id.arrow);
        selectChild.setOnClickListener(this);
        childKeyView = (TextView) selectChild.findViewById(R.id.key);
        childValueView = (TextView) selectChild.findViewById(R.id.value);

        categoryView = UIAction.initItemView(view, R.id.category_item, R.string.category, this, Boolean.FALSE);
        amountView = UIAction.initItemView(view, R.id.accumluate_points_item, R.string.accumluate_points, this, Boolean.FALSE);
        amountView.setInputType(InputType.TYPE_CLASS_NUMBER);

    }

    /**
     * Sets the chosen account, shows its name and title with null shown as empty, then resets the
     * amount.
     */
    private void updateAccount(AccumulatePointsResp.AccountItem account) {
        this.account = account;
        childKeyView.setText(StringUtils.nullToEmpty(account.name));
        childValueView.setText(StringUtils.nullToEmpty(account.title));
        exitDeleteMode();
    }

    private void showAccounts(List<AccumulatePointsResp.AccountItem> accountList) {
        this.accountList = accountList;
        // With a single account the arrow is hidden, matching onClick, which then opens no
        // chooser; an empty or null list changes nothing.
        if (Utility.hasItems(this.accountList)) {
            if (this.accountList.size() < 2) {
                arrowView.setVisibility(View.GONE);
            }
            updateAccount(this.accountList.get(0));
        }
    }

    /**
     * Acts only once both an account and a category are set; the amount is cleared and its hint
     * shows the account's limit for that category.
     */
    private void exitDeleteMode() {
        if (account != null && category != null) {
            amountView.setText("");
            // A category value of "1" takes account.value and any other value takes
            // account.amount; for example, value "1" with account.value 80 puts 80 into the hint
            // format.
            amountView.setHint(getString(R.string.max_accumluate_points_fmt, "1".equals(category.getValue()) ?
                    account.value : account.amount));
        }
    }

    private void showInterestRate(String interestRate) {
        // Fills the section row's text from the format string, with an empty rate shown as "0".
        UIAction.setItemText(rootView, R.id.section_item, getString(R.string.publish_accumluate_points_bank_section_fmt,
                StringUtils.defaultIfEmpty(interestRate, "0")));
    }
}
