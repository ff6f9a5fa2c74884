/*
 * Gives a TextView a state-dependent text colour: first_text_color normally, and a highlight
 * colour when the view is selected, or pressed while enabled. The highlight is the current user's
 * normal colour when one is set, else the text_pressed resource.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.utils.StringUtils;

public class CustomSelectorColorTextView extends TextView {
    public CustomSelectorColorTextView(Context context) {
        super(context);
        initTextColor();
    }

    public CustomSelectorColorTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initTextColor();
    }

    public CustomSelectorColorTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTextColor();
    }

    public CustomSelectorColorTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initTextColor();
    }

    /**
     * A ColorStateList uses the first state set the view matches, so the rows line up with colors.
     * Selected gets focused, pressed plus enabled gets pressed, and the empty set gives normal for
     * every other state.
     */
    private ColorStateList createColorStateList(int normal, int pressed, int focused) {
        int[] colors = new int[]{focused, pressed, normal};
        int[][] statesArr = new int[][]{
                new int[]{android.R.attr.state_selected, android.R.attr.state_selected}, new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled},
                new int[]{}

        };
        ColorStateList colorList = new ColorStateList(statesArr, colors);
        return colorList;
    }


    private void initTextColor() {
        Resources res = getContext().getResources();
        int normColor = res.getColor(R.color.first_text_color);
        UserInfo userInfo = UserInfo.getCurrent();
        int selectColor = res.getColor(R.color.text_pressed);
        if (userInfo != null && !StringUtils.isEmpty(userInfo.getNormalColor())) {
            // Color.parseColor throws on a string it can't parse, so a malformed user colour makes
            // construction fail.
            selectColor = Color.parseColor(userInfo.getNormalColor());
        }
        ColorStateList list = createColorStateList(normColor, selectColor, selectColor);
        this.setTextColor(list);
    }
}
