package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class ReplyListResp extends BaseResp {
    private Integer hasMore;
    private Integer pageIndex;
    private List<Reply> replies;
    /** The message the replies belong to, with its counts (key msg: message is the reply's text). */
    private Message msg;

    public Message getMessage() {
        return msg;
    }

    public Integer getHasMore() {
        return hasMore;
    }

    public Integer getPageIndex() {
        return pageIndex;
    }

    public List<Reply> getReplies() {
        return replies;
    }
}
