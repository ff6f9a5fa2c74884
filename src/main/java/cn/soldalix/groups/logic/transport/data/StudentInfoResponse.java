package cn.soldalix.groups.logic.transport.data;

public class StudentInfoResponse extends BaseResp {
    private String info;

    public String getInfo() {
        return info;
    }
}
