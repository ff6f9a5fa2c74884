/*
 * An empty type with no fields; it carries no data.
 */
package cn.soldalix.groups.logic.transport.data.dd.register;

public class RegisterDetailResp {

}
