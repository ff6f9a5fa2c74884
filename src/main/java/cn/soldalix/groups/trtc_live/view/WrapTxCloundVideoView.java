/*
 * Video view that records the right and bottom edges of each layout it passes on, and skips a pass
 * unless one edge lies strictly between 100 and its recorded value; measuring is left to the
 * parent class.
 */
package cn.soldalix.groups.trtc_live.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class WrapTxCloundVideoView extends TXCloudVideoView {
    /**
     * Zero means nothing is recorded yet, so the first layout always runs.
     */
    int lastWidth;
    int lastHeight;
    public WrapTxCloundVideoView(Context context) {
        super(context);
    }

    public WrapTxCloundVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // With 720 and 1280 recorded, r=720, b=1280 is skipped and r=500 runs, as 500 lies in
        // (100, 720); skipped passes keep the old values.
        boolean cancle = false;
        //宽、高都已记录，且新的宽、高都不在 (100, 上次大小) 之间时，跳过布局
        if (lastWidth != 0 && (r <= 100 || r >= lastWidth)
                && lastHeight != 0 && (b <= 100 || b >= lastHeight)) {
            cancle = true;
        }
        if (cancle) {
            return;
        }
        lastWidth = r;
        lastHeight = b;
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }
}
