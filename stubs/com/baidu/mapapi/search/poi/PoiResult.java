// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.poi.PoiResult): the places a search found; null when
// the search failed.
package com.baidu.mapapi.search.poi;

import java.util.List;

public class PoiResult {

    private final List<PoiInfo> allPoi;

    PoiResult(List<PoiInfo> allPoi) {
        this.allPoi = allPoi;
    }

    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }
}
