package cn.soldalix.groups.logic.transport.data;

public class SyncRecordResp {

    public static class Record {

    }
}
