package cn.soldalix.groups.logic.transport.data;

public class GraduateListResp extends BaseResp {

}
