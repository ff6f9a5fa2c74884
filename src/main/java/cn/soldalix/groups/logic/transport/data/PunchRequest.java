/*
 * A punch request for a user in a group, carrying its method, coordinates and address as strings.
 */
package cn.soldalix.groups.logic.transport.data;

public class PunchRequest {
    public String childMethod;
    public String groupId;
    public String latitude;
    public String longitude;
    public String method;
    public String name;
    public String punchAddress;
    public Long userId;
}
