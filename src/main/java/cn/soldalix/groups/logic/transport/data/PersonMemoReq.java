package cn.soldalix.groups.logic.transport.data;

/**
 * Request body that renames a contact.
 */
public class PersonMemoReq {
    // TODO a(cn.soldalix.groups.logic.transport.data.PersonMemo): GroupManager.java:2516 memoRequest.a(memo);
    private PersonMemo memo;

    public void a(PersonMemo memo) {
        this.memo = memo;
    }
}
