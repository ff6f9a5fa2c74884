/*
 * Holds a stack of panel children, some of them ViewStubs, that show in the space the soft
 * keyboard leaves, driven by keyboard show and hide callbacks. onKeyboardShow records that the
 * keyboard is up, hides every child and drops the spacer. show then either reveals the chosen
 * child at once or, while the keyboard is up, posts message 0 for 300 ms later, which
 * handleMessage turns into showChild on showViewIndex. When the keyboard goes away with a panel
 * chosen but none visible, a spacer is added and the children's heights are set to the keyboard
 * height, so the area keeps its size.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;

public class DetectKeyboardFooterPanel extends FrameLayout implements KeyboardListener, Handler.Callback {

    /**
     * True between a keyboard show and the next keyboard hide; while it holds, show defers instead
     * of revealing at once.
     */
    private boolean pendingShow;
    private Handler handler;
    /**
     * Index of the chosen child, -1 for none; read again when the delayed message fires.
     */
    private int showViewIndex = -1;
    private ImageView spacerView;
    private OnChildHideListener hideListener;

    private OnChildInflateListener inflateListener;

    private OnChildShowListener showListener;

    public DetectKeyboardFooterPanel(Context context) {
        super(context);
        init();
    }

    public DetectKeyboardFooterPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DetectKeyboardFooterPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public DetectKeyboardFooterPanel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    public void onLayoutChanged(boolean isLayoutSizeChanged, int left, int right, int top, int bottom) {

    }

    /**
     * Only child 0 is compared, so if it already has this height no child is changed. This needs
     * at least one child and FrameLayout params on child 0.
     */
    private void setChildHeight(int height) {
        LayoutParams params = (LayoutParams) getChildAt(0).getLayoutParams();
        if (params.height == height) {
            return;
        }
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            params = (LayoutParams) child.getLayoutParams();
            params.height = height;
            child.setLayoutParams(params);
        }
    }

    /**
     * Cancels any deferred show and clears the chosen index, then hides each visible child other
     * than the spacer, passing its index to the hide listener. Returns true when at least one
     * child was hidden.
     */
    public boolean hideAllChildren() {
        handler.removeMessages(0);
        showViewIndex = -1;
        final int count = getChildCount();
        boolean hasShow = false;
        for (int i = 0; i < count; i++) {
            final View view = getChildAt(i);
            if (view != spacerView && view.getVisibility() == VISIBLE) {
                view.setVisibility(GONE);
                hasShow = true;
                if (hideListener != null) {
                    hideListener.onChildHidden(this, view, i);
                }
            }
        }
        return hasShow;
    }

    @Override
    public boolean canShowPanel()
    {
        return true;
    }

    @Override
    public boolean onKeyboardHide(int height) {
        pendingShow = false;
        // Any visible child, the spacer included, ends this early so a shown panel keeps its size;
        // only a chosen but hidden panel gets the spacer and the child heights set.
        if (showViewIndex > -1) {
            final int count = getChildCount();
            for (int i = 0; i < count; i++) {
                final View view = getChildAt(i);
                if (view.getVisibility() == VISIBLE) {
                    return false;
                }
            }
            resizePanel(height);
        } else {
            // With no child chosen, the children are sized to the keyboard height ahead of the
            // next show.
            setChildHeight(height);
        }
        return false;
    }

    @Override
    public void onKeyboardShow(int height) {
        pendingShow = true;
        hideAllChildren();
        removeSpacerInLayout();
    }

    /**
     * A ViewStub at index is inflated in its place, and the inflate listener gets the stub's own
     * id. A fixed positive height below the stored keyboard height is raised to it: a 200 px panel
     * with a 300 px keyboard becomes 300 px, while MATCH_PARENT and WRAP_CONTENT stay as they are.
     */
    private boolean showChild(int index) {
        View view = getChildAt(index);
        if (view instanceof ViewStub) {
            int layoutId = view.getId();
            view = ((ViewStub) view).inflate();
            if (view == null) {
                removeSpacer();
                return false;
            }
            if (inflateListener != null) {
                inflateListener.onChildInflated(this, view, index, layoutId);
            }
            if (KeyboardHeightUtils.hasKeyboardHeight(getContext())) {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                int n = KeyboardHeightUtils.getKeyboardHeight();
                if (layoutParams.height > 0 && layoutParams.height < n) {
                    layoutParams.height = n;
                }
            }
        }
        // The show listener runs before the view becomes VISIBLE.
        if (showListener != null) {
            showListener.onChildShown(this, view, index);
        }
        view.setVisibility(VISIBLE);

        // The shown child now fills the area, so the spacer is removed.
        removeSpacer();
        return true;
    }

    public void setOnShowListener(OnChildShowListener listener) {
        this.showListener = listener;
    }

    private void init() {
        handler = new Handler(this);
    }

    /**
     * The spacer is created once, then removed and re-added so that it always sits last with the
     * new height; the InLayout calls add it without requesting a new layout.
     */
    public void addSpacer(int height) {
        if (spacerView == null) {
            spacerView = new ImageView(getContext());
            spacerView.setBackgroundResource(R.drawable.bg_content);
        }

        if (spacerView.getParent() != null) {
            removeViewInLayout(spacerView);
        }
        this.addViewInLayout(spacerView, getChildCount(), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    /**
     * Also cancels a deferred show. The spacer is treated like any other child here, and
     * showViewIndex is left unchanged.
     */
    public void hideOtherChildren(int index) {
        handler.removeMessages(0);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            if (i != index) {
                View view = getChildAt(i);
                if (view.getVisibility() == VISIBLE) {
                    view.setVisibility(GONE);
                    if (hideListener != null) {
                        hideListener.onChildHidden(this, view, i);
                    }
                }
            }
        }
    }

    public void resizePanel(int keyboardHeight) {
        if (showViewIndex < 0) {
            return;
        }
        addSpacer(keyboardHeight);
        setChildHeight(keyboardHeight);
    }

    /**
     * With the keyboard up, the child appears 300 ms later through handleMessage, which uses
     * whatever showViewIndex holds by then, so another call before that changes which child shows.
     */
    public void show(int index) {
        if (!pendingShow) {
            showViewIndex = index;
            showChild(index);
        } else {
            handler.sendEmptyMessageDelayed(0, 300);
            showViewIndex = index;
        }
    }

    public int getShowViewIndex() {
        return showViewIndex;
    }

    public void setDetectKeyboardRelativeLayout(DetectKeyboardRelativeLayout popLayout) {

    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            if (showViewIndex > -1) {
                showChild(showViewIndex);
                return true;
            }
        }
        return false;
    }

    public void removeSpacer() {
        if (spacerView != null && spacerView.getParent() != null) {
            removeView(spacerView);
        }
    }

    /**
     * Removes the spacer without requesting layout; onKeyboardShow uses it, and the enclosing
     * layout can call that from inside a layout or measure pass.
     */
    public void removeSpacerInLayout() {
        if (spacerView != null && spacerView.getParent() != null) {
            removeViewInLayout(spacerView);
        }
    }

    public void setOnHideListener(OnChildHideListener listener) {
        this.hideListener = listener;
    }

    public void setOnInflateListener(OnChildInflateListener inflateListener) {
        this.inflateListener = inflateListener;
    }

    public interface OnChildHideListener {

        void onChildHidden(DetectKeyboardFooterPanel panel, View view, int index);
    }

    public interface OnChildInflateListener {

        void onChildInflated(DetectKeyboardFooterPanel panel, View view, int index, int viewId);
    }

    public interface OnChildShowListener {

        void onChildShown(DetectKeyboardFooterPanel panel, View view, int index);
    }
}
