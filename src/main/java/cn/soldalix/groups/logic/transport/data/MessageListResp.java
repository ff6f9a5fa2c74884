/*
 * Models a paged list reply: the messages plus paging markers such as moreFlag, pageCursor and the
 * hasMore flags, totals, and template data. parse maps JSON onto it and yields null instead of
 * throwing when the text cannot be mapped. getMessage picks the first message for replies that
 * concern a single one. All numeric markers are boxed Integers, so each is null when the reply
 * leaves it out.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

import cn.soldalix.groups.utils.JsonUtils;

public class MessageListResp extends BaseResp {
    /** Whether the task the reply is about is done (Constants.AnswerFlags.DONE / UNDONE). */
    private Integer answerFlag;
    private List<Message> messages;
    private Integer moreFlag;
    private Integer pageCursor;
    private Integer state;
    private Integer status;
    private Integer templateCount;
    private Integer total;
    private Integer totalCount;
    public Integer hasMoreMsg;
    public Integer hasMoreUser;
    public List<Media> medias;
    public List<GroupRelationInfo> relations;
    public TemplateItem template;
    public List<TemplateItem> templates;

    public static MessageListResp parse(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, MessageListResp.class);
        } catch (Exception e) {
            return null;
        }
    }

    public Integer getAnswerFlag() {
        return answerFlag;
    }

    public List<Message> getMessages() {
        return messages;
    }

    /**
     * The message of a reply about one message (the first of messages), or null when there is
     * none.
     */
    public Message getMessage() {
        // Example: messages [a, b] gives a. A null or empty list gives null rather than throwing,
        // so callers check the result instead of the list size.
        return messages == null || messages.isEmpty() ? null : messages.get(0);
    }

    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }

    /** Whether more pages follow (Constants.AnswerFlags: MORE 1, NO_MORE 0). */
    public Integer getMoreFlag() {
        return moreFlag;
    }

    public Integer getPageCursor() {
        return pageCursor;
    }

    public Integer getState() {
        return state;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getTemplateCount() {
        return templateCount;
    }

    public Integer getTotal() {
        return total;
    }

    public Integer getTotalCount() {
        return totalCount;
    }
}
