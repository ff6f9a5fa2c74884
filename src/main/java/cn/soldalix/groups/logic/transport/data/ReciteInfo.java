package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

public class ReciteInfo {

    public static ReciteInfo fromJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, ReciteInfo.class);
        } catch (Exception e) {
            return null;
        }
    }
}
