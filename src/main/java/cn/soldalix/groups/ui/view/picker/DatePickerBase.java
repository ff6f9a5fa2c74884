/*
 * Base class for the date pickers. It marks each instance clickable and holds the flag that says
 * whether future dates may be chosen. Subclasses read the flag through isSelectFutureEnabled to
 * limit their wheels, and they implement getDate and setDate.
 */
package cn.soldalix.groups.ui.view.picker;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Date;

public abstract class DatePickerBase extends PickerBase {
  /**
   * Defaults to false. Subclasses override the setter to rebuild wheels or capture today.
   */
  private boolean selectFutureEnabled;
  public DatePickerBase(Context context) {
    super(context);
    setClickable(true);
  }

  public DatePickerBase(Context context, AttributeSet attrs) {
    super(context, attrs);
    setClickable(true);
  }

  public DatePickerBase(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setClickable(true);
  }

  public DatePickerBase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    setClickable(true);
  }

  public boolean isSelectFutureEnabled() {
    return selectFutureEnabled;
  }

  public void setSelectFutureEnabled(boolean selectFutureEnabled) {
    this.selectFutureEnabled = selectFutureEnabled;
  }

  public abstract Date getDate();
  public abstract void setDate(Date date);
}
