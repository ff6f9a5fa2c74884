/*
 * Maps one mcsCatalogInfo XML element onto a catalog id and name; strict set to false lets the
 * reader skip elements the class has no field for.
 */
package com.chinamobile.mcloud.sdk.base.data;

import java.io.Serializable;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A catalog (folder) of the personal cloud.
 */
@Root(name = "mcsCatalogInfo", strict = false)
public class McsCatalogInfo implements Serializable {
    @Element(name = "catalogID", required = false)
    public String catalogID;
    @Element(name = "catalogName", required = false)
    public String catalogName;
}
