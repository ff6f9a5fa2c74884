/*
 * Parses an XML root holding a numeric result code and an advertInfos list whose entries are
 * advertInfo elements. A missing list leaves advertInfos null, not empty.
 */
package com.chinamobile.mcloud.sdk.base.data.getAdvert;

import java.io.Serializable;
import java.util.List;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Adverts of one position; resultCode 0 is success.
 */
@Root(name = "root", strict = false)
public class McsGetAdvertRsp implements Serializable {
    @Element(name = "resultCode", required = false)
    public int resultCode;
    @ElementList(name = "advertInfos", entry = "advertInfo", required = false)
    public List<AdvertInfo> advertInfos;
}
