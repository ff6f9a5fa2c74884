package cn.soldalix.groups.logic.transport.data;

/** The reply of a submit or confirm call: only the code and message of a BaseResp. */
public class ActionResp extends BaseResp {

}
