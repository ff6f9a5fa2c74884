// Stand-in for the ArcSoft face tracking SDK (com.arcsoft.facetracking.AFT_FSDKFace): one tracked face.
package com.arcsoft.facetracking;

import android.graphics.Rect;

public class AFT_FSDKFace {
    private final Rect rect;

    public AFT_FSDKFace(Rect rect) {
        this.rect = new Rect(rect);
    }

    public Rect getRect() {
        return rect;
    }
}
