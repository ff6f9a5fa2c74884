/*
 * Lists rope skipping history entries, each with a creation date and a jump count, both held as
 * strings.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

import cn.soldalix.groups.logic.transport.data.RopeSkippingData.RopeSkippingHistory;

public class RopeSkippingData {
    public List<RopeSkippingHistory> ropeSkippingHistories;

    public static class RopeSkippingHistory {
        public String createDate;
        public String jumpCount;
    }
}
