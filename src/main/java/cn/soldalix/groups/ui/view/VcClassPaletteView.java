/*
 * Palette bar for in-class drawing. It inflates its own layout and forwards taps on the
 * open-doodle, paint and clear buttons to a PaletteClickListener. It never changes its own views;
 * the getters expose the doodle bar, the open button and the paint button so the listener can
 * show, hide or restyle them.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;

public class VcClassPaletteView extends LinearLayout implements View.OnClickListener {
    public interface PaletteClickListener {
        void onOpenDoodleClick(int visibility);

        void onPaintClick();

        void onClearClick();
    }

    private View openDoodleView;
    private View doodleBarView;
    private View paintView;
    private View clearView;
    private Context context;

    private PaletteClickListener listener;

    public VcClassPaletteView(Context context) {
        this(context, null, 0);
    }

    public VcClassPaletteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VcClassPaletteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void bindViews() {
        openDoodleView = findViewById(R.id.open_doodle);
        doodleBarView = findViewById(R.id.doodle_bar);
        paintView = findViewById(R.id.paint);
        clearView = findViewById(R.id.clear);
        openDoodleView.setOnClickListener(this);
        paintView.setOnClickListener(this);
        clearView.setOnClickListener(this);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // Inflated straight into this view, so bindViews can find the buttons at once.
        LayoutInflater.from(this.context).inflate(R.layout.in_class_palette_view, this);
        bindViews();
    }

    public View getDoodleBarView() {
        return doodleBarView;
    }

    public View getOpenDoodleView() {
        return openDoodleView;
    }

    public View getPaintView() {
        return paintView;
    }

    /**
     * A listener must be set with setOnVcClassPaletteViewClick before any tap, since it is called
     * without a check.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.open_doodle) {
            // Passes the doodle bar's current visibility so the listener can decide whether to
            // show or hide it.
            listener.onOpenDoodleClick(doodleBarView.getVisibility());
        } else if (id == R.id.paint) {
            listener.onPaintClick();
        } else if (id == R.id.clear) {
            listener.onClearClick();
        }
    }

    public void setOnVcClassPaletteViewClick(PaletteClickListener listener) {
        this.listener = listener;
    }
}
