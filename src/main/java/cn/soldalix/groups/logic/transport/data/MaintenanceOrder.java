/*
 * Plain public-field record of a maintenance order: day code, order type, status and work date.
 */
package cn.soldalix.groups.logic.transport.data;

public class MaintenanceOrder {
    public String dayCode;
    public String orderType;
    public String status;
    public String workDate;
}
