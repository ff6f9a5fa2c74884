package com.huawei.mcs.util;

import com.google.gson.Gson;

/**
 * JSON of the cloud service's requests and answers.
 */
public class JsonSerializer {
    private final Gson gson = new Gson();

    public String a(Object o) {
        return gson.toJson(o);
    }

    public <T> T a(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
