/*
 * Timetable reply listing class hours; each ClassHour carries its name, its start and end times as
 * strings, and boxed index and number values.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class ClassTimeTable extends BaseResp {
    private List<ClassTimeTable.ClassHour> classHours;

    public static class ClassHour {
        private String endTime;
        /**
         * Boxed Integers: index and number are null when absent rather than 0, so unboxing them
         * unchecked throws NullPointerException.
         */
        private Integer index;
        private String name;
        private Integer number;
        private String startTime;

        public String getEndTime() {
            return endTime;
        }

        public Integer getIndex() {
            return index;
        }

        public String getName() {
            return name;
        }

        public Integer getNumber() {
            return number;
        }

        public String getStartTime() {
            return startTime;
        }
    }

    public List<ClassTimeTable.ClassHour> getClassHours() {
        return classHours;
    }
}
