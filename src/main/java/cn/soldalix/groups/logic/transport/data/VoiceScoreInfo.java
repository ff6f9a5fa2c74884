/*
 * Reads a float score from JSON; fromJson returns null on any parse failure, and an absent score
 * stays 0.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

public class VoiceScoreInfo {
    private float score;

    public static VoiceScoreInfo fromJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, VoiceScoreInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    public float getScore() {
        return score;
    }
}
