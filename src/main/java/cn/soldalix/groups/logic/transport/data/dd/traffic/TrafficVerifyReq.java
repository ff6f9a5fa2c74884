package cn.soldalix.groups.logic.transport.data.dd.traffic;

/**
 * A student's arrival for a traffic notice (message msgId, task taskId), as TrafficServer.trafficConfirm
 * sends it: the fields StudentReportTrafficDetailFragment shows back from the notice's TrafficReport.
 */
public class TrafficVerifyReq {
    public String msgId;
    public Long taskId;
    public String studentId;
    /** 到达车站 */
    public String stationAddress;
    /** 到达日期 */
    public String stationDate;
    /** 交通工具 */
    public String stationTool;
    /** 车次/航班 */
    public String stationShift;
    /** 是否接站 (Constants.ReceiveStatus.YES or "0") */
    public String dockingAllow;
    /** 接站人数 */
    public int dockingPersonCount;
    /** 到站时间 */
    public String dockingShiftDate;
}
