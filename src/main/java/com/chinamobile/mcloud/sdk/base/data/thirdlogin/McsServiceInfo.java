/*
 * Simple XML maps the serverinfo element. With strict=false, any element other than isboUrl and
 * chargeUrl is skipped, and a missing one leaves its field null.
 */
package com.chinamobile.mcloud.sdk.base.data.thirdlogin;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Service addresses the login answer hands out.
 */
@Root(name = "serverinfo", strict = false)
public class McsServiceInfo {
    @Element(name = "isboUrl", required = false)
    public String isboUrl;
    @Element(name = "chargeUrl", required = false)
    public String chargeUrl;
}
