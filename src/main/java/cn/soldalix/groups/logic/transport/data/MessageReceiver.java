package cn.soldalix.groups.logic.transport.data;

public class MessageReceiver {
    // TODO add(cn.soldalix.groups.logic.transport.data.GroupRelationInfo,java.lang.String,java.util.List<cn.soldalix.groups.logic.transport.data.MessageReceiver>): PublishCrmExchangeFragment.java:319 MessageReceiver.add(audit, "to", receivers); | PublishCrmExchangeFragment.java:320 MessageReceiver.add(receiver, "executor", receivers); | PublishCrmExchangeFragment.java:321 MessageReceiver.add(receiverInfo.userInfo, "enroll", receivers);
    // TODO addReceivers(cn.soldalix.groups.logic.transport.data.GroupRelationInfo,java.lang.String,java.util.List<cn.soldalix.groups.logic.transport.data.MessageReceiver>): PublishVisitorFragment.java:198 MessageReceiver.addReceivers(intervieweeInfo, "to", to);
    // TODO fromGroupRelation(cn.soldalix.groups.logic.transport.data.GroupRelationInfo,java.lang.String): PublishSchemeFragment.java:157 message.getToUsers().add(MessageReceiver.fromGroupRelation(executor, "executor"));
    // TODO fromGroupRelations(java.util.List<cn.soldalix.groups.logic.transport.data.GroupRelationInfo>,java.lang.String): PublishWorkOrderFragment.java:197 message.setToUsers(MessageReceiver.fromGroupRelations(members, "to"));
    // TODO fromRelationInfo(cn.soldalix.groups.logic.transport.data.GroupRelationInfo,java.lang.String): PublishPurchaseFragment.java:261 toPerson = MessageReceiver.fromRelationInfo(person, "to");
    // TODO fromRelations(java.util.List<cn.soldalix.groups.logic.transport.data.GroupRelationInfo>,java.lang.String): PublishVideoMeetingFragment.java:111 message.setToUsers(MessageReceiver.fromRelations(members, "cc"));
}
