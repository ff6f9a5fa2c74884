/*
 * Wraps a message's extra data: an audit flag and a content object that holds extra questions and
 * a list of metadata entries. The questions sit one level deeper inside ExtraQuestions, so a
 * caller reaches them as getContent().getExtraQuestions().questions and must check each step for
 * null. fromJson returns null instead of throwing on text it cannot map, and toJson writes the
 * whole tree back out.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

import cn.soldalix.groups.utils.JsonUtils;

public class MessageExtra {
    private String auditFlag;
    private MessageExtra.MessageExtraContent content;

    public static MessageExtra fromJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, MessageExtra.class);
        } catch (Exception e) {
            return null;
        }
    }

    public String toJson() {
        return JsonUtils.getGson().toJson(this);
    }

    public static class MessageExtraContent {
        private MessageExtra.MessageExtraContent.ExtraQuestions extraQuestions;
        private List<MetaData> metaDatas;

        public static class ExtraQuestions {
            /**
             * The no-argument constructor serves JSON mapping and callers that fill questions
             * later. The other constructor stores the given list as is, without copying it.
             */
            public ExtraQuestions() {
            }

            public ExtraQuestions(List<QuestionInfo.Question> questions) {
                this.questions = questions;
            }

            public List<QuestionInfo.Question> questions;
        }

        public MessageExtra.MessageExtraContent.ExtraQuestions getExtraQuestions() {
            return extraQuestions;
        }

        public void setExtraQuestions(MessageExtra.MessageExtraContent.ExtraQuestions extraQuestions) {
            this.extraQuestions = extraQuestions;
        }

        public List<MetaData> getMetaDatas() {
            return metaDatas;
        }

        public void setMetaDatas(List<MetaData> metaDatas) {
            this.metaDatas = metaDatas;
        }
    }

    public String getAuditFlag() {
        return auditFlag;
    }

    public void setAuditFlag(String auditFlag) {
        this.auditFlag = auditFlag;
    }

    public MessageExtra.MessageExtraContent getContent() {
        return content;
    }

    public void setContent(MessageExtra.MessageExtraContent content) {
        this.content = content;
    }
}
