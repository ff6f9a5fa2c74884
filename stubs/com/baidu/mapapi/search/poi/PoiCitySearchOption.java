// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.poi.PoiCitySearchOption): what a place search looks for.
package com.baidu.mapapi.search.poi;

public class PoiCitySearchOption {

    String keyword;

    public PoiCitySearchOption keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }
}
