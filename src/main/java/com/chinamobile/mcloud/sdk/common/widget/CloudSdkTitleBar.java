/*
 * Builds the SDK's generic title bar entirely in code. init creates the left group (back arrow
 * plus a hidden text), a centred title and a right row. From left to right, the right row holds
 * the text, the third icon, the first icon, and the second icon wrapped in a frame with a badge.
 * Every right-side element starts GONE. The text is shown by a non-empty setRightText, the first
 * and second icons by a non-null click listener, and the third icon only by
 * setRightThirdImgResources.
 */
package com.chinamobile.mcloud.sdk.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.common.R;

/**
 * The SDK's title bar: a back arrow with an optional text on the left, the title in the middle,
 * and on the right a text and three icons (the second carries a count badge, e.g. running
 * transfers). Icons and the right text show only once they get a listener, a text or an image.
 */
public class CloudSdkTitleBar extends RelativeLayout {

    private LinearLayout mLeftLayout;
    private ImageView mIvBack;
    private TextView mTvBack;
    private TextView mTvTitle;
    private TextView mTvRight;
    private ImageView mIvRightFirst;
    private ImageView mIvRightSecond;
    private ImageView mIvRightThird;
    private TextView mTvCount;

    public CloudSdkTitleBar(Context context) {
        this(context, null);
    }

    public CloudSdkTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CloudSdkTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Converts dp to whole pixels, truncating; at density 2.75, 7dp gives 19px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void init(Context context) {
        setMinimumHeight(dp(48));
        setBackgroundColor(Color.WHITE);

        mLeftLayout = new LinearLayout(context);
        mLeftLayout.setOrientation(LinearLayout.HORIZONTAL);
        mLeftLayout.setGravity(Gravity.CENTER_VERTICAL);
        // The left group is the back tap target, so its 12dp side padding widens the touch area
        // around the arrow.
        mLeftLayout.setPadding(dp(12), 0, dp(12), 0);
        mIvBack = new ImageView(context);
        mIvBack.setImageResource(R.drawable.cloud_sdk_ic_back);
        mLeftLayout.addView(mIvBack, new LinearLayout.LayoutParams(dp(24), dp(24)));
        mTvBack = new TextView(context);
        mTvBack.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mTvBack.setTextColor(Color.BLACK);
        mTvBack.setVisibility(GONE);
        mLeftLayout.addView(mTvBack, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(48));
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftParams.addRule(CENTER_VERTICAL);
        addView(mLeftLayout, leftParams);

        mTvTitle = new TextView(context);
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mTvTitle.setTextColor(Color.BLACK);
        mTvTitle.setSingleLine(true);
        // A long title is cut in the middle and capped at 220dp, which keeps it from overlapping
        // the side groups.
        mTvTitle.setEllipsize(android.text.TextUtils.TruncateAt.MIDDLE);
        mTvTitle.setMaxWidth(dp(220));
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(mTvTitle, titleParams);

        LinearLayout right = new LinearLayout(context);
        right.setOrientation(LinearLayout.HORIZONTAL);
        right.setGravity(Gravity.CENTER_VERTICAL);
        right.setPadding(0, 0, dp(8), 0);
        mTvRight = new TextView(context);
        mTvRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mTvRight.setTextColor(Color.parseColor("#0060E6"));
        mTvRight.setPadding(dp(8), 0, dp(8), 0);
        mTvRight.setVisibility(GONE);
        right.addView(mTvRight);
        // A resource of 0 leaves the icon without an image; it gets one, and becomes visible, only
        // through setRightThirdImgResources.
        mIvRightThird = icon(context, 0);
        right.addView(mIvRightThird, new LinearLayout.LayoutParams(dp(40), dp(40)));
        mIvRightFirst = icon(context, R.drawable.cloud_sdk_ic_add);
        right.addView(mIvRightFirst, new LinearLayout.LayoutParams(dp(40), dp(40)));

        // The second icon sits in its own FrameLayout so the count badge can overlay its top-end
        // corner. The frame, not just the icon, has to be shown for either to appear.
        FrameLayout second = new FrameLayout(context);
        mIvRightSecond = icon(context, R.drawable.cloud_sdk_ic_transfer);
        second.addView(mIvRightSecond, new FrameLayout.LayoutParams(dp(40), dp(40)));
        mTvCount = new TextView(context);
        mTvCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        mTvCount.setTextColor(Color.WHITE);
        mTvCount.setGravity(Gravity.CENTER);
        // A 14dp minimum width with a 14dp height and a 7dp corner radius makes a one-digit badge
        // a circle; longer counts stretch it into a pill.
        mTvCount.setMinWidth(dp(14));
        mTvCount.setPadding(dp(3), 0, dp(3), 0);
        GradientDrawable badge = new GradientDrawable();
        badge.setColor(Color.RED);
        badge.setCornerRadius(dp(7));
        mTvCount.setBackground(badge);
        mTvCount.setVisibility(GONE);
        FrameLayout.LayoutParams countParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, dp(14));
        countParams.gravity = Gravity.TOP | Gravity.END;
        second.addView(mTvCount, countParams);
        second.setVisibility(GONE);
        right.addView(second);

        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(48));
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        rightParams.addRule(CENTER_VERTICAL);
        addView(right, rightParams);
    }

    /**
     * Every icon gets 8dp padding inside its 40dp box, leaving a 24dp image area, and starts
     * hidden.
     */
    private ImageView icon(Context context, int res) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        view.setPadding(dp(8), dp(8), dp(8), dp(8));
        if (res != 0) {
            view.setImageResource(res);
        }
        view.setVisibility(GONE);
        return view;
    }

    /**
     * Exposes the title view so callers can style it beyond setTitle.
     */
    public TextView getTvTitle() {
        return mTvTitle;
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public void setBackClickListener(OnClickListener listener) {
        // The listener sits on the whole left group, so taps on the arrow and on the back text
        // both reach it.
        mLeftLayout.setOnClickListener(listener);
    }

    /**
     * Text beside (or, with the arrow hidden, instead of) the back arrow; empty hides it.
     */
    public void setBackText(String text) {
        mTvBack.setText(text);
        // Null or empty text hides the back text; any other text shows it.
        mTvBack.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }

    public void setBackTextColor(int color) {
        mTvBack.setTextColor(color);
    }

    public void setLeftImgVisibility(int visibility) {
        mIvBack.setVisibility(visibility);
    }

    public void setRightText(String text) {
        mTvRight.setText(text);
        mTvRight.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }

    public void setRightTextClickListener(OnClickListener listener) {
        mTvRight.setOnClickListener(listener);
    }

    public void setRightFirstIconClickListener(OnClickListener listener) {
        mIvRightFirst.setOnClickListener(listener);
        // Passing null both removes the listener and hides the first icon.
        mIvRightFirst.setVisibility(listener == null ? GONE : VISIBLE);
    }

    public void setRightSecondIconClickListener(OnClickListener listener) {
        mIvRightSecond.setOnClickListener(listener);
        ((View) mIvRightSecond.getParent()).setVisibility(listener == null ? GONE : VISIBLE);
        mIvRightSecond.setVisibility(listener == null ? GONE : VISIBLE);
    }

    public void setRightThirdIconClickListener(OnClickListener listener) {
        // Unlike the first and second icons, this leaves visibility unchanged; the icon stays
        // hidden until an image is set.
        mIvRightThird.setOnClickListener(listener);
    }

    public void setRightThirdImgResources(int res) {
        mIvRightThird.setImageResource(res);
        mIvRightThird.setVisibility(VISIBLE);
    }

    /**
     * Shows or hides the badge on the second right icon.
     */
    public void setCountVisibility(int visibility) {
        // The badge is inside the second icon's frame, so VISIBLE here shows nothing while that
        // icon has no listener.
        mTvCount.setVisibility(visibility);
    }

    public void setMessageCount(String count) {
        // Only sets the text; an empty count still leaves the badge visible if it was shown.
        mTvCount.setText(count);
    }
}
