/*
 * Simple XML reads the root element and skips unknown ones. Because resultCode has no initializer
 * and required=false, a missing element leaves it at 0.
 */
package com.chinamobile.mcloud.sdk.base.data.qryOneDayChange;

import java.io.Serializable;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Answer of a change query; resultCode 0 is success.
 */
@Root(name = "root", strict = false)
public class McsQryOneDayChangeRsp implements Serializable {
    @Element(name = "resultCode", required = false)
    public int resultCode;
    @Element(name = "qryResentChangeRspObject", required = false)
    public McsQryOneDayChangeResObject qryResentChangeRspObject;
}
