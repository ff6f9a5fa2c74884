/*
 * Shows an attendance message as a title line over its content text, using two TextViews filled by
 * setAttendanceData.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The attendance detail of an attendance card (type 132501): its title and the detail text.
 */
public class ShowAttendanceDetailView extends LinearLayout {

    private final TextView titleText;

    private final TextView detailText;

    public ShowAttendanceDetailView(Context context) {
        this(context, null);
    }

    public ShowAttendanceDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleText = new TextView(context);
        detailText = new TextView(context);
        addView(titleText);
        addView(detailText);
    }

    /**
     * model must not be null. An empty or null title hides the title line, while the detail line
     * stays visible and shows an empty string for null content.
     */
    public void setAttendanceData(MessageModel model) {
        String title = model.getTitle();
        titleText.setText(StringUtils.nullToEmpty(title));
        titleText.setVisibility(StringUtils.isEmpty(title) ? GONE : VISIBLE);
        detailText.setText(StringUtils.nullToEmpty(model.getContent()));
    }
}
