/*
 * Adds nothing to BaseResp, so a response of this type carries only BaseResp's fields.
 */
package cn.soldalix.groups.logic.transport.data;

public class UserListResp extends BaseResp {

}
