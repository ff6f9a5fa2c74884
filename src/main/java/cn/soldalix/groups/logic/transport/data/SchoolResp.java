package cn.soldalix.groups.logic.transport.data;

public class SchoolResp extends BaseResp {

}
