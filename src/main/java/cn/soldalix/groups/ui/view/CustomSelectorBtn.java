/*
 * Gives a Button a pressed/normal state-list background, chosen from the current user's colour
 * strings when it is constructed. If either colour string is empty, it uses the bg_footer_btn
 * drawables. Otherwise it builds solid colour drawables from the two strings, which must be in a
 * form Color.parseColor accepts.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.utils.StringUtils;

public class CustomSelectorBtn extends Button {

    public CustomSelectorBtn(Context context) {
        super(context);
        applyBackground();
    }

    public CustomSelectorBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBackground();
    }

    public CustomSelectorBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyBackground();
    }

    public CustomSelectorBtn(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyBackground();
    }

    /**
     * States are matched in order, so pressed wins over enabled and the empty state set catches
     * everything else. mainResId is the pressed drawable, and appResId serves both of the other
     * states.
     */
    public static StateListDrawable createStateDrawable(Context context, int appResId, int mainResId) {
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_pressed}, context.getResources().getDrawable(mainResId));
        bg.addState(new int[]{android.R.attr.state_enabled}, context.getResources().getDrawable(appResId));
        bg.addState(new int[]{}, context.getResources().getDrawable(appResId));
        return bg;
    }

    public void applyBackground() {
        UserInfo userInfo = UserInfo.getCurrent();
        String pressColor = userInfo.getPressColor();
        String normalColor = userInfo.getNormalColor();
        // The custom colours are used only when both strings are non-empty; a single empty string
        // sends the button back to the drawable resources.
        boolean isDefaultColor = StringUtils.isEmpty(pressColor) || StringUtils.isEmpty(normalColor);
        Drawable drawable = isDefaultColor ?
                createStateDrawable(getContext(), R.drawable.bg_footer_btn_normal, R.drawable.bg_footer_btn_pressed) :
                null;
        if (drawable != null) {
            this.setBackgroundDrawable(drawable);
        } else {
            setBackgroundColors(pressColor, normalColor);
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException on a string it can't parse, so both
     * arguments need a form such as "#RRGGBB".
     */
    public void setBackgroundColors(String preColor, String norColor) {
        ColorDrawable  pcd = new ColorDrawable(Color.parseColor(preColor));
        ColorDrawable  ncd = new ColorDrawable(Color.parseColor(norColor));
        StateListDrawable  sld = new StateListDrawable();
        sld.addState(new int[]{android.R.attr.state_pressed},pcd);//按下时的背景色
        sld.addState(new int[]{android.R.attr.state_enabled},ncd);//可用时的背景色
        sld.addState(new int[]{},ncd);//默认背景色
        this.setBackgroundDrawable(sld);
    }
}
