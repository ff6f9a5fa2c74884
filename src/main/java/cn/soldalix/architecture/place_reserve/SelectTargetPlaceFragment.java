/*
 * Lists the places carried inside a period JSON handed over by the publishing screen and returns
 * the one the user taps. Nothing is loaded from the network here: onActivityCreated decodes the
 * extra and fills the adapter, convertItem labels each row, and onItemClick hands the tapped place
 * back to the caller.
 */
package cn.soldalix.architecture.place_reserve;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.PlaceReserveData;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.IntentUtils;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

@FragmentName("SelectTargetPlaceFragment")
public class SelectTargetPlaceFragment extends SimpleListFragment<PlaceReserveData.Place> {

    @SimpleAutowire("time")
    String mTimeJson;

    /**
     * The time argument is the period JSON returned by the time screen; it is stored as an extra
     * for this fragment class.
     */
    public static Intent newIntent(Context context, String time) {
        Intent intent = IntentUtils.create(context, SelectTargetPlaceFragment.class);
        IntentExtras.put(intent, SelectTargetPlaceFragment.class, time);
        return intent;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item;
    }

    @Override
    public void convertItem(BaseRVHolderWrapper holder, PlaceReserveData.Place item) {
        super.convertItem(holder, item);
        // Every row shows the place name on the left and a fixed idle label, right-aligned, in the
        // value column.
        holder.setText(R.id.key, item.placeName);
        ((TextView)holder.getView(R.id.value)).setGravity(Gravity.RIGHT);
        holder.setText(R.id.value, R.string.idle_place);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Empty or unreadable JSON returns early, leaving the list empty with nothing to pick.
        if (StringUtils.isEmpty(mTimeJson)) {
            return;
        }
        PlaceReserveData.Period data = JsonUtils.getGson().fromJson(mTimeJson, PlaceReserveData.Period.class);
        if (data == null) {
            return;
        }
        adapter.setNewData(data.places);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // A null item ends the tap without a result, so the screen stays open.
        PlaceReserveData.Place data = (PlaceReserveData.Place) adapter.getItem(position);
        if (data == null) {
            return;
        }
        finishWithItem(data);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.title_select_place);
    }

}
