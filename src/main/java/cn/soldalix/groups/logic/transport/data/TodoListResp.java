package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * Extends BaseResp with a list of Items and a sync id; Item and its nested Params declare no
 * fields.
 */
public class TodoListResp extends BaseResp {
    private List<TodoListResp.Item> items;
    /**
     * A boxed Long, so it can be null.
     */
    private Long syncId;

    public static class Item {

        public static class Params {

        }
    }

    public List<TodoListResp.Item> getItems() {
        return items;
    }

    public Long getSyncId() {
        return syncId;
    }
}
