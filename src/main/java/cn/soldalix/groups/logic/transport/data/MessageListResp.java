package cn.soldalix.groups.logic.transport.data;

import java.util.List;

import cn.soldalix.groups.utils.JsonUtils;

public class MessageListResp extends BaseResp {
    /** Whether the task the reply is about is done (Constants.AnswerFlags.DONE / UNDONE). */
    private Integer answerFlag;
    private List<Message> messages;
    private String moreFlag;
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
        return messages == null || messages.isEmpty() ? null : messages.get(0);
    }

    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }

    public String getMoreFlag() {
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
