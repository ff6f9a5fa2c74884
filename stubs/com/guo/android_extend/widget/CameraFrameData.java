// Stand-in for android_extend (com.guo.android_extend.widget.CameraFrameData), which no registry serves: one
// preview frame with what the listener's onPreview returned for it.
package com.guo.android_extend.widget;

public class CameraFrameData {
    private final byte[] data;
    private final int width;
    private final int height;
    private final int format;
    private final Object params;

    public CameraFrameData(byte[] data, int width, int height, int format, Object params) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.format = format;
        this.params = params;
    }

    public Object getParams() {
        return params;
    }
}
