package cn.soldalix.groups.logic.transport.data;

public class PersonMemoResp extends BaseResp {

    private PersonMemo memo;

    /**
     * The memo the server stored.
     */
    public PersonMemo getMemo() {
        return memo;
    }
}
