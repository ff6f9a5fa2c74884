/*
 * Edits one goods entry of a stock-in and hands it back as JSON. onCreate parses the incoming
 * entry or starts a blank one, and onViewCreated shows and fills the fields for a fixed asset or a
 * consumable. The type row opens the type picker, whose result sets the category at once. The
 * right button checks the input and returns the entry, and the delete button appears only when an
 * existing entry was passed for editing.
 */
package cn.soldalix.architecture.assets_app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ApplyRequest;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.NumberUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 入库的一件物品：名称、资产类型（SelectAssetsTypeFragment），固定资产（"is_edit"）填型号和序列号，
 * 耗材填数量。确定后 ApplyRequest 以 JSON 放在 "text" 里返回；改已添加的物品（"is_select_goods"，
 * 原物品的 JSON 在 "text"）时还可以删除：返回 IS_DELETED 和它的 category_id。
 */
@FragmentName("CreateStorageGoodsFragment")
public class CreateStorageGoodsFragment extends BaseFragment {

    /**
     * The request code that onActivityResult matches for the type picker's result.
     */
    private static final int REQUEST_TYPE = 1;

    /**
     * Never null after onCreate: missing or empty JSON gives a fresh ApplyRequest, so later reads
     * need no null check.
     */
    private ApplyRequest item;
    /**
     * True only when the caller asked for editing and the JSON actually produced an entry, so a
     * blank entry never shows the delete button.
     */
    private boolean editingItem;
    /**
     * Chooses between the two forms and the asset type code: true means "1" (fixed assets) and
     * false means "2" (consumables).
     */
    private boolean fixedAssets;
    private EditText nameEdit;
    private TextView typeValue;
    private EditText modelEdit;
    private EditText serialEdit;
    private EditText amountEdit;

    public static Intent createIntent(Context context, String itemJson, boolean isSelectGoods, boolean isEdit) {
        return NormalActivity.createIntent(context, CreateStorageGoodsFragment.class)
                .putExtra("text", itemJson)
                .putExtra("is_select_goods", isSelectGoods)
                .putExtra("is_edit", isEdit);
    }

    @Override
    protected int popBackStackSelf() {
        return R.layout.create_storage_goods;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        String json = args.getString("text");
        item = StringUtils.isEmpty(json) ? null : JsonUtils.getGson().fromJson(json, ApplyRequest.class);
        editingItem = args.getBoolean("is_select_goods", false) && item != null;
        fixedAssets = args.getBoolean("is_edit", false);
        if (item == null) {
            item = new ApplyRequest();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.assets_goods_title);
        UIAction.setRightTextButton(view, R.string.ok, this);
        nameEdit = (EditText) view.findViewById(R.id.goods_name);
        modelEdit = (EditText) view.findViewById(R.id.goods_model);
        serialEdit = (EditText) view.findViewById(R.id.goods_serial);
        amountEdit = (EditText) view.findViewById(R.id.goods_amount);
        View typeItem = view.findViewById(R.id.goods_type_item);
        ((TextView) typeItem.findViewById(R.id.key)).setText(R.string.assets_type);
        typeValue = (TextView) typeItem.findViewById(R.id.value);
        typeItem.setOnClickListener(this);
        View delete = view.findViewById(R.id.goods_delete);
        delete.setVisibility(editingItem ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(this);

        // Fixed assets show the model and serial number and hide the amount, since their amount is
        // always set to 1; consumables show only the amount.
        modelEdit.setVisibility(fixedAssets ? View.VISIBLE : View.GONE);
        serialEdit.setVisibility(fixedAssets ? View.VISIBLE : View.GONE);
        amountEdit.setVisibility(fixedAssets ? View.GONE : View.VISIBLE);

        nameEdit.setText(StringUtils.emptyIfNull(item.pName));
        typeValue.setText(StringUtils.emptyIfNull(item.categoryName));
        modelEdit.setText(StringUtils.emptyIfNull(item.modelName));
        serialEdit.setText(StringUtils.emptyIfNull(item.serialNumber));
        // A zero amount, as in a new entry, leaves the field blank instead of showing 0.
        if (item.applyAmount > 0) {
            amountEdit.setText(String.valueOf(item.applyAmount));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.goods_type_item) {
            // The picker gets the same "1" or "2" code that is later saved as asseType, so it
            // lists types of the matching kind.
            startActivityForResult(SelectAssetsTypeFragment.newIntent(getActivity(), fixedAssets ? "1" : "2"), REQUEST_TYPE);
        } else if (id == R.id.goods_delete) {
            Intent data = createResultIntent();
            data.putExtra("IS_DELETED", true);
            // Sends 0 when the entry has no category yet, so the caller always gets a long.
            data.putExtra("category_id", item.categoryId == null ? 0L : item.categoryId.longValue());
            returnResult(data);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onRightButtonClick(View v, int id) {
        // The checks run in the order name, type, amount; the first one that fails shows a toast
        // and returns without changing the entry.
        String name = nameEdit.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            showShortToast(getString(R.string.hint_input_what, getString(R.string.assets_goods_name)));
            return;
        }
        if (item.categoryId == null) {
            showShortToast(getString(R.string.please_select_fmt, getString(R.string.assets_type)));
            return;
        }
        item.pName = name;
        item.asseType = fixedAssets ? "1" : "2";
        if (fixedAssets) {
            item.modelName = modelEdit.getText().toString().trim();
            item.serialNumber = serialEdit.getText().toString().trim();
            // Each fixed asset entry stands for one item, and its model and serial number may be
            // left empty.
            item.applyAmount = 1;
        } else {
            int amount = NumberUtils.toInt(amountEdit.getText().toString().trim());
            // For example "3" stores 3, while "0" or a negative number is refused with a toast.
            if (amount <= 0) {
                showShortToast(getString(R.string.hint_input_what, getString(R.string.assets_goods_amount)));
                return;
            }
            item.applyAmount = amount;
        }
        Intent data = createResultIntent();
        data.putExtra("text", JsonUtils.getGson().toJson(item));
        returnResult(data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, a cancel or missing data keep the base class's handling.
        if (requestCode != REQUEST_TYPE || resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        String json = data.getStringExtra("text");
        CategoryResp.Category c = StringUtils.isEmpty(json) ? null : CategoryResp.Category.fromJson(json);
        if (c == null) {
            return;
        }
        // The category is set on the entry right away, before the confirm button; an empty result,
        // or one that gives no category, leaves the entry unchanged.
        item.categoryId = c.getId();
        item.categoryName = c.getName();
        // The label shows parent and name, such as "Furniture-Desk", while categoryName keeps only
        // "Desk", and that is what onViewCreated shows when the entry is reopened.
        typeValue.setText(StringUtils.emptyIfNull(c.getParentName()) + "-" + StringUtils.emptyIfNull(c.getName()));
    }
}
