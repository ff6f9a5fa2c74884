/*
 * Wrapper for CycleSettings that converts to and from JSON with the Gson from JsonUtils.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

public class CycleSettingResp {
    private CycleSettings settings;

    /**
     * Returns null instead of throwing when the text cannot be parsed or is null.
     */
    public static CycleSettingResp fromJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, CycleSettingResp.class);
        } catch (Exception e) {
            return null;
        }
    }

    public String toJson() {
        return JsonUtils.getGson().toJson(this);
    }

    public CycleSettings getSettings() {
        return settings;
    }

    public void setSettings(CycleSettings settings) {
        this.settings = settings;
    }
}
