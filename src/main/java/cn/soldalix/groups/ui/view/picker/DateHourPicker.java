/*
 * Turns the minute wheel of DateMinutePicker into a list of class hours and keeps minute at 0.
 * onChanged stops changes on that wheel from reaching the parent's minute handling. setupWheels
 * puts the class hour adapter back whenever the parent rebuilds its wheels. endMode makes each
 * reselection pick the last class hour instead of the first. getSelectData returns a value only
 * after setClassHoursList has given hours and setClassHourEnadle(true) has been called.
 */
package cn.soldalix.groups.ui.view.picker;

import android.content.Context;
import android.util.AttributeSet;

import cn.soldalix.groups.logic.transport.data.ClassTimeTable;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelAdapter;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelNumTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Picks a day and an hour. Instead of the hour it can offer the class hours of a time table
 * (setClassHourEnadle): the third wheel then lists them and getSelectData gives the one picked.
 * Minutes are always 0.
 */
public class DateHourPicker extends DateMinutePicker {

    /**
     * Owned copy, cleared and refilled by setClassHoursList; wheel indexes point into it.
     */
    private final List<ClassTimeTable.ClassHour> classHours = new ArrayList<ClassTimeTable.ClassHour>();
    private boolean classHourEnabled;
    private boolean endMode;

    public DateHourPicker(Context context) {
        super(context);
        initClassWheel();
    }

    public DateHourPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClassWheel();
    }

    public DateHourPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initClassWheel();
    }

    /**
     * Runs after the superclass constructor has built the wheels, and replaces the minute adapter
     * with the class hour list.
     */
    private void initClassWheel() {
        minute = 0;
        minuteWheel.setAdapter(new ClassHourAdapter());
        // Hidden until setClassHourEnadle(true).
        minuteWheel.setVisibility(GONE);
    }

    @Override
    public void onChanged(WheelNumTextView wheel, int oldValue, int newValue) {
        // An index on this wheel picks a class hour, so passing it on would have the parent read
        // it as a minute.
        if (wheel == minuteWheel) {
            // the third wheel holds class hours here, not minutes
            return;
        }
        super.onChanged(wheel, oldValue, newValue);
    }

    @Override
    protected void setupWheels() {
        super.setupWheels();
        // classHours is null only if setupWheels runs inside the superclass constructor, before
        // this class's field initializers; the check skips that case.
        if (minuteWheel != null && classHours != null) {
            minuteWheel.setAdapter(new ClassHourAdapter());
        }
    }

    @Override
    public void setDate(Date date) {
        super.setDate(date);
        // Set to 0 again after the parent has applied the date's own minute.
        minute = 0;
        selectClassHour();
    }

    public void setHourEnabled(boolean enabled) {
        hourWheel.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setClassHourEnadle(boolean enabled) {
        classHourEnabled = enabled;
        minuteWheel.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setClassHoursList(List<ClassTimeTable.ClassHour> list) {
        classHours.clear();
        if (list != null) {
            classHours.addAll(list);
        }
        // A new adapter makes the wheel pick up the new item count.
        minuteWheel.setAdapter(new ClassHourAdapter());
        selectClassHour();
    }

    /** The class hour picked, or null when class hours are off or there are none. */
    public ClassTimeTable.ClassHour getSelectData() {
        if (!classHourEnabled || classHours.isEmpty()) {
            return null;
        }
        int index = minuteWheel.getCurrentItem();
        // Guards against a wheel index left over from an earlier, longer list.
        if (index < 0 || index >= classHours.size()) {
            return null;
        }
        return classHours.get(index);
    }

    /** Picking an end: the class hour wheel starts at the last class hour. */
    public void switchToEndMode() {
        // Stays on until reset.
        endMode = true;
        selectClassHour();
    }

    private void selectClassHour() {
        if (!classHours.isEmpty()) {
            // With 8 class hours, end mode selects index 7 and start mode selects index 0; an
            // empty list leaves the wheel as it is.
            minuteWheel.setCurrentItem(endMode ? classHours.size() - 1 : 0);
        }
    }

    /** Back to picking a start, hidden. */
    public void reset() {
        endMode = false;
        selectClassHour();
        setVisibility(GONE);
    }

    public void refresh() {
        // Rebuilds the parent's wheels; the override above then restores the class hour adapter.
        setupWheels();
        invalidate();
    }

    public void close() {
        dismiss();
    }

    public void dismissImmediately() {
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return isPickerShowing();
    }

    private class ClassHourAdapter implements WheelAdapter {

        @Override
        public int getItemsCount() {
            return classHours.size();
        }

        @Override
        public String getItem(int index) {
            if (index < 0 || index >= classHours.size()) {
                // Out-of-range requests give null, while a missing name shows as an empty string.
                return null;
            }
            String name = classHours.get(index).getName();
            return name == null ? "" : name;
        }

        @Override
        public int getMaximumLength() {
            // Starts at 2, so the wheel is at least two characters wide even for short names or an
            // empty list.
            int max = 2;
            for (int i = 0; i < classHours.size(); i++) {
                max = Math.max(max, getItem(i).length());
            }
            return max;
        }
    }
}
