package com.chinamobile.mcloud.sdk.base.data.querySubscribeRelation;

import java.io.Serializable;
import java.util.List;

/**
 * Membership subscriptions of the user; any contract subscription makes a member.
 */
public class McsQuerySubscribeRelationRsp implements Serializable {
    public QuerySubscribeRelationResp querySubscribeRelationResp;

    public static class QuerySubscribeRelationResp implements Serializable {
        public List<Object> contractSubscriptions;
    }
}
