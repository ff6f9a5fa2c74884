/*
 * Collects named money amounts. onCreate copies any items passed as BorrowedGoodsData JSON in
 * "text" into the items list, and onViewCreated draws one row per item. The add button validates
 * the name and amount, then appends both an item and its row, so the list and the rows in editList
 * keep the same order. OK sums the prices with BigDecimal and returns {"items": [...], "total": n}
 * as JSON under "text".
 */
package cn.soldalix.architecture.crm.publish;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.BorrowedGoodsData;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 项目金额: the money items of a CRM project ("text": the items so far as BorrowedGoodsData JSON, or none) under the
 * title "title". A name and an amount add an item; OK gives back the items and their total as BorrowedGoodsData JSON
 * under "text" (PublishProjectFragment, request 307).
 */
@FragmentName("MoneyItemsFragment")
public class MoneyItemsFragment extends BaseFragment {

    /**
     * Filled once in onCreate, while the rows are rebuilt from it in onViewCreated, so a recreated
     * view shows the same items.
     */
    private final List<BorrowedGoodsData.GoodsItem> items = new ArrayList<>();
    private LinearLayout editList;
    private EditText nameEdit;
    private EditText moneyEdit;

    @Override
    protected int popBackStackSelf() {
        return R.layout.crm_money_items;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When "text" yields no data or no items, the list starts empty.
        BorrowedGoodsData before = BorrowedGoodsData.fromJson(getArguments() == null ? null : getArguments().getString("text"));
        if (before != null && before.getItems() != null) {
            items.addAll(before.getItems());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, StringUtils.emptyIfNull(getArguments() == null ? null : getArguments().getString("title")));
        UIAction.setTitleRightImageButton(view, R.drawable.ic_ok, this);
        editList = (LinearLayout) view.findViewById(R.id.edit_list);
        nameEdit = (EditText) view.findViewById(R.id.name);
        moneyEdit = (EditText) view.findViewById(R.id.money);
        view.findViewById(R.id.add).setOnClickListener(this);
        for (BorrowedGoodsData.GoodsItem item : items) {
            addRow(item);
        }
    }

    private void addRow(BorrowedGoodsData.GoodsItem item) {
        View row = LayoutInflater.from(getActivity()).inflate(R.layout.pref_item_a, editList, false);
        ((TextView) row.findViewById(R.id.key)).setText(item.getName());
        ((TextView) row.findViewById(R.id.value)).setText(String.valueOf(item.getPrice()));
        editList.addView(row);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.add) {
            String name = nameEdit.getText().toString().trim();
            String money = moneyEdit.getText().toString().trim();
            // Both fields are required; when both are empty the toast asks for the name first.
            if (StringUtils.isEmpty(name) || StringUtils.isEmpty(money)) {
                showToast(getFormattedString(R.string.hint_input_what,
                        StringUtils.isEmpty(name) ? R.string.crm_money_item_name : R.string.crm_money_item_amount));
                return;
            }
            BorrowedGoodsData.GoodsItem item = new BorrowedGoodsData.GoodsItem();
            item.name = name;
            try {
                // new BigDecimal parses the text strictly: "12.50" becomes 12.5, while "12,5" or
                // "abc" throws NumberFormatException. In that case only a toast is shown and the
                // inputs stay as typed.
                item.setPrice(new BigDecimal(money).doubleValue());
            } catch (NumberFormatException e) {
                showToast(getFormattedString(R.string.hint_input_what, R.string.crm_money_item_amount));
                return;
            }
            // Each item is a single amount, so its total price equals its price.
            item.setTotalPrice(item.getPrice());
            items.add(item);
            addRow(item);
            // Inputs are cleared only after a successful add, ready for the next item.
            nameEdit.setText("");
            moneyEdit.setText("");
        } else if (id == R.id.title_right_img_btn) {
            BigDecimal total = BigDecimal.ZERO;
            JsonArray list = new JsonArray();
            for (BorrowedGoodsData.GoodsItem item : items) {
                // Summing through BigDecimal.valueOf avoids double rounding drift, so 0.1 and 0.2
                // total exactly 0.3 rather than 0.30000000000000004.
                total = total.add(BigDecimal.valueOf(item.getPrice()));
                list.add(JsonUtils.getGson().toJsonTree(item));
            }
            JsonObject result = new JsonObject();
            result.add("items", list);
            // The total is written as a JSON number; with no items it is 0.
            result.addProperty("total", total);
            Intent data = new Intent();
            data.putExtra("text", result.toString());
            returnResult(data);
        } else {
            super.onClick(v);
        }
    }
}
