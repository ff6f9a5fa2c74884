/*
 * Rebuilds its children as one text line for each non-null tag in the list. Each line shows the
 * tag's address, or "latitude, longitude" when the address is empty, and keeps the tag object as
 * its view tag.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The places tagged on a card (sign-in and visit cards), one line each: the place's address, or
 * its coordinates when it has none.
 */
public class PositionsLayout extends LinearLayout {

    public PositionsLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public PositionsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setPositions(ArrayList<MessageModel.MessageTag> positions, String typeFlag, MessageModel model) {
        // Cleared before the null check, so a null list leaves the layout empty instead of keeping
        // the old lines.
        removeAllViews();
        if (positions == null) {
            return;
        }
        for (MessageModel.MessageTag tag : positions) {
            if (tag == null) {
                continue;
            }
            String text = tag.getAddress();
            if (StringUtils.isEmpty(text)) {
                // Example: with no address, latitude "30.5" and longitude "114.3" give "30.5,
                // 114.3". A missing coordinate leaves its side blank, as in ", 114.3".
                text = StringUtils.nullToEmpty(tag.getLatitude()) + ", " + StringUtils.nullToEmpty(tag.getLongitude());
            }
            TextView line = new TextView(getContext());
            line.setText(text);
            line.setTag(tag);
            addView(line);
        }
    }
}
