/*
 * Identifies one family cloud by its id and display name, together with an account record.
 */
package com.chinamobile.mcloud.sdk.base.data.fmaliy;

import java.io.Serializable;

/**
 * A family cloud.
 */
public class FamilyCloud implements Serializable {
    public String cloudID;
    public String cloudName;
    public CommonAccountInfo commonAccountInfo;
}
