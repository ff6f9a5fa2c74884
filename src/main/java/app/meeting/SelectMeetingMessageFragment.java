/*
 * Shows a screen for editing the list of meeting registration fields and the scan-code sign-in
 * settings, then returns the result to the caller. onCreate reads the caller's arguments,
 * onActivityCreated builds the header rows, and onInitData fills the field list. The field list
 * comes from the "json" argument if present, otherwise from saved user preferences, then the local
 * cache, and finally a network request. The scan-code checkbox shows or hides every other section
 * and the list rows. The confirm image checks the effective range, drops fields with blank names,
 * and packs the list and settings into the result intent.
 */
package app.meeting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.model.Location;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.BaseSearchLocation;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.ui.view.OptionPicker;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * 选择会议登记消息
 */
@FragmentName("SelectMeetingMessageFragment")
public class SelectMeetingMessageFragment extends SimpleListFragment<CategoryResp.Category> implements CompoundButton.OnCheckedChangeListener {

    /**
     * Returns size multiples of start by repeated addition; for example (0.5, 6) gives 0.5, 1.0,
     * 1.5, 2.0, 2.5, 3.0, and a size of 0 gives an empty list.
     */
    private List<Double> buildRangeValues(double start, int size) {
        List<Double> list = new ArrayList<Double>();
        double startV = start;
        for (int i = 0; i < size; i++) {
            list.add(startV);
            startV+=start;
        }
        return list;
    }

    private View supportOutsidePersonItem;
    private CheckBox supportOutsidePersonCheck;

    /**
     * 登记信息列表
     */
    public List<CategoryResp.Category> categories = new ArrayList<CategoryResp.Category>();

    private View locationItem;
    private CheckBox scanCodeCheck;
    private View scanCodeItem;
    private View sectionView;
    private View effectiveRangeItem;
    private View checkInEarlyItem;
    private TextView checkInEarlyText;
    private EditText effectiveRangeEdit;
    /**
     * Stays null until an option is picked in the range picker, so the "check_in_early" result
     * extra is null if the user never picks, even though the row shows 0.5.
     */
    private Double checkInEarly;

    private Location location;
    private View footerView;

    /**
     * Set to true when the caller passed a non-empty "json" argument; the list then comes only
     * from that argument and is not saved to user preferences on confirm.
     */
    boolean jsonProvided = false;

    /**
     * 是否进行扫码签到
     */
    private boolean scanCodeSign;

    /**
     * The checkbox is checked only when this holds "1"; null or any other value leaves it
     * unchecked, and the result sends back "1" or "0".
     */
    private String supportOutsidePersonSign;

    /**
     * @return 创建一个意图
     */
    public static Intent newIntent(Context context) {
        return BaseFragment.newIntent(context, SelectMeetingMessageFragment.class);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Footer row for adding a new field; its clicks go to onClick, which adds a blank Category
        // when the clicked view's id is R.id.item.
        footerView = View.inflate(getActivity(), R.layout.pref_item, null);
        TextView keyView = (TextView) footerView.findViewById(R.id.key);
        keyView.setText(R.string.add_category_course_title);
        footerView.setOnClickListener(this);
        getAdapter().addFooterView(footerView);
        // The check image in the title bar leads to onRightImageClick, which builds the result.
        UIAction.setTitleRightImage(view, R.drawable.ic_ok, this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        String json = bundle.getString("json");
        scanCodeSign = bundle.getBoolean("DATA_SCAN_SIGN", false);
        location = bundle.getParcelable("DATA_METTING_LOCATION");
        supportOutsidePersonSign = bundle.getString("DATA_SUPPORT_OUTSIDE_PERSON_SIGN");
        if (StringUtils.isNotEmpty(json)) {
            jsonProvided = true;
            // The parsed list replaces the default empty list, so onInitData later shows it
            // without reading preferences or the cache.
            categories = Utility.parseList(json, CategoryResp.Category.class);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(R.string.select_meeting_message_title);

        // Headers are added in display order: scan-code, location, check in early, effective
        // range, outside person, then the section title, with the list rows below.
        scanCodeItem = addHeader(R.layout.pref_item_check);
        scanCodeCheck = (CheckBox) scanCodeItem.findViewById(R.id.chk_is_work_on);
        // The listener is attached before setChecked below, so restoring a true flag also runs
        // onCheckedChanged.
        scanCodeCheck.setOnCheckedChangeListener(this);
        locationItem = addHeader(R.layout.pref_item_a);
        checkInEarlyItem = addHeader(R.layout.pref_item_a);
        effectiveRangeItem = addHeader(R.layout.pref_meeting_effective_range);
        supportOutsidePersonItem = addHeader(R.layout.pref_item_check);
        supportOutsidePersonCheck = (CheckBox) supportOutsidePersonItem.findViewById(R.id.chk_is_work_on);
        effectiveRangeEdit = (EditText) effectiveRangeItem.findViewById(R.id.value);
        locationItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = BaseSearchLocation.createIntent(getActivity());
                intent.putExtra("extra_support_search", true);
                // Request code 100 is matched in onActivityResult to read the picked place.
                startActivityForResult(intent, 100);
            }
        });
        // Check-in-early options run from 0.5 to 3.0 in steps of 0.5.
        final List<Double> values = buildRangeValues(0.5, 6);
        checkInEarlyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRangePicker(values);
            }
        });
        sectionView = addHeader(R.layout.list_section_item);
        UIAction.setKeyText(scanCodeItem, R.string.meeting_scan_code_sign);
        UIAction.setKeyText(locationItem, R.string.meeting_location);
        UIAction.setKeyText(checkInEarlyItem, R.string.check_in_early_hint);
        checkInEarlyText = UIAction.bindValueText(checkInEarlyItem, (CharSequence) String.valueOf(0.5));
        UIAction.setKeyText(effectiveRangeItem, R.string.meeting_effective_range);
        UIAction.setValueHint(effectiveRangeItem, R.string.infinite);
        UIAction.setValueHint(locationItem, R.string.hint_optional);
        UIAction.setKeyText(supportOutsidePersonItem, R.string.support_outside_person_sign);
        UIAction.setSectionTitle(sectionView, R.string.meeting_register_message);
        scanCodeCheck.setChecked(scanCodeSign);
        refreshLocationText();

        // An empty value leaves the field blank so the "infinite" hint shows.
        effectiveRangeEdit.setText(StringUtils.emptyIfNull(getArguments().getString("DATA_EFFECTIVE_RANGE")));

        // Called directly because setChecked(false) on an unchecked box fires no listener, so the
        // sections would otherwise stay visible when scan sign-in is off.
        setSectionsVisible(scanCodeSign);
        supportOutsidePersonCheck.setChecked("1".equals(supportOutsidePersonSign));
    }

    private void refreshLocationText() {
        if (location != null) {
            // Shows the name followed by the address, or the name alone when the address is null;
            // with no location the optional hint stays.
            UIAction.setValueText(locationItem, location.getName() + StringUtils.emptyIfNull(location.getAddress()));
        }
    }

    private OptionPicker rangePicker;

    /**
     * The picker is built on the first tap and reused, so later calls ignore range and reopen the
     * same options.
     */
    private void showRangePicker(final List<Double> range) {
        if (rangePicker == null) {
            rangePicker = OptionPicker.create(getActivity());
            for(Double v : range) {
                rangePicker.addOption(0, String.valueOf(v), v);
            }
            rangePicker.setOnOptionSelectedListener(new OptionPicker.OnOptionSelectedListener() {
                @Override
                public void onOptionSelected(OptionPicker picker, OptionPicker.OptionItem item) {
                    // Keeps the numeric value for the result while the row shows the option's
                    // text.
                    checkInEarly = (Double)item.getValue();
                    checkInEarlyText.setText(item.getText());
                }
            });
        }
        rangePicker.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are dropped, because its views may be
        // gone.
        if (!isAdded()) {
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                default:
                    // Request codes other than 100 go to the superclass and return early.
                    super.onActivityResult(requestCode, resultCode, data);
                    return;

                case 100:
                    if (data != null) {
                        String address = data.getStringExtra("address");
                        // Missing coordinates default to 0.
                        double latitude = data.getDoubleExtra("latitude", 0);
                        double longitude = data.getDoubleExtra("longitude", 0);
                        String name = data.getStringExtra("name");

                        // Replaces any earlier location with a new object built from the result
                        // extras.
                        location = new Location();
                        location.setLatitude(latitude);
                        location.setLongitude(longitude);
                        location.setAddress(address);
                        location.setName(name);
                        refreshLocationText();
                    }
                    break;
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void loadCategories(CategoryResp categories) {
        // Only a response with code 1 and a non-empty list changes the rows; a null, failed or
        // empty response leaves the current list as it is.
        if(categories != null && categories.getCode() == 1) {
            ArrayList<CategoryResp.Category> categoryList = categories.getCategories();
            if(Utility.isNotEmpty((Collection<?>) categoryList)) {
                // Refills the same list instance, because onInitData, setSectionsVisible and the
                // adapter all use this field.
                this.categories.clear();
                this.categories.addAll(categoryList);
                getAdapter().setNewData(this.categories);
            }
        }
    }

    @Override
    public void convertItem(BaseRVHolderWrapper holder, CategoryResp.Category item) {
        super.convertItem(holder, item);
        holder.setText(R.id.edit, StringUtils.emptyIfNull(item.getName()));
        String flag=item.getExtension();
        boolean enable = true;
        // An extension of "1" marks a fixed field: its name can't be edited and its delete arrow
        // is hidden.
        if(StringUtils.isNotEmpty(flag)){
            if("1".equals(flag)){
                enable=false;
            }
        }
        EditText editText=(EditText)holder.getView(R.id.edit);
        // Rows are recycled, so each EditText keeps one watcher in its tag and only points it at
        // the current item; adding a new watcher on each bind would send one edit to several
        // categories.
        CategoryNameWatcher tw=(CategoryNameWatcher )editText.getTag();
        if(tw==null){
            tw=new CategoryNameWatcher();
            editText.setTag(tw);
            editText.addTextChangedListener(tw);
        }
        tw.setCategory(item);
        editText.setEnabled(enable);
        holder.setVisible(R.id.arrow, enable);
        // Arrow clicks reach onItemChildClick, which removes the row.
        holder.addOnClickListener(R.id.arrow);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_meeting_message;
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        // Without caller JSON, saved preferences are tried first, then the cache, then the
        // network.
        if(!jsonProvided) {
            String json = UserPreferences.getMeetingMessageDatas(getActivity(), getCurrentUserId());
            if(StringUtils.isNotEmpty(json)) {
                List<CategoryResp.Category> list = Utility.parseList(json, CategoryResp.Category.class);
                if(Utility.isNotEmpty((Collection<?>) list)) {
                    categories.addAll(list);
                    getAdapter().setNewData(categories);
                }
            }

            if(Utility.isEmpty((Collection<?>) categories)) {
                // The same type code "193" is used here and in the request below, so the cache key
                // matches what that request stores.
                String key = DataRequest.buildCacheKey(getCurrentUserId(), null, null, "193", null, null, null, null);
                CategoryResp categoryResp = Utility.readCache(getActivity(), getCurrentUserId(), key, CategoryResp.class);
                // The request is sent only when there is no successful cached copy; loadCategories
                // still receives the cached response and ignores it if it is null or failed.
                if(categoryResp == null || categoryResp.getCode() != 1) {
                    ensureHandler();
                    DataRequest dataRequest = new DataRequest(getActivity());
                    // The reply comes back through dispatchResponse as request id 1280.
                    dataRequest.requestCategories(getCurrentUserId(), 0L, "193", true, new WeakRefResponseListener(this));
                }
                loadCategories(categoryResp);
            }
        } else {
            if(Utility.isNotEmpty((Collection<?>) categories)) {
                getAdapter().setNewData(categories);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rangePicker != null) {
            // Closes the picker dialog if one was created, so it doesn't outlive the fragment.
            rangePicker.dismiss();
        }
    }

    @Override
    protected void onRightImageClick(View v, int key) {
        super.onRightImageClick(v, key);
        List<CategoryResp.Category> categoryList = adapter.getData();
        // When the adapter holds no rows, as after setSectionsVisible(false), the tap returns no
        // result.
        if(!Utility.isEmpty((Collection<?>) categoryList)) {
            String range = effectiveRangeEdit.getText().toString();
            // An empty range means unlimited; a typed value must be at least 1, otherwise a toast
            // is shown and nothing is returned.
            if (StringUtils.isNotEmpty(range)){
                if (Integer.valueOf(range) < 1) {
                    showShortToastResAlt(R.string.meeting_please_input_effective_range);
                    return;
                }
            }
            Intent intent = new Intent();
            // Blank fields are removed in place from the adapter's own list before it is turned
            // into JSON.
            removeBlankCategories(categoryList);
            String json = JsonUtils.getGson().toJson(categoryList);
            if(!jsonProvided) {
                // Saved as the user's default list only when the caller did not provide one.
                UserPreferences.setMeetingMessageDatas(getActivity(), getCurrentUserId(), json);
            }
            intent.putExtra("json", json);
            intent.putExtra("DATA_SCAN_SIGN", scanCodeCheck.isChecked());
            intent.putExtra("check_in_early", checkInEarly);
            intent.putExtra("DATA_EFFECTIVE_RANGE", range);
            intent.putExtra("DATA_METTING_LOCATION", (Parcelable) location);
            intent.putExtra("DATA_SUPPORT_OUTSIDE_PERSON_SIGN", supportOutsidePersonCheck.isChecked() ? "1" : "0");

            returnResult(intent);
        }
    }

    /**
     * Removes entries whose name is null or empty, using the iterator so the list can be changed
     * while it is walked; the loading dialog covers the pass.
     */
    public void removeBlankCategories(List<CategoryResp.Category> categories){
        showLoadingById(R.string.loading_data, true);
        if(Utility.isNotEmpty((Collection<?>) categories)){
            Iterator<CategoryResp.Category> it=categories.iterator();
            while (it.hasNext()) {
                CategoryResp.Category c=it.next();
                if(StringUtils.isEmpty(c.getName())){
                    it.remove();
                }
            }
        }

        dismissLoadingDialog();
    }

    @Override
    protected void dispatchResponse(Response r) {
        switch (r.getRequestInfo().getRequestId()) {
            case 1280:
                // Id 1280 is the category request sent from onInitData.
                loadCategories((CategoryResp)r.getData());
                break;
        }
    }
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()){
            case R.id.arrow:
                adapter.remove(position);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item) {
            CategoryResp.Category c = new CategoryResp.Category();
            // The current time in milliseconds serves as the new field's id; its name stays empty
            // until typed, so it is dropped at confirm if left blank.
            c.setId(System.currentTimeMillis());
            adapter.addData(c);
        } else {
            super.onClick(v);
        }
    }

    /**
     * Copies EditText edits into the Category bound to that row, so the adapter's data always
     * holds the typed names.
     */
    public class CategoryNameWatcher implements TextWatcher {
        public CategoryResp.Category category;
        public void setCategory(CategoryResp.Category category) {
            this.category = category;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // A watcher not yet bound to a category ignores edits.
            if (category != null) {
                category.setName(s.toString());
            }
        }
    }
    /**
     * Shows or hides every section under the scan-code row, including the add footer; hiding also
     * clears the list rows by passing null, and showing puts categories back.
     */
    public void setSectionsVisible(boolean visible) {
        int visible_ = visible ? View.VISIBLE : View.GONE;
        locationItem.setVisibility(visible_);
        effectiveRangeItem.setVisibility(visible_);
        footerView.setVisibility(visible_);
        sectionView.setVisibility(visible_);
        checkInEarlyItem.setVisibility(visible_);
        supportOutsidePersonItem.setVisibility(visible_);
        getAdapter().setNewData(visible ? categories : null);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        scanCodeSign = isChecked;
        // Each toggle also reloads the list rows from categories.
        setSectionsVisible(scanCodeSign);
    }
}
