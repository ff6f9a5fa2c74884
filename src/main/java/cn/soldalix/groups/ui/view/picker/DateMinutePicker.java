/*
 * A wheel picker for day, hour and minute, where the day wheel lists every date from startDate to
 * endDate as text labels. initViews builds the three wheels and setupWheels fills them; both run
 * in every constructor, in that order. onChanged copies each wheel's position into the year,
 * month, day, hour and minute fields, and getDate rebuilds a Date from those fields. The weeks
 * array is shared with the day adapter and fills in lazily. startDate, endDate and weeks must be
 * reset together whenever the range changes, as setSelectFutureEnabled(true) does.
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
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelAdapter;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelNumTextView;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class DateMinutePicker extends DatePickerBase implements OnWheelChangedListener {
  protected WheelNumTextView dayWheel;
  protected WheelNumTextView hourWheel;
  protected WheelNumTextView minuteWheel;

  protected int year;
  protected int month;
  protected int day;
  /**
   * Month is 1-based, as read from Calendar.MONTH + 1; hour runs 0 to 23 and matches the hour
   * wheel index.
   */
  protected int hour;
  protected int minute;
  /**
   * Both bounds are strings from DateUtils.formatDate. Day wheel index 0 is startDate, and index n
   * is startDate plus n days.
   */
  protected String startDate;
  protected String endDate;

  /**
   * Cache of day labels sized once from the date range. The same array is given to
   * WeekWheelAdapter, which writes the labels into it.
   */
  private String[] weeks = null;

  /**
   * Chooses the range that setupWheels builds when future dates are enabled. It is read only while
   * startDate is empty, so it must be set before setSelectFutureEnabled(true).
   */
  private boolean selectCommingDate = true;

  public DateMinutePicker(Context context) {
    super(context);
    initViews();
    setupWheels();
  }

  public DateMinutePicker(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
    setupWheels();
  }

  public DateMinutePicker(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initViews();
    setupWheels();
  }

  public DateMinutePicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initViews();
    setupWheels();
  }

  /**
   * Whole days from st to end, taken from the local clock difference. Integer division drops any
   * remainder, so 36 hours gives 1.
   */
  private int daysBetween(String st, String end) {
    Context context = getContext();
    Date startDate = DateUtils.parseDate(context, st);
    Date endDate = DateUtils.parseDate(context, end);
    TimeZone tz = TimeZone.getDefault();
    // Adding the difference of the zone offsets compares wall-clock times. A day that spans a
    // daylight saving change then still counts as a full 24 hours and is not cut to 23.
    long diff = endDate.getTime() - startDate.getTime()
        + tz.getOffset(endDate.getTime()) - tz.getOffset(startDate.getTime());
    long between_days=diff/(1000*3600*24);
    return (int) between_days;
  }

  private static Calendar offsetCalendar(Context context, String startDate, int offset) {
    Date date = DateUtils.parseDate(context, startDate);
    Calendar c = Calendar.getInstance();
    c.setTime(date);
    c.add(Calendar.DATE, offset);
    return c;
  }

  /**
   * Compares formatted strings, not timestamps, to tell whether the offset date falls on today's
   * date. Today gets the day label plus the "today" text. Other dates show the year only when it
   * differs from the year passed in.
   */
  private static String formatWeekLabel(Context context, String startDate, int offset, int year) {
    Date date = DateUtils.parseDate(context, startDate);
    Calendar c = Calendar.getInstance();
    c.setTime(date);
    c.add(Calendar.DATE, offset);

    Date now = new Date();

    boolean isSameDay = DateUtils.formatDate(context, c.getTime()).equals( DateUtils.formatDate(context, now));

    if (isSameDay) {
      return String.format("%1$s %2$s", DateUtils.formatDayLabel(context, c.getTime()), context.getString(R.string.sort_item_today));
    } else {
      if (year != c.get(Calendar.YEAR)) {
        return DateUtils.formatDateWithYear(context, c.getTime());
      } else {
        return DateUtils.formatDateWithoutYear(context, c.getTime());
      }
    }
  }

  private String[] getWeeks() {
    if (weeks == null) {
      int daysBetwwen = daysBetween(startDate, endDate);
      // One slot per day, with both ends included: a range from the 1st to the 3rd gives 2 days
      // between, so 3 slots. The slots stay null until the adapter formats them.
      weeks = new String[daysBetwwen + 1];
    }
    return weeks;
  }

  @Override
  public void onChanged(WheelNumTextView wheel, int oldValue, int newValue) {
    if (wheel == dayWheel) {
      int offset = dayWheel.getCurrentItem();
      // The wheel index is a day offset from startDate, so the Calendar date gives year, month and
      // day directly. For example, index 3 from the 1st of a month is the 4th.
      Calendar c = offsetCalendar(getContext(), startDate, offset);

      int year = c.get(Calendar.YEAR);
      Calendar now = Calendar.getInstance();
      now.setTime(new Date());
      int nowYear = now.get(Calendar.YEAR);
      if(year != nowYear) {
        this.year = year;
      }else{
        this.year = nowYear;
      }
      this.month = c.get(Calendar.MONTH) + 1;
      this.day = c.get(Calendar.DATE);
    } else if (wheel == hourWheel) {
      hour = hourWheel.getCurrentItem();
    } else if (wheel == minuteWheel) {
      minute = minuteWheel.getCurrentItem();
    }
  }

   protected void setupWheels() {
    Context context = getContext();

    // The range is rebuilt only when no startDate exists yet. In the constructors future selection
    // is still off, so the else branch gives today to six months ahead.
    if (StringUtils.isEmpty(startDate)) {
      Calendar c = Calendar.getInstance();
      c.setTime(new Date());

      year = c.get(Calendar.YEAR);
      month = c.get(Calendar.MONTH) + 1;
      day = c.get(Calendar.DATE);
      hour = c.get(Calendar.HOUR_OF_DAY);

      if (isSelectFutureEnabled()) {
        // With selectCommingDate on, start is 6 months back and the next two +6 steps put the end
        // 6 months ahead. With it off, start is 12 months back and end is today.
        c.add(Calendar.MONTH, selectCommingDate ? -6 : -12);
        startDate = DateUtils.formatDate(context, c.getTime());
        if (selectCommingDate) {
          c.add(Calendar.MONTH, 6);
        } else {
          c.add(Calendar.MONTH, 12);
        }
        if (selectCommingDate) {
          c.add(Calendar.MONTH, 6);
        }
        endDate = DateUtils.formatDate(context, c.getTime());
      } else {
        startDate = DateUtils.formatDate(context, c.getTime());
        c.add(Calendar.MONTH, 6);
        endDate = DateUtils.formatDate(context, c.getTime());
      }
    }

    WeekWheelAdapter weekAdapter = new WeekWheelAdapter(context, getWeeks(), R.layout.wheel_dateslice_item1);
    dayWheel.setAdapter(weekAdapter);

    // The hour and minute wheel indexes equal their values, since both ranges start at 0;
    // onChanged and setDate rely on this.
    NumericWheelAdapter hourAdapter = new NumericWheelAdapter(0, 23);
    hourWheel.setAdapter(hourAdapter);

    PaddedRangeAdapter minuteAdapter = new PaddedRangeAdapter(0, 59);
    minuteWheel.setAdapter(minuteAdapter);
  }

   @Override
  public Date getDate() {
    Calendar c = Calendar.getInstance();
    // Month is stored 1-based, so it is converted back to Calendar's 0-based value.
    c.set(year, month - 1, day, hour, minute);
    // Seconds and milliseconds are cleared, so two picks of the same minute give equal Dates.
    c.set(Calendar.SECOND, 0);
    c.set(Calendar.MILLISECOND, 0);
    return c.getTime();
  }

   protected void initViews() {
    setOrientation(VERTICAL);

    LayoutInflater inflater = LayoutInflater.from(getContext());
    View view = inflater.inflate(R.layout.wheel_hour, null);

    View header = view.findViewById(R.id.header);
    ViewGroup parent = (ViewGroup) header.getParent();
    // A View can have only one parent. The header must leave the inflated tree before addView, or
    // addView throws IllegalStateException.
    parent.removeView(header);
    addView(header);

    // Like the header, the wheel group is moved into this layout; the rest of the inflated layout
    // is dropped.
    view = view.findViewById(R.id.wheel_group);
    parent = (ViewGroup) view.getParent();
    parent.removeView(view);
    addView(view);

    Resources res = getResources();
    dayWheel = PickerBase.bindWheel(this, R.id.widget_wheel_1, this, res);
    hourWheel = PickerBase.bindWheel(this, R.id.widget_wheel_2, this, res);
    minuteWheel = PickerBase.bindWheel(this, R.id.widget_wheel_3, this, res);
    initCommonViews();
  }

   @Override
  public void setDate(Date date) {
    Context context = getContext();
    // A null date means now.
    if (date == null) {
      date = new Date();
    }

    Calendar c = Calendar.getInstance();
    c.setTime(date);

    // With no range yet, the range starts at the given date and runs six months ahead.
    if (StringUtils.isEmpty(startDate)) {
      year = c.get(Calendar.YEAR);
      startDate = DateUtils.formatDate(context, c.getTime());
      c.add(Calendar.MONTH, 6);
      endDate = DateUtils.formatDate(context, c.getTime());
      c.add(Calendar.MONTH, -6);
    }

    minute = c.get(Calendar.MINUTE);
    month = c.get(Calendar.MONTH) + 1;
    day = c.get(Calendar.DATE);
    hour = c.get(Calendar.HOUR_OF_DAY);

    // The day wheel position is the number of whole days from startDate to the given date, counted
    // the same way as the labels.
    int daysBetween = daysBetween(startDate, DateUtils.formatDate(getContext(), date));
    dayWheel.setCurrentItem(daysBetween);
    hourWheel.setCurrentItem(hour);
    minuteWheel.setCurrentItem(minute);
  }

   public void setDayEnabled(boolean enabled) {
    dayWheel.setVisibility(enabled ? VISIBLE : GONE);
  }

  public void setSelectCommingDate(boolean selectCommingDate) {
    this.selectCommingDate = selectCommingDate;
  }

  @Override
  public void setSelectFutureEnabled(boolean selectFutureEnabled) {
    super.setSelectFutureEnabled(selectFutureEnabled);
    if (selectFutureEnabled) {
      // Clearing startDate and the label cache makes setupWheels rebuild both the range and the
      // labels. Disabling future selection leaves the current wheels unchanged.
      startDate = null;
      if (weeks != null) {
        weeks = null;
      }
      setupWheels();
    }
  }

  private class WeekWheelAdapter implements  WheelAdapter {
    private Context context;
    private String[] items;
    /**
     * Captured when the adapter is built. Labels in this year leave the year out.
     */
    private int currentYear;

    protected WeekWheelAdapter(Context context, String[] items, int itemResource) {
      this.items = items;
      this.context = context;

      Calendar c = Calendar.getInstance();
      c.setTime(new Date());
      currentYear = c.get(Calendar.YEAR);
    }

    @Override
    public int getItemsCount() {
      return items.length;
    }

    @Override
    public int getMaximumLength() {
      int maxLength = 0;
      for (int i = 0; i < items.length; i++) {
        // Calling getItem for every index formats and caches every label on the first measurement.
        maxLength = Math.max(maxLength, getItem(i).length());
      }
      return maxLength;
    }

    @Override
    public String getItem(int index) {
      String item = items[index];
      if (StringUtils.isEmpty(item)) {
        // Labels are formatted the first time they are asked for and stored back into the shared
        // weeks array. They stay cached until weeks is cleared.
        item = formatWeekLabel(context, startDate, index, currentYear);
        items[index] = item;
      }
      return item;
    }
  }

  private class PaddedRangeAdapter implements WheelAdapter {
    private List<String> items;
    private int min;
    private int max;
    public PaddedRangeAdapter(int minValue, int maxValue) {
      items = new ArrayList<String>();
      this.min = minValue;
      this.max = maxValue;

      for (int i = minValue; i <= maxValue; i++) {
        if (i < 10) {
          // Values below 10 get a leading zero, so 5 shows as "05".
          items.add("0" + i);
        } else {
          items.add(String.valueOf(i));
        }
      }
    }

    @Override
    public String getItem(int index) {
      return items.get(index);
    }

    @Override
    public int getItemsCount() {
      return items.size();
    }
    @Override
    public int getMaximumLength() {
      // The width is taken from the larger bound's digit count. For 0 to 59 that is "59", so 2; a
      // negative minimum adds one for the sign.
      int max = Math.max(Math.abs(this.max), Math.abs(this.min));
      int len = Integer.toString(max).length();
      if (this.min < 0) {
        len++;
      }
      return len;
    }
  }
}
