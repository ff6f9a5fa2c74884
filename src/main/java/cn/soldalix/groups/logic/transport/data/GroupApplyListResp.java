/*
 * Reply type that adds no fields, exposing only what BaseResp parses.
 */
package cn.soldalix.groups.logic.transport.data;

public class GroupApplyListResp extends BaseResp {

}
