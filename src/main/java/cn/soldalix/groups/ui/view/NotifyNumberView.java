/*
 * A badge that shows either a count or a plain dot. When the custom-layout attribute is true,
 * which is its default, init inflates the chosen layout, applies the drawables and text size from
 * attributes, and sets the initial number. Otherwise the children come from XML and are found in
 * onFinishInflate. setNumber hides the whole view for 0, shows only the dot for negative values,
 * shows the number from 1 to 99, and shows "..." above 99.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.ViewUtil;

/**
 * 带数字的通知标记
 */
public class NotifyNumberView extends LinearLayout{

	private TextView countView;

	private ImageView circleView;

    private boolean useCustomLayout;


    public NotifyNumberView(Context context) {
        super(context);
        init(context, null);
    }

    public NotifyNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void findViews() {
        countView = (TextView)findViewById(R.id.count);
        circleView = (ImageView)findViewById(R.id.circle);
    }


    protected void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(
                attrs, R.styleable.NotifyNumberView);

        // Attributes are read by index into the NotifyNumberView styleable array, so these indices
        // must follow the declared attribute order.
        useCustomLayout = ta.getBoolean(0, true);
        if (!useCustomLayout) {
            ta.recycle();
            return;
        }

        int layoutId = ta.getResourceId(1, R.layout.notify_number_view_inner);
        Drawable background = ta.getDrawable(4);
        Drawable notifyDrawable = ta.getDrawable(2);
        // The number defaults to 0, so without this attribute setNumber below leaves the whole
        // badge hidden.
        int number = ta.getInteger(3, 0);
        int textSizeResId = ta.getResourceId(5, R.dimen.ts_24);
        ta.recycle();

        // The layout is attached to this view, so findViews can find the count and dot inside it.
        inflate(context, layoutId, this);

        findViews();

        if (countView != null) {
            countView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(textSizeResId));
        }

        if (background != null) {
            countView.setBackgroundDrawable(background);
        }

        if (notifyDrawable != null) {
            circleView.setImageDrawable(notifyDrawable);
        }

        if (ViewUtil.isTextEmpty(countView)) {
            countView.setVisibility(GONE);
        }

        setNumber(number);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In custom-layout mode, init has already found the children.
        if (useCustomLayout) {
            return;
        }
        findViews();
    }

    public void setNotifyDrawable(Drawable drawable) {
        if (circleView != null) {
            circleView.setImageDrawable(drawable);
        }
    }

    public void setNotifyResource(@DrawableRes int res) {
        if (circleView != null) {
            circleView.setImageResource(res);
        }
    }

	/**
	 * Examples: 5 shows "5", 120 shows "...", and -1 shows only the dot. Each call sets the
	 * visibility of both children, so the last call decides the state.
	 */
	public void setNumber(int count) {
        if (count == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            if (count < 0) {
                circleView.setVisibility(VISIBLE);
                countView.setVisibility(GONE);
            } else {
                circleView.setVisibility(GONE);
                countView.setVisibility(VISIBLE);
                if (count <= 99) {
                    countView.setText(String.valueOf(count));
                } else {
                    countView.setText("...");
                }
            }
		}
	}

    public void setNumberBgDrawable(Drawable drawable) {
        if (countView != null) {
            countView.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Shows any text in the count view and hides the dot, without the 99 limit or the zero check
     * that setNumber applies.
     */
    public void setText(CharSequence text) {
        setVisibility(VISIBLE);
        circleView.setVisibility(GONE);
        countView.setVisibility(VISIBLE);
        countView.setText(text);
    }
}
