/*
 * Describes a third-party login request that Simple XML maps to and from a root element. Every
 * annotated field is an optional child element of that root, named as in its annotation (UID,
 * verfycode and so on). The field clientkey_decrypt carries no annotation, so it is held only in
 * memory and takes no part in the XML.
 */
package com.chinamobile.mcloud.sdk.base.data.thirdlogin;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Simple XML names the outer element root, so each field below appears as a direct child of it.
 */
@Root(name = "root")
public class McsThirdLoginReq {
	/**
	 * With required set to false, a missing element does not fail deserialization; the field just
	 * stays null.
	 */
	@Element(name = "clientType", required = false)
	public String clientType;
	@Element(name = "msisdn", required = false)
	public String msisdn;
	@Element(name = "pinType", required = false)
	public String pinType;
	@Element(name = "dycpwd", required = false)
	public String dycpwd;
	@Element(name = "random", required = false)
	public String random;
	@Element(name = "cpid", required = false)
	public String cpid;
	@Element(name = "version", required = false)
	public String version;
	@Element(name = "loginMode", required = false)
	public String loginMode;
	@Element(name = "UID", required = false)
	public String UID;
	public String clientkey_decrypt;
	@Element(name = "clientkey_encrypt", required = false)
	public String clientkey_encrypt;
	@Element(name = "verfycode", required = false)
	public String verfycode;
	@Element(name = "extInfo", required = false)
	public String extInfo;
	@Element(name = "srvInfoVer", required = false)
	public String srvInfoVer;
	@Element(name = "secInfo", required = false)
	public String secInfo;
	@Element(name = "mac", required = false)
	public String mac;
}
