/*
 * An empty type with no fields; it carries no data.
 */
package cn.soldalix.groups.logic.transport.data.dd.dormitory;

public class DormitoryListResp {

}
