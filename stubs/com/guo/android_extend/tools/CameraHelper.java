// Stand-in for android_extend (com.guo.android_extend.tools.CameraHelper), which no registry serves: focuses
// the camera on the touched point of the preview view.
package com.guo.android_extend.tools;

import android.graphics.Rect;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;

import java.util.Collections;

public class CameraHelper {

    public static void touchFocus(Camera camera, MotionEvent event, View view, Camera.AutoFocusCallback callback) {
        if (camera == null || event == null || view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        // camera focus coordinates run from -1000 to 1000 across the preview
        int x = (int) (event.getX() / view.getWidth() * 2000 - 1000);
        int y = (int) (event.getY() / view.getHeight() * 2000 - 1000);
        int half = 100;
        Rect area = new Rect(clamp(x - half), clamp(y - half), clamp(x + half), clamp(y + half));
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getMaxNumFocusAreas() > 0) {
            parameters.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
            camera.setParameters(parameters);
        }
        camera.cancelAutoFocus();
        camera.autoFocus(callback);
    }

    private static int clamp(int value) {
        return Math.max(-1000, Math.min(1000, value));
    }
}
