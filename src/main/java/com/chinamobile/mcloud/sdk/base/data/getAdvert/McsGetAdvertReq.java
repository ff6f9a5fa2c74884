/*
 * Request written as an XML root element that holds the account, a start number, the advert
 * position and channel, the client version, and the area and province codes.
 */
package com.chinamobile.mcloud.sdk.base.data.getAdvert;

import java.io.Serializable;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Asks for the adverts of one position.
 */
@Root(name = "root", strict = false)
public class McsGetAdvertReq implements Serializable {
    @Element(name = "account", required = false)
    public String account;
    /**
     * The field is a primitive int, so it is written as 0 when never set.
     */
    @Element(name = "startNumber", required = false)
    public int startNumber;
    @Element(name = "advertPos", required = false)
    public String advertPos;
    @Element(name = "channel", required = false)
    public String channel;
    @Element(name = "version", required = false)
    public String version;
    @Element(name = "areaCode", required = false)
    public String areaCode;
    @Element(name = "provCode", required = false)
    public String provCode;
}
