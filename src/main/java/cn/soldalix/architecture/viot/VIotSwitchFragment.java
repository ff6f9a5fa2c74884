/*
 * Shows device groups as a sectioned list of on/off switches and lets the user change
 * air-conditioner settings per device, sending each change to the server. bindData supplies the
 * groups and a map of option lists, builds the mode and off-time pickers and the temperature list,
 * and flattens each group into a header followed by its devices. onActivityCreated creates the
 * requester and pushes any sections already built into the adapter, so submissions depend on it
 * having run. convertItem binds each row and routes its views back to this fragment, whose
 * handlers change the bound device objects in place and submit them. dispatchResponse then
 * recomputes each group's parent switch from its children and redraws the list.
 */
package cn.soldalix.architecture.viot;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.VIotRequester;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.SectionWrapper;
import cn.soldalix.groups.logic.transport.data.VIotRequestBody;
import cn.soldalix.groups.logic.transport.data.VIotsResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.WithSectionFragment;
import cn.soldalix.groups.ui.view.OptionPicker;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备开关选择
 */
@FragmentName("VIotSwitchFragment")
public class VIotSwitchFragment extends WithSectionFragment<SectionWrapper> implements CompoundButton.OnCheckedChangeListener, OptionPicker.OnOptionSelectedListener {

    /**
     * Raw groups from bindData, kept so dispatchResponse can recompute each group's parent switch.
     */
    private List<VIotsResp.VIotGroup> groups;
    /**
     * Flattened adapter data: for each group with devices, one header entry followed by one entry
     * per device in group order.
     */
    private List<SectionWrapper> sections;

    /**
     * Built in bindData only when the matching option list is non-empty, so either may stay null;
     * onClick checks before showing.
     */
    protected OptionPicker offTimePicker, modePicker;

    // 空调设置 温度等 数据列表
    private ArrayList<CategoryResp.Category> temperatures;
    /**
     * Device whose mode or off-time row was clicked last; onOptionSelected writes the picked value
     * into it and submits it.
     */
    protected VIotsResp.VIot selectedVIot;
    /**
     * Option lists keyed by category id: "262" modes, "263" off times, "264" temperatures, as read
     * in bindData and convertItem; bindData replaces the whole map.
     */
    private Map<String, CategoryResp> categories = new HashMap<>();

    /**
     * Created in onActivityCreated; every submit path dereferences it.
     */
    private VIotRequester service;

    /**
     * The arguments bundle is empty; all data arrives later through bindData.
     */
    public static VIotSwitchFragment newInstance() {
        Bundle b = new Bundle();
        VIotSwitchFragment fragment = new VIotSwitchFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_viot_switch;
    }

    @Override
    protected int popBackStackSelf() {
        return R.layout.list_recyleview;
    }

    @Override
    public void convertItem(BaseRVHolderWrapper wrapper, final SectionWrapper item) {
        super.convertItem(wrapper, item);
        final VIotsResp.VIot viot = (VIotsResp.VIot) item.t;
        wrapper.setText(R.id.key, StringUtils.nullToEmpty(viot.getName()));
        CheckBox cb = ((CheckBox) wrapper.getView(R.id.chk_is_work_on));
        // Detaching the listener before setChecked keeps a rebind of a recycled row from firing
        // onCheckedChanged and sending an update for a state that came from the model.
        cb.setOnCheckedChangeListener(null);
        cb.setTag(viot);
        boolean work = "1".equals(viot.getIsopen());
        cb.setChecked(work);
        cb.setOnCheckedChangeListener(this);

        // Cleared on every bind so a recycled row that last showed an air conditioner keeps no
        // stale holder; it is set again below only for non-parent type "2" devices.
        cb.setTag(R.id.tag_id, null);
        // All four settings rows start hidden; other device types and parent rows return before
        // any of them is shown.
        ViewUtil.setVisible(wrapper.getView(R.id.item_ac_mode), false);
        ViewUtil.setVisible(wrapper.getView(R.id.item_wind_ckb), false);
        ViewUtil.setVisible(wrapper.getView(R.id.item_temperature_mode), false);
        ViewUtil.setVisible(wrapper.getView(R.id.item_ac_off), false);
        String catType = viot.getCategoryType();
        // 只有空调才显示后面的设置
        if (!"2".equals(catType)) {
            return;
        }
        if ("1".equals(viot.getIsParent())) {
            return;
        }
        cb.setTag(R.id.tag_id, wrapper);
        // 初始化
        if (null == viot.viotAirCoditioningSet) {
            viot.viotAirCoditioningSet = new VIotsResp.VIot.AirConditionSettings();
            viot.viotAirCoditioningSet.model = "0";
            viot.viotAirCoditioningSet.temperature = "26";
            viot.viotAirCoditioningSet.swingWind = "1";
        }
        if (StringUtils.isEmpty(viot.timingCloseHour)) {
            viot.timingCloseHour = "0";
        }
        // 模式
        ViewUtil.setVisible(wrapper.getView(R.id.item_ac_mode), work);
        wrapper.getView(R.id.item_ac_mode).setTag(viot);
        TextView tv = UIAction.setupItemView(wrapper.itemView, R.id.item_ac_mode, R.string.viot_model, this, false);
        // The mode row shows the name of the "262" option whose value equals the device's mode; if
        // no option matches the text becomes empty, and if the list is missing the text stays as
        // setupItemView left it.
        CategoryResp categoryResp = null != categories ? categories.get("262") : null;
        // 显示当前模式
        if (null != categoryResp && Utility.isNotEmpty((Collection<?>) categoryResp.getCategories())) {
            String modeName = "";
            for (CategoryResp.Category category1 : categoryResp.getCategories()) {
                if (!viot.viotAirCoditioningSet.model.equals(category1.getValue())) {
                    continue;
                }
                modeName = category1.getName();
                break;
            }
            tv.setText(StringUtils.nullToEmpty(modeName));
        }

        // 摆风
        boolean showSettings = work && !"1".equals(viot.viotAirCoditioningSet.model);
        View airWind = wrapper.getView(R.id.item_wind_ckb);
        ViewUtil.setVisible(airWind, showSettings);
        ((TextView) airWind.findViewById(R.id.key)).setText(R.string.viot_air_wind_switch);
        CheckBox windCb = airWind.findViewById(R.id.chk_is_work_on);
        windCb.setTag(viot);
        work = "1".equals(viot.viotAirCoditioningSet.swingWind);
        // Same detach-then-attach order as the main switch; the listener reads the device from the
        // tag, so a recycled row updates whichever device it currently shows.
        windCb.setOnCheckedChangeListener(null);
        windCb.setChecked(work);
        windCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VIotsResp.VIot viot = (VIotsResp.VIot) buttonView.getTag();
                viot.viotAirCoditioningSet.swingWind = UIAction.getCheckedValue((Checkable) buttonView);
                submitVIot(viot);
            }
        });

        // 温度设置
        View temperMode = wrapper.getView(R.id.item_temperature_mode);
        ViewUtil.setVisible(temperMode, showSettings);
        TextView temperVal = temperMode.findViewById(R.id.temperature_value);
        // Shows the model value; the add and reduce buttons change the model and submit, and the
        // new number appears when the row is bound again.
        temperVal.setText(viot.viotAirCoditioningSet.temperature);
        TextView reduce = temperMode.findViewById(R.id.reduce);
        reduce.setOnClickListener(this);
        // Both buttons share onClick, which finds the device under tag_obj; the value TextView is
        // stored under tab_layout.
        reduce.setTag(R.id.tag_obj, viot);
        reduce.setTag(R.id.tab_layout, temperVal);

        TextView add = temperMode.findViewById(R.id.add);
        add.setOnClickListener(this);
        add.setTag(R.id.tag_obj, viot);
        add.setTag(R.id.tab_layout, temperVal);



        // 关闭
        String closeTime = viot.closeTime;
        ViewUtil.setVisible(wrapper.getView(R.id.item_ac_off), showSettings);
        wrapper.getView(R.id.item_ac_off).setTag(viot);
        tv = UIAction.setupItemView(wrapper.itemView, R.id.item_ac_off, R.string.viot_air_off, this, false);
        // With no close time or a timing of "0", the label is the matching "263" option name;
        // otherwise, including when that list is missing or empty, the stored closeTime string is
        // parsed and reformatted for display.
        CategoryResp offTime = null != categories ? categories.get("263") : null;
        if ((StringUtils.isEmpty(closeTime) || "0".equals(viot.timingCloseHour))
                && null != offTime && Utility.isNotEmpty((Collection<?>) offTime.getCategories())) {
            for (CategoryResp.Category category : offTime.getCategories()) {
                if (!viot.timingCloseHour.equals(category.getValue())) {
                    continue;
                }
                tv.setText(StringUtils.nullToEmpty(category.getName()));
                break;
            }
        } else {
            closeTime = DateUtils.formatDisplayDate((Context) null, DateUtils.parseDate((Context) null, closeTime));
            tv.setText(StringUtils.nullToEmpty(closeTime));
        }


    }

    @Override
    public void convertHeader(BaseRVHolderWrapper wrapper, SectionWrapper item) {
        super.convertHeader(wrapper, item);
        // Headers carry the group name set in bindData.
        wrapper.setText(R.id.section_title, item.header);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created before any switch, button or picker can submit through it.
        service = new VIotRequester(getAppContext());

        ensureHandler();

        // bindData may have run before the view existed; its sections are pushed here, with the
        // empty view shown when there are none.
        if (null != adapter) {
            if (Utility.isEmpty((Collection<?>) sections)) {
                showEmptyView();
            }
            adapter.setNewData(sections);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Toggling a parent copies the new state to every non-parent device in its viots list and
        // sends them together; any other device is sent alone.
        final VIotsResp.VIot viot = (VIotsResp.VIot) buttonView.getTag();
        List<VIotsResp.VIot> viots = new ArrayList<>();

        String is_work_on = UIAction.getCheckedValue((Checkable) buttonView);
        viot.setIsopen(is_work_on);

        // bindData gives each parent the whole group list, the parent included, which is why
        // parents are skipped in the loop.
        if ("1".equals(viot.getIsParent())) {
            List<VIotsResp.VIot> children = viot.viots;
            if (Utility.isNotEmpty((Collection<?>) children)) {
                for (VIotsResp.VIot vIot : children) {
                    if ("1".equals(vIot.getIsParent())) {
                        continue;
                    }
                    vIot.setIsopen(is_work_on);
                    viots.add(vIot);
                }
            }
        } else {
            viots.add(viot);
        }
        // A parent with no non-parent siblings sends nothing, although its own isopen has already
        // been changed.
        if (viots.isEmpty()) {
            return;
        }
        VIotRequestBody body = new VIotRequestBody();
        body.vIots = viots;
        // The body carries one place id, taken from the first device in the list.
        body.placeId = viots.get(0).getPlaceId();
        showLoadingMessage(R.string.submitting_data);
        service.updateVIots(body, new WeakRefResponseListener(this));

        //是否展示部分字段
        BaseRVHolderWrapper tabWrapper = (BaseRVHolderWrapper) buttonView.getTag(R.id.tag_id);
        if (null != tabWrapper) {
            tabWrapper.setGone(R.id.item_wind_ckb, isChecked);
            tabWrapper.setGone(R.id.item_ac_mode, isChecked);
            tabWrapper.setGone(R.id.item_temperature_mode, isChecked);
            tabWrapper.setGone(R.id.item_ac_off, isChecked);
        }


    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.item_ac_mode) {
            // The tag was set in convertItem; remembering the device tells onOptionSelected what
            // to update when the picker returns.
            selectedVIot = (VIotsResp.VIot) v.getTag();
            if (null != modePicker && !modePicker.isShowing())
                modePicker.show();
        } else if (vId == R.id.item_ac_off) {
            selectedVIot = (VIotsResp.VIot) v.getTag();
            if (null != offTimePicker && !offTimePicker.isShowing())
                offTimePicker.show();
        } else if (vId == R.id.reduce) {
            // Finds the current temperature's index in the "264" list by value and steps one
            // lower; with values 25, 26, 27 and current 26 the index is 1 and 25 is sent, while at
            // index 0 or at a value not in the list nothing changes or is sent.
            VIotsResp.VIot vIot = (VIotsResp.VIot) v.getTag(R.id.tag_obj);
            int currentTemper = -1; //当前温度的下标
            if (null != vIot.viotAirCoditioningSet && Utility.isNotEmpty((Collection<?>)  temperatures)) {
                for (int i = 0; i < temperatures.size(); i++){
                    CategoryResp.Category category = temperatures.get(i);
                    if (category.getValue().equals(vIot.viotAirCoditioningSet.temperature)) { //获取当前下标
                        currentTemper = i;
                        break;
                    }
                }

                if (currentTemper != -1 && currentTemper != 0) {
                    CategoryResp.Category category = temperatures.get(currentTemper-1);
                    vIot.viotAirCoditioningSet.temperature = category.getValue();
                    submitVIot(vIot);
                }
            }

        } else if (vId == R.id.add) {
            // Mirror of reduce, stepping one higher; with values 25, 26, 27, a current 27 is
            // already the last entry and sends nothing.
            VIotsResp.VIot vIot = (VIotsResp.VIot) v.getTag(R.id.tag_obj);
            int currentTemper = -1; //当前温度的下标
            if (null != vIot.viotAirCoditioningSet && Utility.isNotEmpty((Collection<?>) temperatures)) {
                for (int i = 0; i < temperatures.size(); i++){
                    CategoryResp.Category category = temperatures.get(i);
                    if (category.getValue().equals(vIot.viotAirCoditioningSet.temperature)) { //获取当前下标
                        currentTemper = i;
                        break;
                    }
                }

                if (currentTemper != -1 && currentTemper < temperatures.size() - 1) {
                    CategoryResp.Category category = temperatures.get(currentTemper+1);
                    vIot.viotAirCoditioningSet.temperature = category.getValue();
                    submitVIot(vIot);
                }
            }
        }

        // Every click, including the ones handled above, is still passed to the base class.
        super.onClick(v);
    }

    /**
     * Sends a single device, with the same loading message and listener construction as
     * onCheckedChanged.
     */
    private void submitVIot(VIotsResp.VIot viot) {
        List<VIotsResp.VIot> viots = new ArrayList<>();
        viots.add(viot);
        VIotRequestBody body = new VIotRequestBody();
        body.vIots = viots;
        body.placeId = viots.get(0).getPlaceId();
        showLoadingMessage(R.string.submitting_data);
        service.updateVIots(body, new WeakRefResponseListener(this));
    }

    @Override
    protected void dispatchResponse(Response r) {
        // Responses that arrive after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }
        int id = r.getRequestInfo().getRequestId();
        BaseResp res = (BaseResp) r.getData();
        // For request id 17670 the dialog is closed and each group's parent is set to "1" if any
        // non-parent device is open, else "0"; open, closed, closed gives "1", no children gives
        // "0", and with several parents only the last one found is updated.
        if (id == 17670) {
            dismissLoadingDialog();
            adapter.getData();
            if (Utility.isNotEmpty((Collection<?>) groups)) {
                for (VIotsResp.VIotGroup group : groups) {
                    if (null == group || Utility.isEmpty((Collection<?>) group.getViots()))
                        continue;

                    VIotsResp.VIot viot = null;
                    List<VIotsResp.VIot> viots = group.getViots();
                    List<Boolean> works = new ArrayList<>();
                    for (VIotsResp.VIot vIot : viots){
                        if ("1".equals(vIot.getIsParent())) {
                            viot = vIot;
                        } else {
                            works.add(("1".equals(vIot.getIsopen())));
                        }
                    }

                    if (null != viot) {
                        String work = works.contains(true) ? "1" : "0";
                        viot.setIsopen(work);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            // Any other request id goes to the base handling.
            super.dispatchResponse(r);
        }
    }

    @Override
    protected boolean isResponseCheckEnabled() {
        return true;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
    }

    /**
     * Replaces the groups and option map and rebuilds pickers, temperatures and sections; the
     * pickers are created with getActivity(), so this depends on the fragment's current host.
     */
    public void bindData(List<VIotsResp.VIotGroup> groups, Map<String, CategoryResp> categories) {
        this.groups = groups;
        this.categories = categories;

        if (null != this.categories) {

            // 空调模式列表
            CategoryResp acModes = this.categories.get("262");
            if (null != acModes && Utility.isNotEmpty((Collection<?>)  acModes.getCategories())) {
                // The option index is the list position and the Category itself is the payload, so
                // onOptionSelected reads its value directly.
                modePicker = new OptionPicker(getActivity());
                modePicker.setOnOptionSelectedListener(this);
                List<CategoryResp.Category> modes = acModes.getCategories();
                for (int i = 0; i < modes.size(); i++) {
                    CategoryResp.Category mode = modes.get(i);
                    modePicker.addOption(i, mode.getName(), mode);
                }
            }


            // 关闭时间列表
            CategoryResp offTime = this.categories.get("263");
            if (null != offTime && Utility.isNotEmpty((Collection<?>)  offTime.getCategories())) {
                offTimePicker = new OptionPicker(getActivity());
                offTimePicker.setOnOptionSelectedListener(this);
                List<CategoryResp.Category> offTimes = offTime.getCategories();
                for (int i = 0; i < offTimes.size(); i++) {
                    CategoryResp.Category category1 = offTimes.get(i);
                    offTimePicker.addOption(i, category1.getName(), category1);
                }
            }

            // 温度列表
            CategoryResp categoryResp = this.categories.get("264");
            if (null != categoryResp && Utility.isNotEmpty((Collection<?>)  categoryResp.getCategories())) {
               // temperatures keeps its previous list when this one is missing or empty.
               temperatures = categoryResp.getCategories();
            }
        }

        // Rebuilt from scratch on every call; null groups and groups without devices get no
        // header.
        sections = new ArrayList<>();
        if (Utility.isNotEmpty((Collection<?>) groups)) {
            for (VIotsResp.VIotGroup group : groups) {
                if (null == group || Utility.isEmpty((Collection<?>) group.getViots()))
                    continue;
                SectionWrapper sectionWrapper = new SectionWrapper(group);
                sectionWrapper.isHeader = true;
                sectionWrapper.header = group.getName();
                sections.add(sectionWrapper);

                List<VIotsResp.VIot> viots = group.getViots();

                for (VIotsResp.VIot vIot : viots) {
                    // Each parent gets the group's whole device list and the group's category
                    // type; onCheckedChanged uses the list to reach its siblings.
                    if ("1".equals(vIot.getIsParent())) {
                        vIot.viots = viots;
                        vIot.setCategoryType(group.getCategoryType());
                    }
                    sections.add(new SectionWrapper(vIot));
                }
            }
        }

        // If the adapter does not exist yet, onActivityCreated pushes these sections later.
        if (null != adapter)
            adapter.setNewData(sections);
    }

    @Override
    public void onOptionSelected(OptionPicker picker, OptionPicker.OptionItem item) {

        // Nothing happens until a mode or off-time row has been clicked.
        if (null == selectedVIot) return;
        if (picker.equals(modePicker)) {
            CategoryResp.Category category = (CategoryResp.Category) item.getData();
            selectedVIot.viotAirCoditioningSet.model = category.getValue();
        } else if (picker.equals(offTimePicker)) {
            CategoryResp.Category category = (CategoryResp.Category) item.getData();
            // Only "2" and "5" set closeTime, to now plus that many hours, so picking "2" at 14:10
            // stores 16:10; any other value keeps the previous closeTime, and convertItem shows
            // the option name when timingCloseHour is "0".
            selectedVIot.timingCloseHour = category.getValue();
            Calendar calendar = Calendar.getInstance();
            if ("2".equals(category.getValue())) {
                calendar.add(Calendar.HOUR_OF_DAY, 2);
                selectedVIot.closeTime = DateUtils.formatDate((Context) null, calendar.getTime());
            } else if ("5".equals(category.getValue())) {
                calendar.add(Calendar.HOUR_OF_DAY, 5);
                selectedVIot.closeTime = DateUtils.formatDate((Context) null, calendar.getTime());
            }
        } else {
            // A picker other than these two submits nothing.
            return;
        }

        submitVIot(selectedVIot);

    }

}
