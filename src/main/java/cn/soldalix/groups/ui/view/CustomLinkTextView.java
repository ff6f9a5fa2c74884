/*
 * Styles a TextView as a link when it is constructed: slightly wider line spacing, no font
 * padding, and a text colour. The colour is the current user's normal colour when one is set, else
 * the link_text resource.
 */
package cn.soldalix.groups.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.utils.StringUtils;

@SuppressLint("AppCompatCustomView")
public class CustomLinkTextView extends TextView {

    public CustomLinkTextView(Context context) {
        super(context);
        applyLinkStyle();
    }

    public CustomLinkTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyLinkStyle();
    }

    public CustomLinkTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyLinkStyle();
    }

    public CustomLinkTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyLinkStyle();
    }

    public void applyLinkStyle() {
        // Adds no extra spacing and uses a multiplier of 1.1, so lines sit at 110% of their normal
        // height.
        setLineSpacing(0.0f, 1.1f);
        setIncludeFontPadding(false);
        int color = getContext().getResources().getColor(R.color.link_text);
        UserInfo userInfo = UserInfo.getCurrent();
        // Falls back to the resource colour when there is no current user or the user's normal
        // colour string is empty.
        if (userInfo != null && !StringUtils.isEmpty(userInfo.getNormalColor())) {
            color = userInfo.getNormalColorInt(getContext());
        }
        setTextColor(color);
    }


    /**
     * Replaces the colour chosen by applyLinkStyle; a later call to applyLinkStyle sets it back.
     */
    public void setCustomeTextColor(int customeColor) {
        setTextColor(customeColor);
    }
}
