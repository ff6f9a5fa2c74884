package cn.soldalix.groups.logic.transport.data;

/** A school's reply (request 266 ...): an EduInfo, whose contact card is the school. */
public class SchoolResp extends EduInfo {

}
