// Stand-in for NewbieGuide (com.app.hubert.guide.core.Builder), which no registry serves: shows the guide
// pages once per label, one after the other, as a dimmed layer over the activity with the highlighted areas
// cut out and each guide layout beside its area; a tap moves to the next page.
package com.app.hubert.guide.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.RelativeGuide;

import java.util.ArrayList;
import java.util.List;

public class Builder {
    private static final String PREFS = "NewbieGuide";

    private final Activity activity;
    private final List<GuidePage> pages = new ArrayList<>();
    private String label;

    public Builder(Activity activity) {
        this.activity = activity;
    }

    public Builder setLabel(String label) {
        this.label = label;
        return this;
    }

    public Builder addGuidePage(GuidePage page) {
        pages.add(page);
        return this;
    }

    /**
     * Unlike the library, this stub lets the label be left unset and then shows the guide on every
     * call. The library's show() throws IllegalArgumentException when the label is empty and
     * returns a Controller. It also counts shows against setShowCounter (default 1) and offers
     * alwaysShow(), neither of which exists here.
     */
    public void show() {
        if (activity == null || activity.isFinishing() || pages.isEmpty()) {
            return;
        }
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (label != null && prefs.getBoolean(label, false)) {
            return;
        }
        if (label != null) {
            prefs.edit().putBoolean(label, true).apply();
        }
        showPage((ViewGroup) activity.getWindow().getDecorView(), 0);
    }

    /**
     * Pages follow one another with no page or guide listeners. The library offers
     * setOnPageChangedListener and setOnGuideChangedListener for this.
     */
    private void showPage(final ViewGroup decor, final int index) {
        if (index >= pages.size()) {
            return;
        }
        final GuideLayer layer = new GuideLayer(activity, pages.get(index));
        layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decor.removeView(layer);
                showPage(decor, index + 1);
            }
        });
        decor.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static class GuideLayer extends FrameLayout {
        private final GuidePage page;
        private final Paint dimPaint = new Paint();
        private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        GuideLayer(Context context, GuidePage page) {
            super(context);
            this.page = page;
            setWillNotDraw(false);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            dimPaint.setColor(0xB2000000);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            LayoutInflater inflater = LayoutInflater.from(context);
            for (GuidePage.Area area : page.areas) {
                RelativeGuide guide = area.options != null ? area.options.relativeGuide : null;
                if (guide == null || guide.layout == 0) {
                    continue;
                }
                View view = inflater.inflate(guide.layout, this, false);
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                switch (guide.gravity) {
                    case Gravity.TOP:
                        lp.gravity = Gravity.BOTTOM;
                        lp.bottomMargin = (int) (context.getResources().getDisplayMetrics().heightPixels - area.rect.top);
                        break;
                    case Gravity.LEFT:
                        lp.gravity = Gravity.RIGHT;
                        lp.rightMargin = (int) (context.getResources().getDisplayMetrics().widthPixels - area.rect.left);
                        lp.topMargin = (int) area.rect.top;
                        break;
                    case Gravity.RIGHT:
                        lp.leftMargin = (int) area.rect.right;
                        lp.topMargin = (int) area.rect.top;
                        break;
                    default:
                        lp.topMargin = (int) area.rect.bottom;
                        break;
                }
                addView(view, lp);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), dimPaint);
            int[] offset = new int[2];
            getLocationOnScreen(offset);
            for (GuidePage.Area area : page.areas) {
                RectF rect = new RectF(area.rect);
                rect.offset(-offset[0], -offset[1]);
                if (area.shape == HighLight.Shape.CIRCLE) {
                    canvas.drawCircle(rect.centerX(), rect.centerY(), Math.max(rect.width(), rect.height()) / 2f, clearPaint);
                } else if (area.shape == HighLight.Shape.OVAL) {
                    canvas.drawOval(rect, clearPaint);
                } else if (area.shape == HighLight.Shape.ROUND_RECTANGLE) {
                    canvas.drawRoundRect(rect, area.round, area.round, clearPaint);
                } else {
                    canvas.drawRect(rect, clearPaint);
                }
                if (area.options != null && area.options.onHighlightDrewListener != null) {
                    area.options.onHighlightDrewListener.onHighlightDrew(canvas, rect);
                }
            }
            super.onDraw(canvas);
        }
    }
}
