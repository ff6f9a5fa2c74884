package cn.soldalix.architecture.crm.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.architecture.crm.CrmPickerFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupRequestSender;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.BorrowedGoodsData;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.ProductUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

/**
 * 选择产品: the goods of the CRM group ("group_number") for the message type ("message_type"; request 3864).
 * Mode 1 picks one product with a tap; mode 2 ticks several and OK returns them. The pick goes back as JSON under
 * "text": a list when the caller handed its current products under "text" or asked for several (mode 2), else the
 * one product; the handed products come first with their counts, each new pick with count 1. A product is
 * known by its id: a handed one shows ticked, and picking it again adds no second entry. Products handed by their
 * keys under "selected_ids_in" (the contract's) show ticked too.
 */
@FragmentName("SelectProductFragment")
public class SelectProductFragment extends CrmPickerFragment<BorrowedGoodsData.GoodsItem> implements View.OnClickListener {

    private String groupNumber;
    private String messageType;
    private int mode;
    private boolean returnsList;
    private final List<BorrowedGoodsData.GoodsItem> ticked = new ArrayList<>();
    /** The keys (ProductUtils.getKey) of the products a caller handed by key (the contract), ticked once listed. */
    private List<String> handedKeys;

    public SelectProductFragment() {
        super(3864);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        groupNumber = args.getString("group_number");
        messageType = args.getString("message_type");
        mode = args.getInt("mode", 1);
        returnsList = mode == 2 || args.containsKey("text");
        List<BorrowedGoodsData.GoodsItem> handed = Utility.parseList(args.getString("text"), BorrowedGoodsData.GoodsItem.class);
        if (handed != null) {
            ticked.addAll(handed);
        }
        handedKeys = args.getStringArrayList("selected_ids_in");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.crm_contract_product_section);
        if (mode == 2) {
            UIAction.setTitleRightImageButton(view, R.drawable.ic_ok, this);
        }
    }

    @Override
    protected void load(WeakRefResponseListener listener) {
        new GroupRequestSender(getAppContext()).requestBorrowedGoods(getCurrentUserId(), groupNumber, messageType,
                listener);
    }

    @Override
    protected List<BorrowedGoodsData.GoodsItem> items(BaseResp resp) {
        List<BorrowedGoodsData.GoodsItem> goods = ((BorrowedGoodsData) resp).getGoods();
        if (handedKeys != null && goods != null) {
            for (BorrowedGoodsData.GoodsItem item : goods) {
                if (handedKeys.contains(ProductUtils.getKey(item)) && tickedOf(item) == null) {
                    ticked.add(item);
                }
            }
            handedKeys = null;
        }
        return goods;
    }

    @Override
    public void convertItem(BaseRVHolderWrapper holder, BorrowedGoodsData.GoodsItem item) {
        super.convertItem(holder, item);
        holder.setText(R.id.key, StringUtils.emptyIfNull(item.getName()));
        holder.setText(R.id.value, tickedOf(item) != null ? getString(R.string.ok) : "");
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        BorrowedGoodsData.GoodsItem item = (BorrowedGoodsData.GoodsItem) adapter.getItem(position);
        if (item == null) {
            return;
        }
        // a new pick counts one (a handed product keeps its count): the forms show and keep the picked ones by their count
        item.setCount(1);
        BorrowedGoodsData.GoodsItem chosen = tickedOf(item);
        if (mode == 2) {
            if (!ticked.remove(chosen)) { // chosen is null when the product is not ticked
                ticked.add(item);
            }
            adapter.notifyItemChanged(position);
            return;
        }
        if (chosen == null) {
            ticked.add(item);
        }
        returnPick();
    }

    /** The ticked product with the item's id (the handed ones are parsed anew, so they are other objects), or null. */
    private BorrowedGoodsData.GoodsItem tickedOf(BorrowedGoodsData.GoodsItem item) {
        for (BorrowedGoodsData.GoodsItem t : ticked) {
            if (t.getId() != null && t.getId().equals(item.getId())) {
                return t;
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_right_img_btn) {
            returnPick();
        } else {
            super.onClick(v);
        }
    }

    private void returnPick() {
        Intent data = new Intent();
        data.putExtra("text", JsonUtils.getGson().toJson(returnsList ? ticked : ticked.get(0)));
        returnResult(data);
    }
}
