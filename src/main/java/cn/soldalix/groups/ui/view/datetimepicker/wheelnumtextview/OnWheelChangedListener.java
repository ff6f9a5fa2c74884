package cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview;

/**
 * Told when the current item of a wheel changes.
 */
public interface OnWheelChangedListener {

    void onChanged(WheelNumTextView wheel, int oldValue, int newValue);
}
