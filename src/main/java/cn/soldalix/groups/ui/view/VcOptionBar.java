/*
 * Builds, in code, a vertical bar of two rows: a row of text buttons that forward clicks to one
 * OptionBarListener, and a hidden pen panel with colour swatches, stroke-size dots and a
 * doodle-permission checkbox. The pen button only toggles that panel; every other control calls
 * the listener if one is set and does nothing otherwise. The host drives the bar through setters:
 * setRelationName switches the target label and shows the refresh button, onRelationBound hides
 * refresh again from any thread, and the set...Visibility methods show or hide single buttons.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;

/**
 * 课堂投屏的操作条：选择对象（显示所选对象的名字，右边“刷新”重新绑定）、截屏、上一页/下一页、暂停、
 * 清除、画笔（展开颜色和粗细）、允许涂鸦、结束。点击都交给 OptionBarListener。
 */
public class VcOptionBar extends LinearLayout implements View.OnClickListener {

    public interface OptionBarListener {
        void onSelectTarget();

        void onScreenshot();

        void stop();

        void onClean();

        void onPrevious();

        void onPauseClick();

        void next();

        void setDoodlePermission(boolean hasPermission);

        void refreshGroupRelation();

        void onColorSelected(int color);

        void onStrokeChanged(float stroke);
    }

    /**
     * Colour resource ids, resolved to colour values once in init; each becomes one round swatch,
     * in this order.
     */
    private static final int[] COLORS = {R.color.vc_paint_read_color, R.color.vc_paint_blue_color,
            R.color.vc_paint_yellow_color, R.color.vc_paint_green_color};
    /**
     * Dimension resource ids for pen widths, read as whole pixels in init; each becomes one grey
     * dot.
     */
    private static final int[] STROKES = {R.dimen.vc_paint_small_size, R.dimen.vc_paint_size, R.dimen.vc_paint_big_size};

    /**
     * Bound to the main looper so onRelationBound can change views when called from a background
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * May stay null; every callback checks it before calling.
     */
    private OptionBarListener listener;
    private TextView targetView;
    private TextView refreshView;
    private TextView screenView;
    private TextView prevView;
    private TextView nextView;
    private TextView pauseView;
    private TextView cleanView;
    private TextView penView;
    private TextView stopView;
    private LinearLayout penPanel;

    public VcOptionBar(Context context) {
        super(context);
        init();
    }

    public VcOptionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VcOptionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Converts dp to pixels for this display, truncating any fraction; e.g. 10dp at density 2.0
     * gives 20px.
     */
    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    /**
     * Creates a centred, padded text button, appends it to the given row and routes its clicks to
     * this bar's onClick, which tells the buttons apart by identity.
     */
    private TextView addButton(LinearLayout row, int textRes) {
        TextView button = new TextView(getContext());
        button.setText(textRes);
        button.setGravity(Gravity.CENTER);
        button.setPadding(dp(10), dp(8), dp(10), dp(8));
        button.setOnClickListener(this);
        row.addView(button);
        return button;
    }

    private void init() {
        setOrientation(VERTICAL);
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        addView(row);
        // The button fields are kept so onClick can compare the clicked view against them; the
        // order of these calls is the left-to-right order in the row.
        targetView = addButton(row, R.string.vc_option_select_target);
        refreshView = addButton(row, R.string.vc_option_refresh);
        // Refresh starts hidden and appears only after setRelationName gets a non-empty name.
        refreshView.setVisibility(GONE);
        screenView = addButton(row, R.string.vc_option_screenshot);
        prevView = addButton(row, R.string.vc_option_previous);
        nextView = addButton(row, R.string.vc_option_next);
        pauseView = addButton(row, R.string.vc_option_pause);
        cleanView = addButton(row, R.string.vc_option_clean);
        penView = addButton(row, R.string.vc_option_pen);
        stopView = addButton(row, R.string.vc_option_stop);

        penPanel = new LinearLayout(getContext());
        penPanel.setGravity(Gravity.CENTER_VERTICAL);
        penPanel.setVisibility(GONE);
        addView(penPanel);
        for (int res : COLORS) {
            // Declared final so each swatch's click listener captures its own colour value.
            final int color = getResources().getColor(res);
            View swatch = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(color);
            swatch.setBackground(shape);
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onColorSelected(color);
                    }
                }
            });
            LayoutParams lp = new LayoutParams(dp(24), dp(24));
            lp.setMargins(dp(6), dp(6), dp(6), dp(6));
            penPanel.addView(swatch, lp);
        }
        for (int res : STROKES) {
            // Pixel stroke width, reported to the listener as a float.
            final float stroke = getResources().getDimensionPixelSize(res);
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(0xFF666666);
            dot.setBackground(shape);
            dot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onStrokeChanged(stroke);
                    }
                }
            });
            // Dot diameter is twice the stroke but never under 8dp; e.g. at density 2 a 3px stroke
            // gets a 16px dot and a 12px stroke gets 24px.
            int size = Math.max(dp(8), (int) stroke * 2);
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(dp(8), dp(6), dp(8), dp(6));
            penPanel.addView(dot, lp);
        }
        // Reports every change at once, unchecking included, straight to setDoodlePermission.
        CheckBox permission = new CheckBox(getContext());
        permission.setText(R.string.vc_option_doodle_permission);
        permission.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.setDoodlePermission(isChecked);
                }
            }
        });
        penPanel.addView(permission);
    }

    public void setOnOptionClick(OptionBarListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The pen toggle is handled here and works even when no listener is set.
        if (v == penView) {
            penPanel.setVisibility(penPanel.getVisibility() == VISIBLE ? GONE : VISIBLE);
            return;
        }
        // Every remaining button needs a listener; without one the click is dropped.
        if (listener == null) {
            return;
        }
        if (v == targetView) {
            listener.onSelectTarget();
        } else if (v == refreshView) {
            listener.refreshGroupRelation();
        } else if (v == screenView) {
            listener.onScreenshot();
        } else if (v == prevView) {
            listener.onPrevious();
        } else if (v == nextView) {
            listener.next();
        } else if (v == pauseView) {
            listener.onPauseClick();
        } else if (v == cleanView) {
            listener.onClean();
        } else if (v == stopView) {
            listener.stop();
        }
    }

    /** 收起画笔面板 */
    public void collapse() {
        penPanel.setVisibility(GONE);
    }

    /** 所选对象的名字（显示在“选择对象”上），之后可“刷新”重新绑定 */
    public void setRelationName(String name) {
        // Null or empty restores the default prompt and hides refresh, so refresh shows only while
        // a name is displayed.
        if (name == null || name.length() == 0) {
            targetView.setText(R.string.vc_option_select_target);
            refreshView.setVisibility(GONE);
        } else {
            targetView.setText(name);
            refreshView.setVisibility(VISIBLE);
        }
    }

    /** 对象已绑定（可在任意线程调用） */
    public void onRelationBound() {
        // Posting makes this callable from any thread; only refresh is hidden, and the displayed
        // name stays.
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshView.setVisibility(GONE);
            }
        });
    }

    public void setPauseVisibility(int visibility) {
        pauseView.setVisibility(visibility);
    }

    public void setPenVisibility(int visibility) {
        penView.setVisibility(visibility);
        // Hiding the pen also collapses its panel, which would otherwise stay open with no button
        // left to close it.
        if (visibility != VISIBLE) {
            penPanel.setVisibility(GONE);
        }
    }

    public void setScreenVisibility(int visibility) {
        screenView.setVisibility(visibility);
    }

    public void setPrevNextVisibility(int visibility) {
        // Previous and next always share one visibility.
        prevView.setVisibility(visibility);
        nextView.setVisibility(visibility);
    }

    public void setCleanVisibility(int visibility) {
        cleanView.setVisibility(visibility);
    }
}
