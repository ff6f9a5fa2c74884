package cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview;

/**
 * The items a {@link WheelNumTextView} shows.
 */
public interface WheelAdapter {

    int getItemsCount();

    String getItem(int index);

    /** The longest item length, used to size the wheel. */
    int getMaximumLength();
}
