/*
 * Wraps one sport measurement session in info, which holds its group id, id, interval, duration,
 * status, title, ready count and the members taking part. Callers get the session through getInfo
 * or replace it with setInfo. They can change id, status or duration on it in place. Each member
 * is read-only and carries an avatar, a name, a status and a user id.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class SportMeasure {
    private SportMeasure.MeasureInfo info;

    /**
     * An inner, non-static class, so code that creates one needs an enclosing SportMeasure
     * instance; id, status and duration are its only fields with setters.
     */
    public class MeasureInfo {


        private String groupId;
        private Long id;
        private Long interval;
        /**
         * A reference that stays null until filled, so check it before iterating.
         */
        private List<MeasureMember> members;
        private Integer readyCount;
        private String status;
        private String title;
        /**
         * Write-only here: setDuration sets it, and this class has no getter for it.
         */
        private Long duration;

        public String getGroupId() {
            return groupId;
        }

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public Long getInterval() {
            return interval;
        }

        public List<MeasureMember> getMembers() {
            return members;
        }

        public Integer getReadyCount() {
            return readyCount;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getTitle() {
            return title;
        }

        public void setDuration(Long duration) {
            this.duration = duration;
        }
    }

    /**
     * Static, so members can be built without a SportMeasure instance; all four fields are
     * read-only.
     */
    public static class MeasureMember {
        private String avatar;
        private String name;
        private String status;
        private String userId;

        public String getAvatar() {
            return avatar;
        }

        public String getName() {
            return name;
        }

        public String getStatus() {
            return status;
        }

        public String getUserId() {
            return userId;
        }
    }

    public SportMeasure.MeasureInfo getInfo() {
        return info;
    }

    public void setInfo(SportMeasure.MeasureInfo info) {
        this.info = info;
    }
}
