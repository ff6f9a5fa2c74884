// Stand-in for the Baidu map SDK's place search (com.baidu.mapapi.search.poi.PoiSearch), a map service no registry
// serves for the JVM: the keyword is asked of the map service's stand-in on this machine (the platform stand-in's
// GET /map/place/search, stubs/server/ScreenCalls, at the address the setting groups.base.url names), off the main
// thread; the places found reach the listener on the main thread (no places when the search failed).
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        listener = null;
    }

    public boolean searchInCity(final PoiCitySearchOption option) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final PoiResult result = new PoiResult(search(option.keyword));
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onGetPoiResult(result);
                        }
                    }
                });
            }
        }).start();
        return true;
    }

    private static List<PoiInfo> search(String keyword) {
        List<PoiInfo> found = new ArrayList<>();
        try {
            URL url = new URL(System.getProperty("groups.base.url", "http://127.0.0.1") + "/map/place/search?query="
                    + URLEncoder.encode(keyword == null ? "" : keyword, "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                for (JsonElement e : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("results")) {
                    JsonObject o = e.getAsJsonObject();
                    JsonObject at = o.getAsJsonObject("location");
                    PoiInfo poi = new PoiInfo();
                    poi.name = o.get("name").getAsString();
                    poi.address = o.get("address").getAsString();
                    poi.location = new LatLng(at.get("lat").getAsDouble(), at.get("lng").getAsDouble());
                    found.add(poi);
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
        return found;
    }
}
