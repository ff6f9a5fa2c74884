/*
 * Detects the soft keyboard opening and closing and reports each change with a height to a
 * KeyboardListener, which also receives every layout callback. Three sources can fire: the bottom
 * window inset changing in fitSystemWindows, the layout bottom moving in onLayout, and, only after
 * setDetectOnMeasure(true), the measured height dropping below the tallest seen. Each change must
 * be at least minKeyboardHeight, which setCallback sets to 120 dp. keyboardShowing stops repeat
 * events, and a hide clears it only when the listener returns false. Each reported show height is
 * also passed to KeyboardHeightUtils for panels that size themselves to the keyboard.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;

import cn.soldalix.groups.ui.fragment.CardMessageListFragment;
import cn.soldalix.groups.utils.KeyboardUtils;

public class DetectKeyboardRelativeLayout extends MGRelativeLayout {

    private KeyboardListener keyboardListener;
    private boolean keyboardShowing;
    private int keyboardHeight;
    private int layoutBottom;
    private int lastBottom;
    private int maxHeight;
    /**
     * Bottom inset at the first fitSystemWindows call; it is added to each inset-based height.
     */
    private int fullHeight = -1;
    private int minKeyboardHeight;

    private boolean callOnKeyboardShowing;
    private boolean detectOnMeasure;
    /**
     * -1 until onLayout computes it once; after that it is added to heights from the inset path.
     */
    private int translucentOffset = -1;
    boolean clearTopInset;

    public DetectKeyboardRelativeLayout(Context context) {
        super(context);
    }

    public DetectKeyboardRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetectKeyboardRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DetectKeyboardRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setClearTopInset(boolean clearTopInset) {
        this.clearTopInset = clearTopInset;
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        if (clearTopInset && insets.top > 0) {
            insets.top = 0;
        }
        if (fullHeight == -1) {
            fullHeight = insets.bottom;
        }
        // Example: lastBottom 126 and a new bottom inset of 1026 give a rise of 900; with
        // fullHeight 126 and no offset, the reported height is 900 + 126 = 1026.
        if (insets.bottom - lastBottom >= minKeyboardHeight && !keyboardShowing) {
            if (keyboardListener != null && keyboardListener.canShowPanel()) {
                keyboardShowing = true;
                keyboardHeight = insets.bottom - lastBottom + fullHeight + (translucentOffset != -1 ? translucentOffset : 0);
                keyboardListener.onKeyboardShow(keyboardHeight);
                KeyboardHeightUtils.setKeyboardHeight(keyboardHeight);
            }
        } else if (lastBottom - insets.bottom >= minKeyboardHeight && keyboardShowing) {
            if (keyboardListener != null &&
                    !keyboardListener.onKeyboardHide(lastBottom - insets.bottom + fullHeight + (translucentOffset == -1 ? 0 : translucentOffset))) {
                keyboardShowing = false;
            }
        }

        // Kept for the next call's difference; a positive value here also lets onLayout compute
        // translucentOffset.
        lastBottom = insets.bottom;
        return super.fitSystemWindows(insets);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // layoutBottom still holds the previous bottom, so a bottom moving from 2000 to 1100 reads
        // as a 900 px keyboard.
        if (changed) {
            if (layoutBottom - bottom > minKeyboardHeight && !keyboardShowing) {
                if (keyboardListener != null && keyboardListener.canShowPanel()) {
                    keyboardShowing = true;
                    keyboardHeight = layoutBottom - bottom;
                    keyboardListener.onKeyboardShow(keyboardHeight);
                    KeyboardHeightUtils.setKeyboardHeight(keyboardHeight);
                }
            } else if (bottom - layoutBottom > minKeyboardHeight && keyboardShowing) {
                if (keyboardListener != null &&
                        !keyboardListener.onKeyboardHide(bottom - layoutBottom)) {
                    keyboardShowing = false;
                }
            }
            // Computed once, on the first changed layout after a positive inset and an earlier
            // layout. If its size equals the height already found, it becomes 0. Otherwise, with
            // the callOnKeyboardShowing option set and a keyboard showing, it is added to the
            // height and the listener is told again, e.g. 900 plus 63 gives 963.
            if (translucentOffset == -1 && this.lastBottom > 0 && layoutBottom > 0) {
                translucentOffset = layoutBottom - bottom;
                int offset = Math.abs(translucentOffset);
                if (offset == keyboardHeight) {
                    translucentOffset = 0;
                } else if (callOnKeyboardShowing && keyboardShowing && keyboardListener != null) {
                    keyboardHeight += translucentOffset;
                    keyboardListener.onKeyboardShow(keyboardHeight);
                    KeyboardHeightUtils.setKeyboardHeight(keyboardHeight);
                }
            }
        }
        super.onLayout(changed, left, top, right, bottom);
        // Recorded after super so that the next onLayout compares against this bottom.
        layoutBottom = bottom;
        if (keyboardListener != null) {
            keyboardListener.onLayoutChanged(changed, left, top, right, bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec size before super is compared with the tallest height seen. A drop of at least
        // minKeyboardHeight reports a show of maxHeight minus height (max 2000, spec 1100 gives
        // 900), and a return to maxHeight reports a hide with the stored height.
        if (detectOnMeasure) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            if (height > maxHeight) {
                maxHeight = height;
            }
            if (height > 0 && height < maxHeight && (maxHeight - height >= minKeyboardHeight)) {
                if (!keyboardShowing && keyboardListener != null) {
                    keyboardShowing = true;
                    keyboardHeight = maxHeight - height;
                    keyboardListener.onKeyboardShow(keyboardHeight);
                    KeyboardHeightUtils.setKeyboardHeight(keyboardHeight);
                }
            } else if (height > 0 && height == maxHeight) {
                if (keyboardShowing && keyboardListener != null
                        && !keyboardListener.onKeyboardHide(keyboardHeight)) {
                    keyboardShowing = false;
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured height after super can also raise maxHeight.
        if (detectOnMeasure) {
            int height = getMeasuredHeight();
            if (height > maxHeight) {
                maxHeight = height;
            }
        }
    }

    public void setCallOnKeyboardShowingWhileFixFitSystemWindows(boolean callOnKeyboardShowing) {
        this.callOnKeyboardShowing = callOnKeyboardShowing;
    }

    /**
     * fitsSystemWindows is turned on here on API 14 and up, unless the callback is a
     * CardMessageListFragment. The 120 dp threshold is also set here, so before this call it is 0.
     */
    public void setCallback(KeyboardListener callback) {
        this.keyboardListener = callback;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && !(callback instanceof CardMessageListFragment)) {
            setFitsSystemWindows(true);
        }
        minKeyboardHeight = KeyboardUtils.dpToPx(getContext(), 120F);
    }

    public void setDetectOnMeasure(boolean detectOnMeasure) {
        this.detectOnMeasure = detectOnMeasure;
    }

    /**
     * Overwrites the flag that every detection branch checks, so the next change is judged against
     * the value given here.
     */
    public void setKeyboardShowing(boolean keyboardShowing) {
        this.keyboardShowing = keyboardShowing;
    }

}
