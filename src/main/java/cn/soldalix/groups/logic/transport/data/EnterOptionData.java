package cn.soldalix.groups.logic.transport.data;

import java.io.Serializable;
import cn.soldalix.groups.utils.JsonUtils;

public class EnterOptionData implements Serializable {


    public String options;
    public String required;
    public String type;

    public static EnterOptionData fromJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, EnterOptionData.class);
        } catch (Exception e) {
            return null;
        }
    }

    public String toJson() {
        return JsonUtils.getGson().toJson(this);
    }
}
