package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class GraduateListResp extends BaseResp {
    /** The school's graduated classes (named as GroupResp's classes). */
    private List<GroupInfo> classes;

    public List<GroupInfo> getClasses() {
        return classes;
    }
}
