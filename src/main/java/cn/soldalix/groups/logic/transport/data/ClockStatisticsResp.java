/*
 * Clock-in statistics: datas holds data and value string pairs, and ClockRecordsResp, parsed on
 * its own, holds per-date ClockRecord entries, each with a state and a type.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

import cn.soldalix.groups.utils.JsonUtils;

public class ClockStatisticsResp extends BaseResp {
    public List<ClockStatisticsResp.ClockStatistic> datas;

    public static class ClockRecord {
        private String date;
        private String state;
        private String type;

        public String getDate() {
            return date;
        }

        public String getState() {
            return state;
        }

        /**
         * state is the only mutable field of a record, so a record can be updated in place after
         * parsing.
         */
        public void setState(String state) {
            this.state = state;
        }

        public String getType() {
            return type;
        }
    }

    public static class ClockRecordsResp {
        public List<ClockStatisticsResp.ClockRecord> records;

        /**
         * Returns null on malformed JSON or null input because any exception is caught; check the
         * result before reading records.
         */
        public static ClockRecordsResp parse(String json) {
            try {
                return JsonUtils.getGson().fromJson(json, ClockRecordsResp.class);
            } catch (Exception e) {
                return null;
            }
        }
    }

    public static class ClockStatistic {
        public String data;
        public String value;
    }
}
