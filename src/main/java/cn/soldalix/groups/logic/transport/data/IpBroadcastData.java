package cn.soldalix.groups.logic.transport.data;

import java.util.List;
public class IpBroadcastData {
    /**
     * Extra data of an IP broadcast message: when it starts, how many times it plays and where.
     */
    public String startTime;
    public int playCount;
    public List<RangeListResponse.RangeItem> ranges;

    public IpBroadcastData() {
    }

    public IpBroadcastData(String startTime, int playCount, List<RangeListResponse.RangeItem> ranges) {
        this.startTime = startTime;
        this.playCount = playCount;
        this.ranges = ranges;
    }


}
