package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * The visitor's data (request 1088): the groups (GroupManager keeps them) and the latest messages
 * (MessagesResp.messages, which the home tab keeps), so the reply is read as either.
 */
public class VisitorResp extends MessagesResp {
    /** The groups of the visitor records, saved like a group list. */
    public List<GroupInfo> groups;
}
