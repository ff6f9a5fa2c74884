/*
 * Shows a message model's title as a hinted name line, with its description below it in the second
 * text color.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The contract part of a contract card (type 1037): the contract's name and its description.
 */
public class CompactInfoView extends LinearLayout {

    private final TextView nameText;

    private final TextView descText;

    public CompactInfoView(Context context) {
        this(context, null);
    }

    public CompactInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        nameText = new TextView(context);
        descText = new TextView(context);
        // Only the description gets the secondary color; the name keeps the default.
        descText.setTextColor(context.getResources().getColor(R.color.second_text_color));
        addView(nameText);
        addView(descText);
    }

    public void setCompactInfo(MessageModel model) {
        String name = model.getTitle();
        String desc = model.getDescription();
        // Null parts are shown as empty text, so a missing name still prints the hint and the
        // colon.
        nameText.setText(getContext().getString(R.string.compact_name_hint) + "：" + StringUtils.nullToEmpty(name));
        descText.setText(StringUtils.nullToEmpty(desc));
        // The description line is hidden when empty; the whole view is hidden only when both title
        // and description are empty.
        descText.setVisibility(StringUtils.isEmpty(desc) ? GONE : VISIBLE);
        setVisibility(StringUtils.isEmpty(name) && StringUtils.isEmpty(desc) ? GONE : VISIBLE);
    }
}
