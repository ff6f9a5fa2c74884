package com.chinamobile.mcloud.sdk.base.data.fmaliy;

import java.io.Serializable;

/**
 * A member of a family cloud; relation 0 is its owner.
 */
public class CloudMember implements Serializable {
    public CommonAccountInfo commonAccountInfo;
    public String nickname;
    public String cloudNickName;
    public String userImageURL;
    public int relation;
    public boolean isSelected;
}
