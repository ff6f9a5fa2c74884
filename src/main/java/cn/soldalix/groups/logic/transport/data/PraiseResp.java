/*
 * A base response listing the receivers of praises. Gson fills the list, and it is only read
 * through the getter.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class PraiseResp extends BaseResp {
    private List<MessageReceiver> praises;

    public List<MessageReceiver> getPraises() {
        return praises;
    }
}
