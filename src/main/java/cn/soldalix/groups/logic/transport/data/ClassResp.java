package cn.soldalix.groups.logic.transport.data;

/**
 * Classes of a group as the group reply nests them (GroupInfo.classes).
 */
public class ClassResp extends BaseResp {

    public static class ClassInfo {
    }
}
