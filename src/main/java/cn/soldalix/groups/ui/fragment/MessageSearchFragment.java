package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.utils.FragmentName;

/**
 * The messages a summary or a record asks for (SearchMessage's list, BaseListFragment2), with the
 * conditions such a query carries: the kind of list (msgType, a number), the date, the school type,
 * the item, class, trait, evaluation and acquisition it is about, a content text and the kind of
 * time span.
 */
@FragmentName("MessageSearchFragment")
public class MessageSearchFragment extends BaseListFragment2 {

    /** The list is asked for as the screen opens. */
    @Override
    protected void onLoadData() {
        requestMessages();
    }

    /** Pulled down: the list is asked for again. */
    @Override
    protected void refreshData() {
        requestMessages();
    }

    /** The options of the list with the conditions of a summary query. */
    public static class HonorRecordArgs extends BaseListFragment2.HonorRecordArgs {
        private String schoolTypeId;
        private String date;
        private String itemId;
        private String content;
        private String classId;
        private String traitId;
        private String commentTitle;
        private String acquisitionId;
        private String evaluationId;

        public HonorRecordArgs(String groupId, String groupNumber, String groupType, String groupName) {
            super(groupId, groupNumber, groupType, groupName);
        }

        /** Also the person (userId) whose messages are listed. */
        public HonorRecordArgs(String groupId, String groupNumber, String groupType, String groupName, String userId) {
            super(groupId, groupNumber, groupType, groupName, userId);
        }

        /** Also the title of the list and the one (category, publisher, sender ...) whose records are listed. */
        public HonorRecordArgs(String groupId, String groupNumber, String groupType, String groupName, String title,
                String targetId) {
            super(groupId, groupNumber, groupType, groupName);
            setTitle(title);
            setTargetId(targetId);
        }

        /** The source (an official account's) the records come from. */
        private String sourceId;

        public void setSourceId(String sourceId) {
            this.sourceId = sourceId;
        }

        /** The kind of list asked for, as its number. */
        public void setMsgType(int msgType) {
            setMsgType(String.valueOf(msgType));
        }

        public void setSchoolTypeId(String schoolTypeId) {
            this.schoolTypeId = schoolTypeId;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setItemId(String itemId) {
            this.itemId = itemId;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setClassId(String classId) {
            this.classId = classId;
        }

        public void setTraitId(String traitId) {
            this.traitId = traitId;
        }

        public void setCommentTitle(String commentTitle) {
            this.commentTitle = commentTitle;
        }

        public void setAcquisitionId(String acquisitionId) {
            this.acquisitionId = acquisitionId;
        }

        public void setEvaluationId(String evaluationId) {
            this.evaluationId = evaluationId;
        }
    }
}
