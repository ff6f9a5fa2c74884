package cn.soldalix.groups.logic.transport.data.dd.freshmen;

public class FreshmenReadReqHolder {

    /** The notice noticeId of the publish publishId read by userId. */
    public static class FreshmenReadRequest {
        public String publishId;
        public Long noticeId;
        public String userId;
    }
}
