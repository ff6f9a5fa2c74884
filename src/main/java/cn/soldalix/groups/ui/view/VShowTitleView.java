/*
 * Two-line vertical header built in code: bindData writes a message's title and subtitle into the
 * two TextViews made in the constructor, hides the subtitle line when it is empty and tags the
 * view with the given class id.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The title line of a class show card: the message's title, with its subtitle under it.
 */
public class VShowTitleView extends LinearLayout {

    private final TextView titleText;

    private final TextView subTitleText;

    public VShowTitleView(Context context) {
        this(context, null);
    }

    public VShowTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleText = new TextView(context);
        subTitleText = new TextView(context);
        addView(titleText);
        addView(subTitleText);
    }

    public void bindData(MessageModel model, String clazzId) {
        titleText.setText(StringUtils.nullToEmpty(model.getTitle()));
        String sub = model.getSubTitle();
        subTitleText.setText(StringUtils.nullToEmpty(sub));
        // GONE rather than INVISIBLE, so an empty or null subtitle takes no space and the title
        // stands alone.
        subTitleText.setVisibility(StringUtils.isEmpty(sub) ? GONE : VISIBLE);
        // The class id becomes the view's plain tag, replacing any earlier tag, for code that
        // reads getTag() later.
        setTag(clazzId);
    }
}
