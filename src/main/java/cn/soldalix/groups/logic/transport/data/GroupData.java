package cn.soldalix.groups.logic.transport.data;

/**
 * The group being shown, as the session (AppSession) holds it.
 */
public class GroupData {

    public static String getCurrentGroupId() {
        return AppSession.getCurrentGroupId();
    }
}
