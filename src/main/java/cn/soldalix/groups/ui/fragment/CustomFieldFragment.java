/*
 * Shows a two-field form for one contract entry and returns the edited entry to the caller.
 * onCreate parses the JSON argument into either a payment or a product, chosen by pay_type, and
 * onViewCreated labels the two fields and fills them from that object. Which object is set decides
 * every later branch. The OK button runs submit, which checks both fields, writes them back into
 * the same object and returns it as JSON, while the delete button, wired only for products,
 * returns just the product's key.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.BorrowedGoodsData;
import cn.soldalix.groups.ui.base.BaseLayoutFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.ProductUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * Edits one entry of the CRM contract form, given as JSON under "text":
 * <ul>
 * <li>a product (NormalActivity.editCustomField; "group_number" and "item_type" name the group and
 * the kind of product): its count and unit price. OK returns the product under "text"; remove
 * returns the product's key (ProductUtils.getKey) under "type".</li>
 * <li>a payment ("pay_type" true, NormalActivity.editPayType; no JSON for a new one): the way of
 * paying and the sum. OK returns the payment under "text".</li>
 * </ul>
 */
@FragmentName("CustomFieldFragment")
public class CustomFieldFragment extends BaseLayoutFragment {

    /**
     * Read once from the arguments; when true, payment is never null after onCreate, and when
     * false, product may be null.
     */
    private boolean payType;
    /**
     * Null when no JSON came; the fields then stay empty and both OK and delete do nothing.
     */
    private BorrowedGoodsData.GoodsItem product;
    private BorrowedGoodsData.PaymentInfo payment;
    /**
     * First field's input: the way of paying, or the product count.
     */
    private EditText firstInput;
    /**
     * Second field's input, always decimal: the sum paid, or the unit price.
     */
    private EditText secondInput;

    @Override
    protected int getLayoutResId() {
        return R.layout.custom_field_fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments are read as an empty Bundle, so pay_type is false and the JSON is
        // null.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        payType = args.getBoolean("pay_type", false);
        String json = args.getString("text");
        if (payType) {
            payment = StringUtils.isEmpty(json) ? null
                    : JsonUtils.getGson().fromJson(json, BorrowedGoodsData.PaymentInfo.class);
            if (payment == null) {
                // A new payment starts with no values, so submit can fill it in.
                payment = new BorrowedGoodsData.PaymentInfo();
            }
        } else {
            product = StringUtils.isEmpty(json) ? null
                    : JsonUtils.getGson().fromJson(json, BorrowedGoodsData.GoodsItem.class);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        UIAction.setRightButton(view, R.drawable.ic_ok, this);
        View first = view.findViewById(R.id.first_field);
        View second = view.findViewById(R.id.second_field);
        firstInput = (EditText) first.findViewById(R.id.value);
        secondInput = (EditText) second.findViewById(R.id.value);
        // Both kinds take decimals in the second field; the first field is limited to whole
        // numbers only in the product branch.
        secondInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        View delete = view.findViewById(R.id.delete);
        if (payType) {
            UIAction.setTitle(this, R.string.crm_pay_type);
            ((TextView) first.findViewById(R.id.key)).setText(R.string.crm_pay_type);
            ((TextView) second.findViewById(R.id.key)).setText(R.string.crm_pay_amount);
            firstInput.setHint(R.string.crm_pay_type_hint);
            secondInput.setHint(R.string.crm_pay_amount_hint);
            firstInput.setText(StringUtils.emptyIfNull(payment.name));
            // A null amount leaves the field empty; otherwise format drops trailing zeros.
            secondInput.setText(payment.amount == null ? "" : StringUtils.emptyIfNull(format(payment.amount)));
            // Payments get no delete button, and only the product branch registers its click.
            delete.setVisibility(View.GONE);
        } else {
            UIAction.setTitle(this, product == null ? "" : StringUtils.emptyIfNull(product.getName()));
            ((TextView) first.findViewById(R.id.key)).setText(R.string.assets_goods_amount);
            ((TextView) second.findViewById(R.id.key)).setText(R.string.crm_product_price);
            firstInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            firstInput.setHint(R.string.hint_should);
            secondInput.setHint(R.string.crm_product_price_hint);
            if (product != null) {
                firstInput.setText(product.getCount() == null ? "" : String.valueOf(product.getCount()));
                secondInput.setText(product.getPrice() == null ? "" : format(product.getPrice()));
            }
            delete.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // OK submits; any id other than OK and delete goes to the base class.
        if (id == R.id.title_right_img_btn) {
            submit();
        } else if (id == R.id.delete) {
            if (product == null) {
                return;
            }
            Intent data = createResultIntent();
            // A removal returns only the key under "type" and no "text" extra.
            data.putExtra("type", ProductUtils.getKey(product));
            returnResult(data);
        } else {
            super.onClick(v);
        }
    }

    private void submit() {
        String first = firstInput.getText().toString().trim();
        String second = secondInput.getText().toString().trim();
        // An empty or unparsable second field gives null, which both branches reject with a hint.
        Double number = StringUtils.isEmpty(second) ? null : parseDouble(second);
        Intent data = createResultIntent();
        if (payType) {
            if (StringUtils.isEmpty(first)) {
                showToast(R.string.crm_pay_type_hint);
                return;
            }
            if (number == null) {
                showToast(R.string.crm_pay_amount_hint);
                return;
            }
            payment.name = first;
            payment.amount = number;
            data.putExtra("text", JsonUtils.getGson().toJson(payment));
        } else {
            if (product == null) {
                return;
            }
            // Count must be a positive whole number: "3" passes, while "0", "-2" or "abc" show
            // product_input_tip with the product's name.
            Integer count = StringUtils.isNumber(first) ? Integer.valueOf(first) : null;
            if (count == null || count <= 0) {
                showToastText(getString(R.string.product_input_tip, StringUtils.emptyIfNull(product.getName())));
                return;
            }
            if (number == null) {
                showToast(R.string.crm_product_price_hint);
                return;
            }
            product.setCount(count);
            product.setPrice(number);
            // Total is price times count, for example 2.5 times 4 gives 10.0, stored as computed
            // without rounding.
            product.setTotalPrice(number * count);
            data.putExtra("text", JsonUtils.getGson().toJson(product));
        }
        returnResult(data);
    }

    /**
     * Returns null instead of throwing for text Double cannot read, such as "1.2.3".
     */
    private static Double parseDouble(String text) {
        try {
            return Double.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Goes through String.valueOf so the decimal keeps Double's shortest form, then strips
     * trailing zeros: 10.0 shows as "10", 2.5 as "2.5", and 1E7 as "10000000".
     */
    private static String format(Double value) {
        return new java.math.BigDecimal(String.valueOf(value)).stripTrailingZeros().toPlainString();
    }
}
