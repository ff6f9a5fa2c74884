package cn.soldalix.groups.logic.transport.data.dd.d;

public class BedInfoResp {

}
