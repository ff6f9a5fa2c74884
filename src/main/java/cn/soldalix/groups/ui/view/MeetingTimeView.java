/*
 * Fills two stacked text lines with a meeting's time range and its address, and hides itself when
 * no AddressDate is given.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The time and place of a meeting card (type 1040): "start ~ end" and the address under it.
 */
public class MeetingTimeView extends LinearLayout {

    private final TextView timeText;

    private final TextView addressText;

    public MeetingTimeView(Context context) {
        this(context, null);
    }

    public MeetingTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        timeText = new TextView(context);
        addressText = new TextView(context);
        addView(timeText);
        addView(addressText);
    }

    public void setAddressDate(MessageModel.AddressDate date) {
        if (date == null) {
            // Null hides the whole view; a later call with a date makes it visible again.
            setVisibility(GONE);
            return;
        }
        String start = StringUtils.nullToEmpty(date.getStartTime());
        String end = date.getEndTime();
        // Start "09:00" with end "10:00" gives "09:00 ~ 10:00"; an empty end gives just "09:00"; a
        // null start with an end gives " ~ 10:00".
        timeText.setText(StringUtils.isEmpty(end) ? start : start + " ~ " + end);
        String address = date.getAddress();
        addressText.setText(StringUtils.nullToEmpty(address));
        // The address line is hidden when the address is null or empty.
        addressText.setVisibility(StringUtils.isEmpty(address) ? GONE : VISIBLE);
        setVisibility(VISIBLE);
    }
}
