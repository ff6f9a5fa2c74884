/*
 * A base response that adds no fields, so it carries only what BaseResp parses.
 */
package cn.soldalix.groups.logic.transport.data;

public class ResultResp extends BaseResp {

}
