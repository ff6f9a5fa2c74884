/*
 * A year, month and day wheel picker whose day count follows the chosen month and year. The
 * constructors call initViews, which binds the labeled wheels, and then setupWheels, which
 * attaches full-range adapters and turns on future selection. onChanged reacts to wheel moves: a
 * year change rebuilds the month list and then the day list, and a month change rebuilds the day
 * list through updateDays. When future selection is off, the current year, month and day cap the
 * lists, clamping the selection back to today. setDate and getDate convert between a Date and the
 * selected fields.
 */
package cn.soldalix.groups.ui.view.picker;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.NumericWheelAdapter;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.OnWheelChangedListener;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelNumTextView;

import java.util.Calendar;
import java.util.Date;

public class DatePicker extends DatePickerBase implements OnWheelChangedListener {

  protected WheelNumTextView yearWheel;
  protected WheelNumTextView monthWheel;
  protected WheelNumTextView dayWheel;

  protected NumericWheelAdapter days30Adapter;

  protected NumericWheelAdapter days29Adapter;

  protected NumericWheelAdapter days28Adapter;

  /**
   * 全部天数
   */
  protected NumericWheelAdapter allDaysAdapter;

  protected NumericWheelAdapter yearAdapter;
  protected NumericWheelAdapter monthAdapter;

  /**
   * Selected month and day are 1-based, and the year wheel index is selectedYear minus 1900.
   */
  protected int selectedYear = 1900;
  protected int selectedMonth = 1;
  protected int selectedDay = 1;

  /**
   * These stay 0 until setSelectFutureEnabled(false) fills them with today's date, so that call
   * must come before setDate when limiting to past dates.
   */
  protected int currentYear;
  protected int currentMonth;
  protected int currentDay;

  public DatePicker(Context context) {
    super(context);
    initViews();
    setupWheels();
  }

  public DatePicker(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
    setupWheels();
  }

  public DatePicker(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initViews();
    setupWheels();
  }

  public DatePicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initViews();
    setupWheels();
  }

  protected static WheelNumTextView bindWheelWithLabel(View view, int id,
                                                       int labelId, OnWheelChangedListener listener, Resources res) {
    WheelNumTextView wheel = (WheelNumTextView) view.findViewById(id);
    wheel.setTextSize(res.getDimensionPixelSize(R.dimen.ts_32));
    wheel.setCyclic(false);
    wheel.setLabel(res.getString(labelId));
    wheel.addChangedListener(listener);
    wheel.setItemTextColor(res.getColor(R.color.wheel_item_text));
    wheel.setValueTextColor(res.getColor(R.color.wheel_value_text));
    return wheel;
  }

  /**
   * Months are 1-based here: 1 is January and 12 is December.
   */
  public static boolean hasThirtyOneDays(int monthOfYear) {
    return monthOfYear == 1 || monthOfYear ==3 || monthOfYear == 5 || monthOfYear == 7 ||
        monthOfYear == 8 || monthOfYear == 10 || monthOfYear ==12;
  }

  public static boolean hasThirtyDays(int monthOfYear) {
    return monthOfYear == 4 || monthOfYear == 6 || monthOfYear == 9 || monthOfYear == 11;
  }

  protected void updateDays(int monthOfYear, int year, WheelNumTextView dayWheel) {
    // In the current month with future dates off, the list ends at today's day. For example, on
    // the 12th it shows 1 to 12, and a selected 20 drops to 12.
    if (!isSelectFutureEnabled() && year == currentYear && monthOfYear == currentMonth) {
      allDaysAdapter = new NumericWheelAdapter(1, currentDay);
      if (selectedDay > currentDay) {
        selectedDay = currentDay;
        dayWheel.setCurrentItem(selectedDay - 1);
      }
      dayWheel.setAdapter(allDaysAdapter);
      return;
    }

    allDaysAdapter = new NumericWheelAdapter(1, 31);
    if (hasThirtyOneDays(monthOfYear)) {
      dayWheel.setAdapter(allDaysAdapter);
    } else {
      if (hasThirtyDays(monthOfYear)) {
        dayWheel.setAdapter(days30Adapter);
        if (selectedDay > 30) {
          // Index 29 is day 30. This keeps the wheel on a valid day when moving from a 31-day
          // month.
          dayWheel.setCurrentItem(29);
        }
      } else {
        // Gregorian leap rule: 2024 and 2000 get 29 days, but 1900 gets 28 because it is divisible
        // by 100 and not by 400.
        if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
          dayWheel.setAdapter(days29Adapter);
          if (selectedDay > 29) {
            dayWheel.setCurrentItem(28);
          }
        } else {
          dayWheel.setAdapter(days28Adapter);
          if (selectedDay > 28) {
            dayWheel.setCurrentItem(27);
          }
        }
      }
    }
  }

  @Override
  public void onChanged(WheelNumTextView wheel, int oldValue, int newValue) {
    if (wheel == yearWheel) {
      // Year wheel items start at 1900, so index 124 is 2024.
      selectedYear = newValue + 1900;

      if (!isSelectFutureEnabled() && selectedYear == currentYear) {
        monthAdapter = new NumericWheelAdapter(1, currentMonth);
      } else {
        monthAdapter = new NumericWheelAdapter(1, 12);
      }
      monthWheel.setAdapter(monthAdapter);

      if (!isSelectFutureEnabled() && selectedYear == currentYear && selectedMonth > currentMonth) {
        selectedMonth = currentMonth;
        monthWheel.setCurrentItem(selectedMonth - 1);
      }
      // The month is read back from the wheel, not from selectedMonth, because the new adapter or
      // the clamp above may have moved it.
      updateDays(monthWheel.getCurrentItem() + 1,
          selectedYear, dayWheel);

    } else if (wheel == monthWheel) {
      selectedMonth = newValue + 1;
      updateDays(selectedMonth, yearWheel.getCurrentItem() + 1900, dayWheel);

    } else if (wheel == dayWheel) {
      selectedDay = newValue + 1;
    }
  }

  protected void setupWheels() {
    // This calls the base setter directly, so currentYear, currentMonth and currentDay are not
    // captured here.
    super.setSelectFutureEnabled(true);

    allDaysAdapter = new NumericWheelAdapter(1, 31);

    days30Adapter = new NumericWheelAdapter(1, 30);
    days29Adapter = new NumericWheelAdapter(1, 29);
    days28Adapter = new NumericWheelAdapter(1, 28);

    // 1001 years, so indexes run 0 to 1000.
    yearAdapter = new NumericWheelAdapter(1900, 2900);
    yearWheel.setAdapter(yearAdapter);
    monthAdapter = new NumericWheelAdapter(1, 12);
    monthWheel.setAdapter(monthAdapter);
    dayWheel.setAdapter(allDaysAdapter);
  }

  @Override
  public Date getDate() {
    Calendar date = Calendar.getInstance();
    // Only the date fields are set. The hour, minute and second come from the moment getInstance
    // ran.
    date.set(selectedYear, selectedMonth - 1, selectedDay);
    return date.getTime();
  }

  protected void initViews() {
    setOrientation(VERTICAL);

    LayoutInflater inflater = LayoutInflater.from(getContext());
    View view = inflater.inflate(R.layout.widget_wheel_date, null);

    View header = view.findViewById(R.id.header);
    ViewGroup parent = (ViewGroup) header.getParent();
    parent.removeView(header);
    addView(header);

    view = view.findViewById(R.id.wheel_group);
    parent = (ViewGroup) view.getParent();
    parent.removeView(view);
    addView(view);

    Resources res = getResources();
    yearWheel = bindWheelWithLabel(this, R.id.widget_wheel_1, R.string.date_year, this, res);
    monthWheel = bindWheelWithLabel(this, R.id.widget_wheel_2, R.string.date_month, this, res);
    dayWheel = bindWheelWithLabel(this, R.id.widget_wheel_3, R.string.date_date, this, res);

    initCommonViews();
  }

  @SuppressWarnings("deprecation")
  @Override
  public void setDate(Date date) {
    // The deprecated Date getters give the year minus 1900 and a 0-based month, hence the offsets.
    selectedYear = date.getYear() + 1900;
    selectedMonth = date.getMonth() + 1;
    selectedDay = date.getDate();

    if (!isSelectFutureEnabled()) {
      // With future dates off, the year list ends at currentYear, so currentYear must already be
      // set by setSelectFutureEnabled(false).
      yearAdapter = new NumericWheelAdapter(1900, currentYear);
      yearWheel.setAdapter(yearAdapter);
    }

    yearWheel.setCurrentItem(selectedYear - 1900);
    monthWheel.setCurrentItem(selectedMonth - 1);
    dayWheel.setCurrentItem(selectedDay - 1);
  }

  @Override
  public void setSelectFutureEnabled(boolean selectFutureEnabled) {
    super.setSelectFutureEnabled(selectFutureEnabled);
    if (!selectFutureEnabled) {
      // Today's date is recorded only when future selection is turned off; the caps in onChanged
      // and updateDays use these values.
      Calendar c = Calendar.getInstance();
      currentYear = c.get(Calendar.YEAR);
      currentMonth = c.get(Calendar.MONTH) + 1;
      currentDay = c.get(Calendar.DATE);
    }
  }

}
