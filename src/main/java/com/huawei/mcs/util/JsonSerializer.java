package com.huawei.mcs.util;

import com.google.gson.Gson;

/**
 * JSON of the cloud service's requests and answers.
 */
public class JsonSerializer {
    private final Gson gson = new Gson();

    public String toJson(Object o) {
        return gson.toJson(o);
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
