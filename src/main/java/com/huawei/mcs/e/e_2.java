package com.huawei.mcs.e;

import com.google.gson.Gson;

/**
 * JSON of the cloud service's requests and answers.
 */
public class e_2 {
    private final Gson gson = new Gson();

    public String a(Object o) {
        return gson.toJson(o);
    }

    public <T> T a(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
