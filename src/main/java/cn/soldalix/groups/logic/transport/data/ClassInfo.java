package cn.soldalix.groups.logic.transport.data;

/**
 * An expandable entry of a class picker wrapping its item (t).
 */
public class ClassInfo<T> {
    public ClassInfo() {
    }

    public ClassInfo(T t) {
        this.t = t;
    }

    private boolean expanded;
    public T t;

    public static class ClassItem {
        public String groupId;
        public String name;
    }

    public boolean isExpanded() {
        return expanded;
    }
}
