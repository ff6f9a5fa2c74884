package cn.soldalix.groups.logic.transport.data;

public class MemberData {

    public static class SelectableMember {
        public String itemType;
        public int mode;
    }
}
