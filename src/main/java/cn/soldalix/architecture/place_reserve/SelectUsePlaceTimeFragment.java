/*
 * Lets the user check several time periods for a date and place type, then returns them as one
 * period JSON. On creation it restores earlier choices from the passed JSON into a map keyed by
 * period id and requests the period list. Each tap toggles a period and, while any remain checked,
 * asks for the idle place count for the whole set. dispatchResponse routes both replies by request
 * id. The confirm image returns the chosen periods inside the period that the last count reply
 * produced.
 */
package cn.soldalix.architecture.place_reserve;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.PlaceReserveManager;
import cn.soldalix.groups.logic.transport.data.GroupData;
import cn.soldalix.groups.logic.transport.data.PlaceReserveData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.IntentUtils;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.NumberUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.CheckableLinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@FragmentName("SelectUsePlaceTimeFragment")
public class SelectUsePlaceTimeFragment extends SimpleListFragment<PlaceReserveData.Period> {

    @SimpleAutowire("text")
    String mTime;
    @SimpleAutowire("placeId")
    String mType;
    @SimpleAutowire("endDate")
    String mDate;
    @SimpleAutowire("time")
    String json;

    /**
     * Shared query parameters; group, type and date are set once, and timeIds is overwritten on
     * every count query.
     */
    private Map<String, String> requestParams;
    /**
     * Checked periods keyed by periodId; convertItem reads it to set each row's check state.
     */
    private Map<Integer, PlaceReserveData.Period> selectedPeriods;
    private PlaceReserveData.Period selectedPeriod;
    private TextView sectionTitleView;
    private PlaceReserveManager dataRequest;
    /**
     * Idle place count from the latest reply; zero blocks confirming.
     */
    private int selectedCount;

    /**
     * The publishing screen passes the shown date, the place type, the formatted date and any
     * earlier period as JSON, in that order.
     */
    public static Intent newIntent(Context context, String date, String placeId, String endDate, String time) {
        Intent intent = IntentUtils.create(context, SelectUsePlaceTimeFragment.class);
        IntentExtras.put(intent, SelectUsePlaceTimeFragment.class, date, placeId, endDate, time);
        return intent;
    }

    @Override
    public void convertItem(BaseRVHolderWrapper holder, PlaceReserveData.Period item) {
        super.convertItem(holder, item);
        holder.setText(R.id.key, getString(R.string.dom_add_per_fmt, item.start, item.end));
        holder.setText(R.id.value, getString(R.string.idle_place_fmt, item.count));
        final CheckableLinearLayout group = (CheckableLinearLayout) holder.getView(R.id.group);
        Checkable checkable = (Checkable) holder.getView(R.id.checkbox);
        group.setCheckableChild(checkable);
        // Check state comes only from map membership, so onItemClick redraws all rows after each
        // toggle to keep the checks in step.
        group.setChecked(selectedPeriods != null &&selectedPeriods.containsKey(item.periodId));
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_with_check;
    }

    @Override
    protected void dispatchResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {

            // idle place count for the selected periods
            case 10766: {
                dismissLoadingDialog();
                List<PlaceReserveData.Period> data = ((PlaceReserveData)response.getData()).datas;
                if (Utility.isEmpty(data)) {
                    return;
                }
                // Only the first returned period is kept; it supplies the header text and the
                // count that confirming requires.
                selectedPeriod = data.get(0);
                showPeriodText();

            } break;

            // list of periods
            case 10765: {
                dismissLoadingDialog();
                List<PlaceReserveData.Period> data = ((PlaceReserveData)response.getData()).datas;
                adapter.setNewData(data);


            } break;
            default:
                super.dispatchResponse(response);
                break;
        }
    }

    @Override
    protected boolean hasSubTitle() {
        return true;
    }

    @Override
    protected void onRightImageClick(View v, int right) {
        super.onRightImageClick(v, right);
        // Confirming needs a count reply with a nonzero count; emptying the selection resets the
        // count to zero, so a stale selectedPeriod cannot be returned.
        if (NumberUtils.valueOrZero(selectedCount) == 0 || selectedPeriod == null) {
            showToast(R.string.able_to_use_place_hint);
            return;
        }
        // The checked periods are copied into selectTimes, which the publishing screen turns into
        // one subscription each.
        selectedPeriod.selectTimes = new ArrayList<>(selectedPeriods.values());
        finishWithResult(JsonUtils.getGson().toJson(selectedPeriod));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (StringUtils.isNotEmpty(json)) {
            selectedPeriod = JsonUtils.getGson().fromJson(json, PlaceReserveData.Period.class);
            if (selectedPeriod != null) {
                showPeriodText();
                selectedPeriods = new HashMap<>();
                // Restored ids let convertItem show earlier choices as checked once the period
                // list arrives.
                for (PlaceReserveData.Period data : selectedPeriod.selectTimes) {
                    selectedPeriods.put(data.periodId, data);
                }
            }
        }
        requestParams = new HashMap<>();
        requestParams.put("groupId", GroupData.getCurrentGroupId());
        requestParams.put("type", mType);
        requestParams.put("date", mDate);

        dataRequest = new PlaceReserveManager(getAppContext());
        dataRequest.queryPeriods(requestParams, getResponseListener());
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        PlaceReserveData.Period data = (PlaceReserveData.Period) adapter.getItem(position);
        if (selectedPeriods == null) {
            selectedPeriods = new HashMap<>();
        }
        // A tap adds an unchecked period or removes a checked one.
        if (!selectedPeriods.containsKey(data.periodId)) {
            selectedPeriods.put(data.periodId, data);
        } else {
            selectedPeriods.remove(data.periodId);
        }
        // With nothing left checked the header is cleared and the count reset without a request.
        if (selectedPeriods.isEmpty()) {
            sectionTitleView.setText("");
            selectedCount = 0;
        } else {
            showLoadingMessage(R.string.please_wait);
            // selected period ids joined with "_"
            StringBuilder value = new StringBuilder();
            // Ids are joined with "_" in map iteration order, for example ids 3 and 7 give "3_7";
            // the trailing separator is then removed, which is valid because the map is known to
            // be nonempty here.
            for (Integer id : selectedPeriods.keySet()) {
                value.append(id).append("_");
            }
            value.deleteCharAt(value.length() - 1);
            requestParams.put("timeIds", value.toString());
            dataRequest.queryIdleCount(requestParams, getResponseListener());
        }
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.work_time_type);
        setSubTitle(mTime);
        UIAction.setTitleRightImage(view, R.drawable.ic_ok, this);

        // The header row holds the date and idle-count text set by showPeriodText.
        View sectionTitle = addHeaderLayout(R.layout.list_section_item);
        sectionTitle.setBackgroundResource(R.drawable.bg_pref_item_divider_pressed);
        sectionTitleView = sectionTitle.findViewById(R.id.section_title);
        sectionTitleView.setGravity(Gravity.CENTER);
        sectionTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.ts_26));
    }

    private void showPeriodText() {
        // Shows the period text followed by its idle count and records that count for the confirm
        // check; it needs the header view, which onViewCreated creates before either caller runs.
        String date = selectedPeriod.period;
        String use = getString(R.string.idle_place_fmt, selectedPeriod.count);
        selectedCount = selectedPeriod.count;
        sectionTitleView.setText(date + " " + use);
    }
}
