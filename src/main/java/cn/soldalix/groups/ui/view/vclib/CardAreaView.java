/*
 * A collapsible card widget: a fixed header with a colored tag, a title, two toggleable operation
 * icons and an arrow, plus a content container that callers fill from a layout resource.
 * Construction first inflates and wires the child views, then applies XML attributes through the
 * public setters, which need those children to exist. A click on the first icon flips the selected
 * flag and a click on the second flips the secondary flag, each reported to the
 * OnSelectStateListener after the icon's own selected state is updated. Any other click reaching
 * this view toggles expansion.
 */
package cn.soldalix.groups.ui.view.vclib;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;

public class CardAreaView extends FrameLayout implements View.OnClickListener {

    private View tagView;

    private TextView titleView;

    private ImageView operationIcon;

    private ImageView arrowIcon;

    /**
     * Kept in step with operationIcon's selected state by setSelectState; onClick flips it.
     */
    private boolean selected;

    private boolean expanded;

    private ImageView secOperationIcon;

    private boolean secSelected;

    private FrameLayout contentRoot;

    private int contentHeight;

    OnSelectStateListener eventListener;

    public CardAreaView(@NonNull Context context) {
        this(context, null);
    }

    public CardAreaView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CardAreaView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initViews must run before applyAttributes, because every setter called there writes to
        // child views looked up in initViews.
        initViews();
        applyAttributes(context, attrs);
    }


    /**
     * Attributes are read by their index in the CardAreaView styleable. A missing title yields
     * null, which setTitleText ignores; a missing tag color falls back to opaque black; -1 marks a
     * missing resource, so no icon or content layout is applied. Both operation icons end up
     * hidden when their booleans are absent.
     */
    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CardAreaView);
        String title = array.getString(6);
        setTitleText(title);
        int tagColor = array.getColor(5, 0xFF000000);
        setTagColor(tagColor);
        int operationIconRes = array.getResourceId(1, -1);
        if (operationIconRes != -1) {
            setOperationIconRes(operationIconRes);
        }
        int contentId = array.getResourceId(0, -1);
        if (contentId != -1) {
            inflateContent(contentId);
        }
        boolean showOperation = array.getBoolean(3, false);
        setShowOperationIcon(showOperation);
        boolean sec_operation_show = array.getBoolean(4, false);
        setSecOperationVisible(sec_operation_show);

        int secOperation = array.getResourceId(2, -1);
        setSecOperationIcon(secOperation);
        array.recycle();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Attaching to this makes the card layout a child of this FrameLayout, so the findViewById
        // calls below search it.
        inflater.inflate(R.layout.view_in_class_card_area, this, true);
        tagView = findViewById(R.id.tag);
        titleView = ((TextView) findViewById(R.id.title));
        operationIcon = ((ImageView) findViewById(R.id.operation_icon));
        arrowIcon = ((ImageView) findViewById(R.id.arrow));
        contentRoot = (FrameLayout) findViewById(R.id.content);
        secOperationIcon = (ImageView) findViewById(R.id.sec_operation_icon);
        // getId() here is the id the super constructor already took from XML, or NO_ID when none
        // was given.
        contentRoot.setTag(getId());
        operationIcon.setOnClickListener(this);
        secOperationIcon.setOnClickListener(this);
        // Registering the card itself means a click on any part that no child consumes reaches the
        // else branch of onClick and toggles expansion.
        setOnClickListener(this);
    }

    /**
     * Content is appended to contentRoot, so a second call stacks another layout. With
     * attachToRoot true, inflate returns contentRoot itself, not the root of the inflated layout.
     */
    public View inflateContent(@LayoutRes int contentId) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(contentId, contentRoot, true);
        measureContent();
        return view;
    }

    public void toggleExpanded() {
        setExpanded(!expanded);
    }

    /**
     * Content is shown or removed from layout at once (GONE, not INVISIBLE) while the arrow
     * animates over 200 ms; to is the absolute angle chained last (180 expanded, 0 collapsed) and
     * by is a relative 180-degree turn set only when collapsing.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        float to = 0;
        float by = 0;
        if (this.expanded) {
            to = 180;
        } else {
            by = 180;
        }
        contentRoot.setVisibility(expanded ? VISIBLE : GONE);
        arrowIcon.animate().rotationBy(by).rotation(to).setDuration(200).start();
    }

    public void setSecOperationVisible(boolean isShow) {
        secOperationIcon.setVisibility(isShow ? VISIBLE : GONE);
    }

    public boolean isSelectState() {
        return this.selected;
    }

    public void measureContent() {
        // Both specs are UNSPECIFIED, so the container reports the size its children want with no
        // parent limit; the 0 size is ignored in that mode.
        int wms = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int hms = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        contentRoot.measure(wms, hms);
        contentHeight = contentRoot.getMeasuredHeight();
    }

    public FrameLayout getContentRoot() {
        return contentRoot;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.operation_icon == id) {
            // The flag is flipped through the setter before the callback, so the listener gets the
            // new value: false becomes true and onSelectChanged receives true.
            boolean selectState = this.selected;
            setSelectState(!selectState);
            if (eventListener != null) {
                eventListener.onSelectChanged(this, selected);
            }
        } else if (R.id.sec_operation_icon == id) {
            boolean secState = this.secSelected;
            setSecSelectState(!secState);
            if (eventListener != null) {
                eventListener.onSecSelectChanged(this, secSelected);
            }
        } else {
            toggleExpanded();
        }
    }

    public void setContentClick(View.OnClickListener clickListener) {
        contentRoot.setOnClickListener(clickListener);
    }

    public void setEventListener(OnSelectStateListener listener) {
        this.eventListener = listener;
    }

    public void setOperationIconRes(@DrawableRes int res) {
        this.operationIcon.setImageResource(res);
    }

    public void setSecOperationIcon(@DrawableRes int res) {
        // -1 is the missing-attribute default from applyAttributes; it leaves the current image
        // untouched.
        if (res == -1) {
            return;
        }
        this.secOperationIcon.setImageResource(res);
    }

    public void setSecSelectState(boolean state) {
        this.secSelected = state;
        secOperationIcon.setSelected(secSelected);
    }

    public void setSelectState(boolean state) {
        this.selected = state;
        operationIcon.setSelected(selected);
    }

    public void setShowOperationIcon(boolean isShow) {
        // INVISIBLE keeps the icon's space in the header, unlike the secondary icon, which is set
        // GONE.
        operationIcon.setVisibility(isShow ? VISIBLE : INVISIBLE);
    }

    public void setTagColor(int color) {
        tagView.setBackgroundColor(color);
    }

    public void setTitleText(@StringRes int res) {
        titleView.setText(res);
    }

    public void setTitleText(String title) {
        if (title != null) {
            titleView.setText(title);
        }
    }

    public interface OnSelectStateListener {
        void onSelectChanged(View v, boolean selected);
        void onSecSelectChanged(View v, boolean selected);
    }
}
