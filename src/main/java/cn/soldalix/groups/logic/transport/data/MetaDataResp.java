/*
 * Reply type that adds no fields beyond those of BaseResp.
 */
package cn.soldalix.groups.logic.transport.data;

public class MetaDataResp extends BaseResp {

}
