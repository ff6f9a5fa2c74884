/*
 * Lets the user tick broadcast places from a list that arrives as JSON, with a
 * select-all/unselect-all item (id 0) at index 0. onItemClick keeps that front item and the places
 * in step. The confirm button sends the whole list back as a "json" extra through returnResult,
 * which PublishIpBroadcastFragment reads for request code 1. onCreate parses the list, and
 * onActivityCreated builds the adapter from it.
 */
package app.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.RangeListResponse;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseListAdapter2;
import cn.soldalix.groups.ui.adapter.SelectListAdapter;
import cn.soldalix.groups.ui.fragment.BaseListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 选择广播对象
 */
@FragmentName("SelectBroadcastRangeFragment")
public class SelectBroadcastRangeFragment extends BaseListFragment implements SelectListAdapter.ItemHelper<RangeListResponse.RangeItem> {

    private SelectListAdapter<RangeListResponse.RangeItem> rangeAdapter;

    /**
     * Parsed from the arguments, changed in place by clicks, and returned whole, front item
     * included.
     */
    private List<RangeListResponse.RangeItem> rangeItems;

    public static Intent newIntent(Context context, String groupNumber, String jsonRangeList) {

        return NormalActivity.createIntent(context, SelectBroadcastRangeFragment.class)
                .putExtra("group_number", groupNumber)
                .putExtra("json_string", jsonRangeList);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The clicked item is only checked for null; the toggle below is written to
        // rangeItems.get(position), so list positions must match list indices.
        RangeListResponse.RangeItem item = (RangeListResponse.RangeItem) getListView().getItemAtPosition(position);

        if (item == null || Utility.isEmpty(rangeItems)) {
            return;
        }

        RangeListResponse.RangeItem item_0 = rangeItems.get(0);
        if (item_0 == null) {
            return;
        }

        // The new state is the reverse of the clicked item's current one.
        boolean isChecked = !item.isChecked;
        if (position != 0) {
            rangeItems.get(position).isChecked = isChecked;
            // Unticking any place clears the front item and sets its label back to select all.
            if (!isChecked && item_0.isChecked) {
                item_0.isChecked = false;
                item_0.setName(getString(R.string.select_all));
            }

            // 如果除了item_0外，其他都选中了，则item_0选中。
            boolean allChecked = true;
            // Starts at 1 to skip the front item. With 3 places all ticked, the front item becomes
            // ticked and is labelled unselect all.
            for (int i = 1; i < rangeItems.size(); i++) {
                if (!rangeItems.get(i).isChecked) {
                    allChecked = false;
                    break;
                }
            }

            if (allChecked) {
                item_0.isChecked = true;
                item_0.setName(getString(R.string.un_select_all));
            }

        } else {
            // Tapping the front item sets every entry, the front item included, to its new state
            // and swaps its label.
            item_0.setName(isChecked ? getString(R.string.un_select_all) : getString(R.string.select_all));
            for (int i = 0; i < rangeItems.size(); i++) {
                rangeItems.get(i).isChecked = isChecked;
            }
        }

        rangeAdapter.notifyDataSetChanged();
    }

    private void refreshList() {
        // With no items no adapter is made and the list stays blank.
        if (Utility.isEmpty(rangeItems)) {
            return;
        }

        BaseListAdapter2<RangeListResponse.RangeItem> adapter = rangeAdapter;
        if (adapter == null) {
            // Built once, with the adapter reading labels and checks through this class; later
            // calls only reset the data.
            rangeAdapter= new SelectListAdapter<>(getActivity(), R.layout.select_list_item, false);
            rangeAdapter.setItemHelper(this);
            rangeAdapter.setCheckable(true);
            rangeAdapter.setData(rangeItems);
            listView.setAdapter(rangeAdapter);

        } else {
            adapter.setData(rangeItems);
            rangeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.select_broadcast_range;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ensureHandler();
        // Only a list that came in through the arguments is shown.
        if (Utility.isNotEmpty(rangeItems)) {
            refreshList();
        }
    }

    @Override
    public CharSequence getItemText(RangeListResponse.RangeItem value) {
        return value.getName();
    }

    @Override
    public boolean isItemChecked(RangeListResponse.RangeItem value) {
        return value.isChecked;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_img_btn:
                if (Utility.isEmpty(rangeItems)) {
                    showShortToast(getString(R.string.select_range_hint));
                    return;
                }

                // 判断是否有选中
                boolean hasChecked = false;
                // The front item counts too, but it is ticked only when every place is ticked.
                for (RangeListResponse.RangeItem item : rangeItems) {
                    if (item.isChecked) {
                        hasChecked = true;
                        break;
                    }
                }

                if (!hasChecked) {
                    showShortToast(getString(R.string.select_range_hint));
                    return;
                }

                Intent intent = new Intent();
                // The whole list goes back, front item included; the caller skips id 0 when it
                // collects the selection.
                intent.putExtra("json", JsonUtils.getGson().toJson(rangeItems));
                returnResult(intent);
                break;
        }
        super.onClick(v);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The group number is read here but not stored.
            bundle.getString("group_number");
            String jsonString = bundle.getString("json_string");
            if (StringUtils.isNotEmpty(jsonString)) {
                rangeItems = Utility.parseList(jsonString, RangeListResponse.RangeItem.class);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The confirm button sends its clicks to onClick.
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
    }
}
