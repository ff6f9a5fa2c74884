/*
 * Two-wheel picker for choosing one day, week or month inside a date range: the first wheel picks
 * the kind of period from typeValues, and the second lists the periods of that kind. initialize
 * builds the views and then the data, and only after that may setTypes, setTimeInfo and
 * getTimeInfo be used. InfoAdapter makes period labels lazily and caches each label's TimeInfo in
 * the day, week or month map, which selectedKey and selectedInfo then look up. The range comes
 * from startDate and endDate or, when startDate is empty, from today and the two select flags, so
 * those flags must be set before initialize.
 */
package cn.soldalix.groups.ui.view.picker;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.TimeInfo;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.OnWheelChangedListener;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelAdapter;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelNumTextView;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 天, 周, 月选择
 */
public class DayWeekMonthPicker extends DatePickerBase implements OnWheelChangedListener {
    /** 类型 0 - 天 1 - 周 2 - 月 */
    protected int type;
    /** 开始时间 */
    protected String startDate;
    /** 结束时间 */
    protected String endDate;
    /** 日期数组 */
    private String[] dayInfos;
    /** 月数组 */
    private String[] monthInfos;
    /** 周数组 */
    private String[] weekInfos;
    /** 类型数组 */
    private int[] typeValues;

    private String[] typeLabels;
    /** 年 */
    private int currentYear;
    /**
     * Left wheel; its item index maps through typeValues to a type.
     */
    protected WheelNumTextView typeWheel;
    /**
     * Right wheel; its item index is the offset from startDate in the current type's unit.
     */
    protected WheelNumTextView valueWheel;
    /** 是否已初始化 */
    private boolean initialized;

    private InfoAdapter adapter;
    private TypeAdapter typeAdapter;

    /**
     * Cached result for getTimeInfo; it is null when the selected label has not been generated yet
     * or is missing from its map, and getTimeInfo then resolves it again.
     */
    private TimeInfo selectedInfo;
    private String selectedKey;
    /**
     * Together with selectAfterTime this chooses the default range and the starting item: both set
     * centres on today, early only ends at today, and neither starts at today.
     */
    private boolean selectEarlyTime;
    private boolean selectAfterTime;
    /**
     * Last array passed to setTypes, compared by reference.
     */
    private int[] types;
    /**
     * Label-to-TimeInfo caches filled by InfoAdapter.getItem; they hold only items generated so
     * far, and a repeated label replaces the earlier entry.
     */
    private HashMap<String, TimeInfo> dayInfoMap;
    private HashMap<String, TimeInfo> weekInfoMap;

    private HashMap<String, TimeInfo> monthInfoMap;


    public DayWeekMonthPicker(Context context) {
        super(context);
    }

    public DayWeekMonthPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DayWeekMonthPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DayWeekMonthPicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Swaps the value wheel to a fresh adapter over the cached array for the type, so labels
     * already generated are reused. The first entry becomes the selected key; it may still be
     * empty if that item was never generated, which leaves selectedInfo null until getTimeInfo
     * resolves it. Any type other than 1 or 2 falls to the day list.
     */
    private void refreshAdapter(int type) {
        switch (type) {
            case 1:
                adapter = new InfoAdapter(type, getContext());
                adapter.setItems(weekInfos, type);
                this.selectedKey = weekInfos[0];
                if (StringUtils.isEmpty(selectedKey) || !weekInfoMap.containsKey(selectedKey)) {
                    selectedInfo = null;
                } else {
                    selectedInfo = weekInfoMap.get(selectedKey);
                }
                break;
            case 2:
                adapter = new InfoAdapter(type, getContext());
                adapter.setItems(monthInfos, type);
                this.selectedKey = monthInfos[0];
                if (StringUtils.isEmpty(selectedKey) || !monthInfoMap.containsKey(selectedKey)) {
                    selectedInfo = null;
                } else {
                    selectedInfo = monthInfoMap.get(selectedKey);
                }
                break;
            default:
                adapter = new InfoAdapter(type, getContext());
                adapter.setItems(dayInfos, type);
                this.selectedKey = dayInfos[0];
                if (StringUtils.isEmpty(selectedKey) || !dayInfoMap.containsKey(selectedKey)) {
                    selectedInfo = null;
                } else {
                    selectedInfo = dayInfoMap.get(selectedKey);
                }
                break;
        }
        // The position is set after the adapter so that it indexes the new list.
        valueWheel.setAdapter(adapter);
        valueWheel.setCurrentItem(positionForType(type));
    }

    /**
     * Picks the starting item. With both flags it is the count of days, weeks or months from
     * startDate to today, so with the default range of six months back the month wheel lands on
     * item 6. With only early time it is the last item, because the range ends today. Otherwise it
     * is item 0, because today is the start.
     */
    private int positionForType(int type) {
        int position;
        if(selectEarlyTime && selectAfterTime) {
            Context context = getContext();
            Calendar calendar = Calendar.getInstance();
            Date endDate=calendar.getTime();
            String e_str=DateUtils.formatDate(context, endDate);
            switch (type) {
                case 1:
                    position = DateUtils.weeksBetween(startDate, e_str);
                    break;
                case 2:
                    position = DateUtils.monthsBetween(startDate,e_str);
                    break;
                default:
                    position = DateUtils.daysBetween(context, startDate, e_str);
            }
        }else if(selectEarlyTime && !selectAfterTime){
            position=adapter.getItemsCount()-1;
        }else{
            position = 0;
        }
        return position;
    }

    /**
     * 创建日期列表
     *
     * @return 日期列表
     */
    private String[] getDayInfos() {
        // Created once with days + 1 empty slots; InfoAdapter fills a slot and the map the first
        // time that item is requested.
        if(dayInfos == null) {
            int days = DateUtils.daysBetween(getContext(), startDate, endDate);
            dayInfos = new String[days + 1];
            dayInfoMap=new HashMap<>();
        }
        return dayInfos;
    }

    /**
     * 创建月份列表
     *
     * @return 月份列表
     */
    private String[] getMonthInfos() {
        if(monthInfos == null) {
            // Twelve months when both flags are set, otherwise six, matching the spans initData
            // sets when startDate is empty; a range set beforehand does not change this count.
            monthInfos = new String[(selectEarlyTime && selectAfterTime) ? 12 : 6];
            monthInfoMap=new HashMap<>();
        }
        return monthInfos;
    }

    /**
     * 创建周列表
     *
     * @return 周列表
     */
    private String[] getWeekInfos() {
        if(weekInfos == null) {
            int weeks = DateUtils.weeksBetween(startDate, endDate);
            // Holds weeks slots, without the extra slot the day list gets.
            weekInfos = new String[weeks];
            weekInfoMap=new HashMap<>();
        }
        return weekInfos;
    }

    /**
     * For the type wheel, maps the item index through typeValues and rebuilds the value wheel only
     * when the type really changes. For the value wheel, refreshes selectedKey and selectedInfo
     * from the current type's array and map, and leaves selectedInfo null if that label is not
     * cached.
     */
    @Override
    public void onChanged(WheelNumTextView wheelView, int oldValue, int newValue) {
        if (wheelView == typeWheel) {
            int type = typeValues[wheelView.getCurrentItem()];
            if (type == this.type) {
                return;
            }
            this.type = type;
            refreshAdapter(this.type);
        } else {
            switch (this.type) {
                case 1:
                    selectedKey = weekInfos[wheelView.getCurrentItem()];
                    if (StringUtils.isEmpty(selectedKey) || !weekInfoMap.containsKey(selectedKey)) {
                        selectedInfo = null;
                    } else {
                        selectedInfo = weekInfoMap.get(selectedKey);
                    }
                    break;
                case 2:
                    selectedKey = monthInfos[wheelView.getCurrentItem()];
                    if (StringUtils.isEmpty(selectedKey) || !monthInfoMap.containsKey(selectedKey)) {
                        selectedInfo = null;
                    } else {
                        selectedInfo = monthInfoMap.get(selectedKey);
                    }
                    break;
                default:
                    selectedKey = dayInfos[wheelView.getCurrentItem()];
                    if (StringUtils.isEmpty(selectedKey) || !dayInfoMap.containsKey(selectedKey)) {
                        selectedInfo = null;
                    } else {
                        selectedInfo = dayInfoMap.get(selectedKey);
                    }
                    break;
            }
        }
    }

    /**
     * 初始化
     */
    public void initialize() {
        // Guarded so views and wheels are built only once; initViews must run first because
        // initData fills the wheels it binds.
        if (initialized) {
            return;
        }
        initialized = true;
        initViews();
        initData();
    }

    /**
     * Ignored; this picker works through TimeInfo, and getDate likewise returns null.
     */
    @Override
    public void setDate(Date date) {
    }

    @Override
    public Date getDate() {
        return null;
    }

    /**
     * Returns the cached selection when there is one, otherwise resolves it from the value wheel's
     * current item; the result can still be null when that item's label was never generated. Week
     * results get their display text rebuilt on each call as an interval from their start and end
     * dates.
     */
    public TimeInfo getTimeInfo() {
        int currentItem = valueWheel.getCurrentItem();
        if(selectedInfo == null) {
            switch (this.type) {
                case 1:
                    selectedKey = weekInfos[currentItem];
                    if (!StringUtils.isEmpty(selectedKey) && weekInfoMap.containsKey(selectedKey)) {
                        selectedInfo = weekInfoMap.get(selectedKey);
                        selectedInfo.setDisplayText(DateUtils.formatInterval(getContext(), selectedInfo.getStartDate(), selectedInfo.getEndDate(), true, R.string.week_interval_fmt));
                    }
                    break;
                case 2:
                    selectedKey = monthInfos[currentItem];
                    if (!StringUtils.isEmpty(selectedKey) && monthInfoMap.containsKey(selectedKey)) {
                        selectedInfo = monthInfoMap.get(selectedKey);
                    }
                    break;
                default:
                    selectedKey = dayInfos[currentItem];
                    if (!StringUtils.isEmpty(selectedKey) && dayInfoMap.containsKey(selectedKey)) {
                        selectedInfo = dayInfoMap.get(selectedKey);
                    }
                    break;
            }
        }else {
            if(this.type==1){
                selectedInfo.setDisplayText(DateUtils.formatInterval(getContext(), selectedInfo.getStartDate(), selectedInfo.getEndDate(), true, R.string.week_interval_fmt));
            }
        }
        return selectedInfo;
    }

    /**
     * 初始化数据
     */
    protected void initData() {
        // Starts with all three types; setTypes may narrow this later.
        typeValues = new int[]{0, 1, 2};
        if(StringUtils.isEmpty(startDate)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.get(Calendar.YEAR);
            Context context = getContext();
            // With both flags the range runs from six months before now to six months after. With
            // early only it runs from six months before now to now. Otherwise it runs from now to
            // six months after. A startDate set beforehand skips all of this and keeps endDate as
            // it is.
            if(selectEarlyTime && selectAfterTime) {
                calendar.add(Calendar.MONTH, -6);
                startDate = DateUtils.formatDate(context, calendar.getTime());
                calendar.add(Calendar.MONTH, 12);
                endDate = DateUtils.formatDate(context, calendar.getTime());
            }else if(selectEarlyTime && !selectAfterTime){
                endDate = DateUtils.formatDate(context, calendar.getTime());
                calendar.add(Calendar.MONTH, -6);
                startDate = DateUtils.formatDate(context, calendar.getTime());
            }else{
                startDate = DateUtils.formatDate(context, calendar.getTime());
                calendar.add(Calendar.MONTH, 6);
                endDate = DateUtils.formatDate(context, calendar.getTime());
            }
        }
        if(typeLabels == null) {
            typeLabels = getContext().getResources().getStringArray(R.array.day_week_month);
        }
        // These only allocate the arrays and maps; labels are generated as the wheel asks for
        // them.
        getDayInfos();
        getWeekInfos();
        getMonthInfos();
        typeAdapter = new TypeAdapter(getContext());
        typeAdapter.setTypes(typeValues);
        typeWheel.setAdapter(typeAdapter);
        // The picker always opens on the day type, the first entry of typeValues at this point.
        typeWheel.setCurrentItem(0);
        type = 0;
        adapter = new InfoAdapter(type, getContext());
        adapter.setItems(dayInfos, type);
        valueWheel.setAdapter(adapter);
        valueWheel.setCurrentItem(positionForType(type));
    }

    /**
     * 初始化
     */
    protected void initViews() {
        setOrientation(VERTICAL);

        Calendar calendar;
        calendar = Calendar.getInstance();
        // Year is read once here and passed to the day and month label builders.
        currentYear = calendar.get(Calendar.YEAR);
        // inflate主界面
        View wrapper = LayoutInflater.from(getContext()).inflate(R.layout.wheel_day_week_month, null);
        // The header and the wheel group are detached from the inflated wrapper before being
        // added, because a view can have only one parent.
        View header = wrapper.findViewById(R.id.header);
        ((ViewGroup) (header.getParent())).removeView(header);
        addView(header);

        View wheelGroup = wrapper.findViewById(R.id.widget_wheel_group);
        ((ViewGroup) (wheelGroup.getParent())).removeView(wheelGroup);
        addView(wheelGroup);

        Resources res = getResources();
        typeWheel = bindWheel(this, R.id.widget_wheel_1, this, res);
        valueWheel = bindWheel(this, R.id.widget_wheel_2, this, res);
        // Runs after the header is added, so the title, cancel and ok views can be found.
        initCommonViews();
    }

    /**
     * Does nothing for null. Otherwise moves the type wheel to the index of the info's type in
     * typeValues. It then moves the value wheel to the offset of the info's start date from
     * startDate in that type's unit; for example, weeksBetween returning 3 selects item 3. Finally
     * it keeps the given info as the selection.
     */
    public void setTimeInfo(TimeInfo timeInfo) {
        if (timeInfo != null) {
            int type = timeInfo.getType();
            int pos = 0;
            int[] p = typeValues;
            for (int i = 0, len = p.length; i < len && p[i] != type; i++) {
                pos++;
            }
            typeWheel.setCurrentItem(pos);

            Context context = getContext();
            String d_str=DateUtils.formatDate(context, timeInfo.getStartDate());
            int separatePosition;
            switch (type) {
                case 1:
                    separatePosition = DateUtils.weeksBetween(startDate, d_str);
                    break;
                case 2:
                    separatePosition = DateUtils.monthsBetween(startDate,d_str);
                    break;
                default:
                    separatePosition = DateUtils.daysBetween(context, startDate, d_str);
            }
            valueWheel.setCurrentItem(separatePosition);
            this.selectedInfo = timeInfo;
        }
    }

    /**
     * Call after initialize, since this uses the type wheel and type adapter created there.
     */
    public void setTypes(int[] types) {
        // Reference equality, so passing the same array again is ignored even if its contents
        // changed.
        if(this.types == types) {
            return;
        }
        this.types = types;
        // 如果只留一项，则隐藏类型滚轮
        if (types != null && types.length == 1) {
            typeWheel.setVisibility(View.GONE);
        } else {
            typeWheel.setVisibility(View.VISIBLE);
            // typeValues is rebuilt in the fixed order day, week, month, with duplicates dropped
            // and values other than 1 and 2 counted as day; for example {2, 5, 1} gives {0, 1, 2},
            // and {2, 2} gives {2}.
            if (types != null && types.length > 0) {
                boolean hasDay = false;
                boolean hasWeek = false;
                boolean hasMonth = false;
                for (int t : types) {
                    if (1 == t) {
                        hasWeek = true;
                    } else if (2 == t) {
                        hasMonth = true;
                    } else {
                        hasDay = true;
                    }
                }

                int[] temp = new int[types.length];
                int position = 0;
                if (hasDay) {
                    temp[position] = 0;
                    position++;
                }
                if (hasWeek) {
                    temp[position] = 1;
                    position++;
                }
                if (hasMonth) {
                    temp[position] = 2;
                    position++;
                }
                typeValues = new int[position];
                System.arraycopy(temp, 0, typeValues, 0, typeValues.length);
            } else {
                // Null or empty restores all three types.
                typeValues = new int[]{0, 1, 2};
            }

            typeAdapter.setTypes(typeValues);
            typeWheel.invalidate();

        }

        // The first given value, not the first after sorting, becomes the current type, and the
        // value wheel is rebuilt only if the type changed.
        if (types != null && types.length > 0) {
            int type = types[0];
            if (this.type != type) {
                this.type = type;
                refreshAdapter(this.type);
            }
        }

        // Points the type wheel at the current type's index; nothing moves if that type is not in
        // typeValues.
        int[] p = typeValues;
        for (int i = 0, len = p.length; i < len; i++) {
            if (p[i] == type) {
                typeWheel.setCurrentItem(i);
                break;
            }
        }
    }

    /**
     * Read by initData and the list builders, so this and setSelectEarlyTime must be called before
     * initialize.
     */
    public void setSelectAfterTime(boolean selectAfterTime) {
        this.selectAfterTime = selectAfterTime;
    }

    public void setSelectEarlyTime(boolean selectEarlyTime) {
        this.selectEarlyTime = selectEarlyTime;
    }

    /**
     * Serves the labels of one type's array. On first request it creates each label and its
     * TimeInfo through DateUtils and writes them back into the shared array and map, so later
     * adapters for the same type reuse them.
     */
    private class InfoAdapter implements WheelAdapter {
        private int type;
        private Context context;

        public InfoAdapter(int type, Context context) {
            this.type = type;
            this.context = context;
        }

        /** 对应类型的各个选项列表 */
        private String[] items;

        @Override
        public int getItemsCount() {
            if (items == null) {
                return 0;
            }
            return items.length;
        }

        /**
         * 设置数据
         */
        public void setItems(String[] items, int type) {
            this.type = type;
            this.items = items;
        }

        @Override
        public int getMaximumLength() {
            // Calls getItem for every position, so it generates every label of the list.
            int max = 0;
            for (int i = 0; i < getItemsCount(); i++) {
                max = Math.max(max, getItem(i).length());
            }
            return max;
        }

        @Override
        public String getItem(int position) {
            // With no list set, every position reads as an empty label.
            if (items == null) {
                return "";
            }

            String item = items[position];

            // 首次取到时生成该项并缓存
            if (StringUtils.isEmpty(item)) {
                TimeInfo timeInfo;
                switch (type) {
                    case 1:
                        //周
                        timeInfo = DateUtils.getWeekInfo(context, startDate, position, false);
                        timeInfo.setType(type);
                        item = timeInfo.getLabel();
                        items[position] = item;
                        weekInfoMap.put(item, timeInfo);
                        break;
                    case 2:
                        timeInfo = DateUtils.getMonthInfo(context, startDate, position, currentYear);
                        timeInfo.setType(type);
                        item = timeInfo.getLabel();
                        items[position] = item;
                        monthInfoMap.put(item, timeInfo);
                        break;
                    default:
                        timeInfo = DateUtils.getDayInfo(context, startDate, position, currentYear);
                        timeInfo.setType(type);
                        item = timeInfo.getLabel();
                        items[position] = item;
                        dayInfoMap.put(item, timeInfo);
                        break;
                }
            }

            return item;
        }
    }

    /**
     * setTypes must be called before use. Type 1 shows week, 2 shows month, and any other value
     * shows day.
     */
    private static class TypeAdapter implements WheelAdapter {

        private Context context;

        protected TypeAdapter(Context context) {
            this.context = context;
        }

        /** 对应类型的各个选项列表 */
        private int[] types;

        @Override
        public int getItemsCount() {
            return types.length;
        }

        /**
         * 设置数据
         */
        public void setTypes(int[] types) {
            this.types = types;
        }

        @Override
        public int getMaximumLength() {
            // Length of the widest localized type name among the current types.
            int max = 0;
            for (int i = 0; i < types.length; i++) {
                max = Math.max(max, getItem(i).length());
            }
            return max;
        }

        @Override
        public String getItem(int position) {
            String title;
            int type = types[position];
            if (1 == type) {
                title = context.getString(R.string.day_week_month_week);
            } else if (2 == type) {
                title = context.getString(R.string.day_week_month_month);
            } else {
                title = context.getString(R.string.day_week_month_day);
            }
            return title;
        }
    }
}
