package cn.soldalix.groups.logic.transport.data.dd.g;

public class TrafficToolResp {

}
