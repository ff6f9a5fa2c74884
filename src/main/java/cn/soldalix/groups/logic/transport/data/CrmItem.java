package cn.soldalix.groups.logic.transport.data;

public class CrmItem {
    private String title;
    public String children;
    public String messageGroupNumber;

    public boolean expanded;

    /**
     * Marks the item opened, with the children it shows.
     */
    public void expand(String children) {
        this.children = children;
        this.expanded = true;
    }

    public String getTitle() {
        return title;
    }
}
