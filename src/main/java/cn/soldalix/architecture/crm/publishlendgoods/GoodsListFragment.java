package cn.soldalix.architecture.crm.publishlendgoods;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.BorrowedGoodsData;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

/**
 * 已借物品: the goods a user has borrowed, handed over as a JSON list under "text" (mode 3, read only, as the return
 * form opens it): each with the count held and its unit. Modes 1 and 2 (PublishLendGoodsFragment's picks) are not
 * written: nothing reachable opens that form.
 */
@FragmentName("GoodsListFragment")
public class GoodsListFragment extends SimpleListFragment<BorrowedGoodsData.GoodsItem> {

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_a;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.lends_goods_the_debit);
        String json = getArguments() == null ? null : getArguments().getString("text");
        List<BorrowedGoodsData.GoodsItem> goods = StringUtils.isEmpty(json) ? null : Utility.parseList(json, BorrowedGoodsData.GoodsItem.class);
        setItems(goods);
        if (Utility.isEmpty(goods)) {
            showEmptyView();
        }
    }

    @Override
    public void convertItem(BaseRVHolderWrapper holder, BorrowedGoodsData.GoodsItem item) {
        super.convertItem(holder, item);
        holder.setText(R.id.key, StringUtils.emptyIfNull(item.getName()));
        holder.setText(R.id.value, (item.getHoldCount() == null ? "0" : String.valueOf(item.getHoldCount()))
                + StringUtils.emptyIfNull(item.getUnit()));
    }
}
