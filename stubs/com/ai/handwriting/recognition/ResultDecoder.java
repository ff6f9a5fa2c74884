// Stand-in for the handwriting recognition engine (com.ai.handwriting.recognition.ResultDecoder), a native
// engine no registry serves. It collects the stroke points ("x,y," pairs, "-1,0," between strokes, "-1,-1" at
// the end); with no engine here, a finished writing is answered with code "-1" (nothing recognised).
package com.ai.handwriting.recognition;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultDecoder {
    public static final String CODE_NOT_RECOGNISED = "-1";

    public final StringBuilder strokes = new StringBuilder();

    public ResultDecoder(Context context) {
    }

    /** "" while nothing has been written; otherwise the engine's answer, and the strokes are cleared. */
    public String fetchResult() {
        if (strokes.length() == 0) {
            return "";
        }
        strokes.setLength(0);
        try {
            return new JSONObject().put("code", CODE_NOT_RECOGNISED).put("result", "").toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /** The text of a recognition result. */
    public String decode(String result) {
        return result == null ? null : result.trim();
    }
}
