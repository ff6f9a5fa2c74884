/*
 * Response holding the call result and the member list of one family cloud, each member with
 * names, a picture and a relation.
 */
package com.chinamobile.mcloud.sdk.base.data.fmaliy.querycloudmember;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudMember;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.Result;
import java.io.Serializable;
import java.util.List;

/**
 * Members of a family cloud.
 */
public class QueryCloudMemberRsp implements Serializable {
    public Result result;
    public List<CloudMember> cloudMemberList;
}
