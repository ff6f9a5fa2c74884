package cn.soldalix.groups.logic.list.item;

/**
 * A group as a row of a list: its id and the yes/no flag the row switches (Constants.YesNo);
 * GroupManager.toggleGroup asks the server for the other value.
 */
public class GroupItem {

    private final String id;
    private final int flag;

    public GroupItem(String id, int flag) {
        this.id = id;
        this.flag = flag;
    }

    /** The group id. */
    public String getId() {
        return id;
    }

    /** The flag's current value. */
    public int getFlag() {
        return flag;
    }
}
