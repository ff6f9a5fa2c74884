// Stand-in for Tencent TRTC (com.tencent.trtc.TRTCCloudDef): the room and video parameters.
package com.tencent.trtc;

/**
 * Carries only some of the fields of TRTC's TRTCParams and TRTCVideoEncParam.
 */
public class TRTCCloudDef {
    public static final int TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE = 0;
    public static final int TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT = 1;

    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public int roomId;
        public int role;
    }

    public static class TRTCVideoEncParam {
        public int videoResolution;
        public int videoResolutionMode;
        public int videoFps;
        public int videoBitrate;
    }
}
