/*
 * Request that submits grades: a request-level categoryId and msgId go with a list of GradeItem.
 * Each item names a user, a category, and a grade value and score held as text. Callers fill
 * everything through setters.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class GradeSubmitReq {
    private Long categoryId;
    private List<GradeSubmitReq.GradeItem> items;
    /**
     * msgId is a primitive long, so an unset value is 0 rather than null, unlike the boxed
     * categoryId.
     */
    private long msgId;

    public static class GradeItem {
        /**
         * Each item carries its own categoryId besides the request-level one; they are set
         * separately and nothing keeps them equal.
         */
        private Long categoryId;
        /**
         * gradeValue and score are both text, so any number formatting is left to the caller.
         */
        private String gradeValue;
        private String name;
        private String score;
        private Long userId;
        /**
         * categoryName and extension have setters only; nothing in this class reads them back.
         */
        private String categoryName;
        private String extension;

        public Long getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(Long categoryId) {
            this.categoryId = categoryId;
        }

        public String getGradeValue() {
            return gradeValue;
        }

        public void setGradeValue(String gradeValue) {
            this.gradeValue = gradeValue;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public Long getUserId() {
            return userId;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public void setExtension(String extension) {
            this.extension = extension;
        }
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public void setItems(List<GradeSubmitReq.GradeItem> items) {
        this.items = items;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }
}
