// Stand-in for the ArcSoft face tracking SDK (com.arcsoft.facetracking.AFT_FSDKEngine), a licensed native
// engine no registry serves. Nothing here can detect faces: initialisation answers "not available" and
// detection finds no face.
package com.arcsoft.facetracking;

import java.util.List;

public class AFT_FSDKEngine {
    public static final int MOK = 0;
    public static final int MERR_NO_ENGINE = 0x7001;

    private boolean initialised;

    public int AFT_FSDK_InitialFaceEngine(String appId, String sdkKey, int orientPriority, int scale, int maxFaceNumber) {
        initialised = false;
        return MERR_NO_ENGINE;
    }

    public int AFT_FSDK_FaceFeatureDetect(byte[] data, int width, int height, int format, List<AFT_FSDKFace> faces) {
        return initialised ? MOK : MERR_NO_ENGINE;
    }

    public int AFT_FSDK_UninitialFaceEngine() {
        initialised = false;
        return MOK;
    }
}
