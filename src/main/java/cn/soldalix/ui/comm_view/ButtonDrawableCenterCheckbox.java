/*
 * Draws a checkbox's button drawable centred horizontally and placed vertically by gravity,
 * instead of at the start edge. setButtonDrawable keeps the drawable in a private field, and
 * onDraw positions it after the superclass draws. drawableStateChanged and verifyDrawable keep
 * that drawable's state and animation tied to the view.
 */
package cn.soldalix.ui.comm_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;

/**
 * Description 居中的checkBox
 */
public class ButtonDrawableCenterCheckbox extends CheckBox {

    private Drawable buttonDrawable;
    private boolean centerIncludePadding = false;

    public ButtonDrawableCenterCheckbox(Context context) {
        super(context);
    }

    public ButtonDrawableCenterCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonDrawableCenterCheckbox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Passes the view's state, such as checked, to the drawable so a state-list drawable shows
        // the matching image.
        if (buttonDrawable != null) {
            int[] myDrawableState = getDrawableState();
            buttonDrawable.setState(myDrawableState);
            invalidate();
        }
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        if (buttonDrawable != null) {

            int top = 0;
            int gravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            int w = buttonDrawable.getIntrinsicWidth();
            int h = buttonDrawable.getIntrinsicHeight();
            int width = getWidth();
            // Example with padding excluded: width 100, drawable 20 and compound paddings 10 and
            // 10 give (100 - 20 - 20) / 2 = 30. With padding included the same values give (100 -
            // 20) / 2 = 40.
            int left = centerIncludePadding ? width - w : width - w - getCompoundPaddingLeft() - getCompoundPaddingRight();
            left /= 2;
            // Any other gravity, such as top, leaves top at 0.
            switch (gravity) {
                case Gravity.CENTER_VERTICAL:
                    // Example with padding excluded: height 60, drawable 20, top padding 10 and
                    // bottom padding 4 give (60 - 20 + 10 - 4) / 2 = 23.
                    top = centerIncludePadding ? (getHeight() - h) : getHeight() - h + getCompoundPaddingTop() - getCompoundPaddingBottom();
                    top /= 2;
                    break;
                case Gravity.BOTTOM:
                    top = centerIncludePadding ? getHeight() - h : getHeight() - h + getCompoundPaddingTop() - getCompoundPaddingBottom();
                    break;
            }
            buttonDrawable.setBounds(left, top, w + left, h + top);
            buttonDrawable.draw(canvas);
        }
    }

    @Override
    public void setButtonDrawable(Drawable drawableId) {
        // A null argument keeps the current drawable and only refreshes the drawable state.
        if (drawableId != null) {
            // Detaches the old drawable so it stops invalidating this view.
            if (buttonDrawable != null) {
                buttonDrawable.setCallback(null);
                unscheduleDrawable(buttonDrawable);
            }
            Drawable d = drawableId;
            d.setCallback(this);
            d.setState(getDrawableState());
            d.setVisible(getVisibility() == View.VISIBLE, false);
            buttonDrawable = d;
            buttonDrawable.setState(null);
            setMinHeight(buttonDrawable.getIntrinsicHeight());
        }
        refreshDrawableState();
    }

    /**
     * 中心位置是否包含padding允许的宽度
     *
     * @param centerIncludePadding
     */
    public void setCenterIncludePadding(boolean centerIncludePadding) {
        this.centerIncludePadding = centerIncludePadding;
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Lets invalidations and animation callbacks from the private drawable be accepted by this
        // view.
        return super.verifyDrawable(who) || who == buttonDrawable;
    }
}
