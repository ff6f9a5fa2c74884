// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener): receives a place
// search's result.
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {

    void onGetPoiResult(PoiResult result);
}
