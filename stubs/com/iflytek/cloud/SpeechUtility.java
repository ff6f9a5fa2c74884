// Stand-in for the iFlytek speech SDK (com.iflytek.cloud.SpeechUtility), a native engine no registry serves:
// set-up is accepted and kept; no speech service runs here.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;
    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility(params);
        }
        return utility;
    }
}
