package cn.soldalix.groups.logic.transport.data.dd.a;

public class AdmissionCoverResp {

}
