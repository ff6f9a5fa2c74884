package cn.soldalix.groups.logic.transport.data;

/**
 * This client's session, as AppSession holds it.
 */
public class ClientInfo {

    public static String getSessionId() {
        return AppSession.getSessionId();
    }
}
