package cn.soldalix.groups.logic.transport.data;

/**
 * Request body that renames a contact.
 */
public class PersonMemoReq {
    private PersonMemo memo;

    public void setMemo(PersonMemo memo) {
        this.memo = memo;
    }
}
