// Stand-in for NewbieGuide (com.app.hubert.guide), which no registry serves: drawing extra decoration around
// a highlight once it is cut out of the dimmed overlay.
package com.app.hubert.guide.listener;

import android.graphics.Canvas;
import android.graphics.RectF;

public interface OnHighlightDrewListener {
    void onHighlightDrew(Canvas canvas, RectF rectF);
}
