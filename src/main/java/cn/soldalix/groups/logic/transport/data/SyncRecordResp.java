/*
 * Extends BaseResp with a list of records, each holding one time value as a nullable Long.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class SyncRecordResp extends BaseResp {
    private List<SyncRecordResp.Record> items;

    public static class Record {
        private Long time;

        public Long getTime() {
            return time;
        }
    }

    public List<SyncRecordResp.Record> getItems() {
        return items;
    }
}
