/*
 * Lets the user edit the quantity and unit price of one component passed in as JSON, and hands the
 * edited item back as JSON. onViewCreated builds the price and quantity rows. onActivityCreated,
 * which the fragment lifecycle runs after it, parses the incoming item and fills those rows.
 * onClick checks the input, recomputes the total and returns the item under the "json" extra.
 */
package cn.soldalix.architecture.crm.purchase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.BorrowedGoodsData;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.IntentExtras;

import com.soldalix.SimpleAutowire;

@FragmentName("ComponentEditFragment")
public class ComponentEditFragment extends BaseFragment {

    /**
     * Item JSON received by this fragment; when it is empty, productInfo stays null and both edits
     * show only their hints.
     */
    @SimpleAutowire("json")
    String mProductInfoJson;

    /**
     * Parsed in onActivityCreated and changed in place by onClick before it is serialized back to
     * the caller.
     */
    BorrowedGoodsData.GoodsItem productInfo;

    private EditText priceEdit;
    private EditText numberEdit;
    private LinearLayout editList;

    /**
     * Builds the intent for this fragment class through BaseFragment and attaches the item JSON
     * with IntentExtras.
     */
    public static Intent newIntent(Context context, String json) {

        Intent intent = BaseFragment.newIntent(context, ComponentEditFragment.class);
        IntentExtras.putExtras(intent, ComponentEditFragment.class, json);
        return intent;

    }
    @Override
    protected int popBackStackSelf() {
        return R.layout.component_edit_fragment;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Nothing to show without an item, so this returns before parsing and leaves both edits
        // blank.
        if (StringUtils.isEmpty(mProductInfoJson)) {
            return;
        }
        productInfo = JsonUtils.getGson().fromJson(mProductInfoJson, BorrowedGoodsData.GoodsItem.class);
        // A null price or number is shown as an empty field rather than the text "null".
        priceEdit.setText(productInfo.getPrice() == null ? "" : String.valueOf(productInfo.getPrice()));
        numberEdit.setText(productInfo.getNumber() == null ? "" : String.valueOf(productInfo.getNumber()));
        showShortToast(productInfo.getName());
    }

    @Override
    public void onClick(View v) {
        final  int id = v.getId();
        if (id == R.id.title_right_img_btn) {
            String number = numberEdit.getText().toString();
            String price = priceEdit.getText().toString();
            // resId stays 0 only on the success path, and that path returns before the toast, so
            // the toast always names a field.
            int resId = 0;
            // Quantity is checked before price, so when both are empty the hint names the quantity
            // field.
            if (StringUtils.isEmpty(number)) {
                resId = R.string.crm_contract_num;
            } else if(StringUtils.isEmpty(price)) {
                resId = R.string.crm_contract_price;
            } else {
                productInfo.setNumber(Integer.valueOf(number));
                productInfo.setPrice(Double.valueOf(price));
                // Total is quantity times unit price, e.g. "3" and "2.5" give 3 * 2.5 = 7.5;
                // intValue unboxes the Integer set just above.
                productInfo.setTotalPrice(productInfo.getNumber().intValue() * productInfo.getPrice());
                String json = JsonUtils.getGson().toJson(productInfo);
                Intent intent = new Intent();
                intent.putExtra("json", json);
                returnResult(intent);
                return;
            }
            showToast(getFormattedString(R.string.hint_input_what, resId));
            return;

        }
        // Any other click, including other title buttons, goes to the base fragment.
        super.onClick(v);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        editList = (LinearLayout) findViewInRoot(R.id.edit_list);

        // The title's right button sends its clicks to onClick, where the id title_right_img_btn
        // triggers the save.
        UIAction.setTitleRightImageButton(view, R.drawable.ic_ok, this);

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // Inflated with attachToRoot false so the row takes layout params from editList but joins
        // it only through the explicit addView.
        View v = inflater.inflate(R.layout.product_edit_item, editList, false);
        TextView tv = (TextView) v.findViewById(R.id.product_name);
        TextView unit = (TextView) v.findViewById(R.id.unit);
        unit.setText(R.string.unit_money);
        tv.setText(R.string.crm_contract_price);
        priceEdit = (EditText) v.findViewById(R.id.number);
        // The decimal flag lets the price take fractions, while the quantity field below allows
        // digits only, which Integer.valueOf in onClick expects.
        priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        priceEdit.setHint(R.string.crm_contract_price);
        editList.addView(v);

        v = inflater.inflate(R.layout.product_edit_item, editList, false);
        tv = (TextView) v.findViewById(R.id.product_name);
        unit = (TextView) v.findViewById(R.id.unit);
        unit.setText(R.string.unit_piece);
        tv.setText(R.string.crm_contract_num);
        numberEdit = (EditText) v.findViewById(R.id.number);
        numberEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        numberEdit.setHint(R.string.crm_contract_num);

        editList.addView(v);
    }
}
