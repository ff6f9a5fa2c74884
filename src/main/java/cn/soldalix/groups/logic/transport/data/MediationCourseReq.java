/*
 * Request for a course change in a group, identified by groupNumber and userId, with one Item
 * describing the course, a date or date range, a type, and any exchange course or substitute
 * course and user. Callers fill both levels through setters only.
 */
package cn.soldalix.groups.logic.transport.data;

public class MediationCourseReq {
    private String groupNumber;
    private MediationCourseReq.Item item;

    /**
     * Item is a non-static inner class, so creating one needs an enclosing request, as in req.new
     * Item(), and each Item keeps a reference to that request.
     */
    public class Item {


        /**
         * Every field is text, dates included, so their format is up to the caller.
         */
        private String courseId;
        private String date;
        private String exchangeCourseId;
        private String endDate;
        private String startDate;
        private String substituteCourseId;
        private String substituteUserId;
        private String type;

        public static class Params {

        }

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setExchangeCourseId(String exchangeCourseId) {
            this.exchangeCourseId = exchangeCourseId;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public void setSubstituteCourseId(String substituteCourseId) {
            this.substituteCourseId = substituteCourseId;
        }

        public void setSubstituteUserId(String substituteUserId) {
            this.substituteUserId = substituteUserId;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * The item's userId is separate from the request's own userId; each is set on its own, and
         * nothing copies one into the other.
         */
        private String userId;

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public void setItem(MediationCourseReq.Item item) {
        this.item = item;
    }

    private String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
