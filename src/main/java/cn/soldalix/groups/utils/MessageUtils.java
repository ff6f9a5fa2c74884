package cn.soldalix.groups.utils;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageReceiver;

/**
 * Fills the people a message is sent to (its to-users) from group members: one receiver per
 * member, appended in the members' order after those already there.
 */
public final class MessageUtils {

    /** Sets what a receiver carries beyond the member itself (its role, order ...). */
    public interface MessageExtraSetter {
        void apply(MessageReceiver receiver, GroupRelationInfo relationInfo);
    }

    private MessageUtils() {
    }

    public static void addReceivers(Message message, List<GroupRelationInfo> members) {
        addReceivers(message, members, null);
    }

    /** The setter (may be null) runs on each new receiver with its member. */
    public static void addReceivers(Message message, List<GroupRelationInfo> members, MessageExtraSetter setter) {
        List<MessageReceiver> receivers = message.getToUsers();
        if (receivers == null) {
            receivers = message.setToUsers(new ArrayList<MessageReceiver>());
        }
        if (members == null) {
            return;
        }
        for (GroupRelationInfo member : members) {
            if (member == null) {
                continue;
            }
            MessageReceiver receiver = MessageReceiver.fromRelationInfo(member, null);
            if (setter != null) {
                setter.apply(receiver, member);
            }
            receivers.add(receiver);
        }
    }
}
