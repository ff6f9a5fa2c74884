/*
 * Extends BaseResp with one StudentInfo, the same nested type that StudentInfoRequest sends.
 */
package cn.soldalix.groups.logic.transport.data;

public class StudentInfoResponse extends BaseResp {
    private StudentInfoRequest.StudentInfo info;

    public StudentInfoRequest.StudentInfo getInfo() {
        return info;
    }
}
