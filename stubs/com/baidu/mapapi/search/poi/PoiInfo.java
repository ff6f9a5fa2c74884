// Stand-in for the Baidu map SDK (PoiInfo): one place, its name, address and point.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String address;
    public LatLng location;
}
