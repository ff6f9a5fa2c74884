/*
 * Options for fetching a message list: groupKey and startTime are set through setters, while
 * groupType and the SyncItem array (an id with its last sync time) have no accessors here.
 */
package cn.soldalix.groups.logic.transport.data;

public class GetMessageListOptions extends Message {
    private String groupType;
    private SyncItem[] datas;
    public static class SyncItem {
        /** 组织(或者班级)ID */
        private Long id;
        /** 最后同步时间 */
        private String modifyTime;
    }

    private String groupKey;
    private String startTime;

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
