package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/** The items of a rating (GroupServer.getRatingItems), each a RatingItem. */
public class RatingItemResp extends BaseResp {
    public List<RatingItem> items;
}
