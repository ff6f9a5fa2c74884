/*
 * Lets the user pick a school stage and a start year on two linked wheels. setBaseData fills the
 * stage wheel, and each stage change rebuilds the year wheel from that stage's years of study,
 * counted back from the current calendar year. The lists stages and years mirror the two wheels
 * item for item, so a wheel index selects the matching entry. Until a stage is loaded,
 * getSelectData and getEduInfo return null.
 */
package cn.soldalix.groups.extend.school.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.OnWheelChangedListener;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelAdapter;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelNumTextView;
import cn.soldalix.groups.ui.view.picker.PickerBase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Picker of a class's school stage and start year, with two wheels. The stages come from
 * setBaseData (each category: name, value = the organisation type, length = years of study);
 * the year wheel lists the years whose classes are still in that stage, newest first.
 */
public class EduStartSelector extends PickerBase implements OnWheelChangedListener {

    /**
     * Years of study when a stage does not say.
     */
    private static final int DEFAULT_LENGTH = 6;

    /**
     * Kept in the same order as the stage wheel's items; setBaseData replaces it as a whole.
     */
    private final List<CategoryResp.Category> stages = new ArrayList<CategoryResp.Category>();
    /**
     * Holds the year values behind the year wheel's labels, index for index; updateYears rebuilds
     * it.
     */
    private final List<Integer> years = new ArrayList<Integer>();
    private WheelNumTextView stageWheel;
    private WheelNumTextView yearWheel;

    /**
     * What getSelectData returns: the stage and the start year.
     */
    public static class SelectData {
        private final int year;
        private final String name;
        private final String orgType;

        SelectData(int year, String name, String orgType) {
            this.year = year;
            this.name = name;
            this.orgType = orgType;
        }

        public int getYear() {
            return year;
        }

        public String getName() {
            return name;
        }

        public String getOrgType() {
            return orgType;
        }
    }

    /**
     * What getEduInfo returns: the start date of the class (1 September of the start year) and
     * the years of study.
     */
    public static class EduStart {
        private final String startDate;
        private final int length;

        EduStart(String startDate, int length) {
            this.startDate = startDate;
            this.length = length;
        }

        public String getStartDate() {
            return startDate;
        }

        public int getLength() {
            return length;
        }
    }

    public EduStartSelector(Context context) {
        super(context);
        initViews();
    }

    public EduStartSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public EduStartSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        // Inflated without a parent. The header and the wheel group are then moved into this view,
        // and each must be detached first because Android refuses to add a view that already has a
        // parent.
        View picker = LayoutInflater.from(getContext()).inflate(R.layout.edu_start_selector, null);
        View header = picker.findViewById(R.id.header);
        ((ViewGroup) header.getParent()).removeView(header);
        addView(header);
        View wheels = picker.findViewById(R.id.widget_wheel_group);
        ((ViewGroup) wheels.getParent()).removeView(wheels);
        addView(wheels);
        Resources res = getResources();
        stageWheel = bindWheel(this, R.id.widget_wheel_1, this, res);
        yearWheel = bindWheel(this, R.id.widget_wheel_2, this, res);
        initCommonViews();
        // No stages exist yet at this point, so the year wheel starts with the default span of six
        // years.
        updateYears();
    }

    /**
     * The stages to choose from; a null or empty list keeps the ones shown.
     */
    public void setBaseData(List<CategoryResp.Category> categories) {
        if (categories == null || categories.isEmpty()) {
            return;
        }
        stages.clear();
        // The categories are copied, so later changes to the caller's list do not reach the
        // wheels.
        stages.addAll(categories);
        stageWheel.setAdapter(new ListAdapter(stageNames()));
        // A new stage list always starts at its first entry, and updateYears then resets the year
        // wheel to the newest year.
        stageWheel.setCurrentItem(0);
        updateYears();
    }

    @Override
    public void onChanged(WheelNumTextView wheel, int oldIndex, int currentIndex) {
        // Only the stage wheel drives the years; turning the year wheel changes nothing here.
        if (wheel == stageWheel) {
            updateYears();
        }
    }

    private List<String> stageNames() {
        List<String> names = new ArrayList<String>();
        for (CategoryResp.Category c : stages) {
            // Null names become empty strings, which also keeps ListAdapter.getMaximumLength from
            // reading a null.
            names.add(c.getName() == null ? "" : c.getName());
        }
        return names;
    }

    private CategoryResp.Category selectedStage() {
        int index = stageWheel.getCurrentItem();
        // Null for an index outside the list, as happens while stages is empty.
        return index >= 0 && index < stages.size() ? stages.get(index) : null;
    }

    private static int lengthOf(CategoryResp.Category stage) {
        if (stage != null && stage.length != null) {
            try {
                // Example: " 4 " trims to 4 and is used; "0", "-2", "four" or a null length all
                // fall back to six.
                int length = Integer.parseInt(stage.length.trim());
                if (length > 0) {
                    return length;
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return DEFAULT_LENGTH;
    }

    private void updateYears() {
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        int length = lengthOf(selectedStage());
        years.clear();
        List<String> labels = new ArrayList<String>();
        // Counts down length years from the current one. With current year Y and length 3 the
        // entries are Y, Y-1 and Y-2, newest first, with the value going into years and the
        // formatted label into labels.
        for (int year = thisYear; year > thisYear - length; year--) {
            years.add(year);
            labels.add(getResources().getString(R.string.edu_start_year_fmt, year));
        }
        yearWheel.setAdapter(new ListAdapter(labels));
        yearWheel.setCurrentItem(0);
    }

    private Integer selectedYear() {
        int index = yearWheel.getCurrentItem();
        return index >= 0 && index < years.size() ? years.get(index) : null;
    }

    /**
     * The chosen stage and year; null while no stage is loaded.
     */
    public SelectData getSelectData() {
        CategoryResp.Category stage = selectedStage();
        Integer year = selectedYear();
        // Both checks are needed because the year wheel has entries even before any stage is set.
        if (stage == null || year == null) {
            return null;
        }
        return new SelectData(year, stage.getName(), stage.getValue());
    }

    /**
     * The chosen start as a date and the stage's years of study; null while no stage is loaded.
     */
    public EduStart getEduInfo() {
        CategoryResp.Category stage = selectedStage();
        Integer year = selectedYear();
        if (stage == null || year == null) {
            return null;
        }
        // The start date is the chosen year joined with a fixed first of September, so year Y
        // gives "Y-09-01". The length is read again from the stage and defaults to six.
        return new EduStart(year + "-09-01", lengthOf(stage));
    }

    private static class ListAdapter implements WheelAdapter {
        private final List<String> items;

        ListAdapter(List<String> items) {
            this.items = items;
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        public String getItem(int index) {
            // An out-of-range index gives null instead of throwing.
            return index >= 0 && index < items.size() ? items.get(index) : null;
        }

        @Override
        public int getMaximumLength() {
            // Returns the longest label in characters, or zero for an empty list.
            int max = 0;
            for (String s : items) {
                max = Math.max(max, s.length());
            }
            return max;
        }
    }
}
