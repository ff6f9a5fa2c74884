/*
 * Maps one advertInfo XML element onto a card's title, text, picture URL, link type and link.
 * Every element is optional, so absent ones leave null, and unknown ones are skipped.
 */
package com.chinamobile.mcloud.sdk.base.data.getAdvert;

import java.io.Serializable;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * An advert or function card.
 */
@Root(name = "advertInfo", strict = false)
public class AdvertInfo implements Serializable {
    @Element(name = "title", required = false)
    public String title;
    @Element(name = "content", required = false)
    public String content;
    @Element(name = "imgUrl", required = false)
    public String imgUrl;
    @Element(name = "linkType", required = false)
    public String linkType;
    @Element(name = "linkUrl", required = false)
    public String linkUrl;
}
