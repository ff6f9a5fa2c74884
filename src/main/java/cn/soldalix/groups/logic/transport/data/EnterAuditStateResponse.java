/*
 * Response with a list of items, each giving a name, a type string and a boxed count that is null
 * when the JSON omits it.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class EnterAuditStateResponse extends BaseResp {
    private List<EnterAuditStateResponse.Item> list;

    public static class Item {
        private Integer count;
        private String name;
        private String type;

        public static class Params {

        }

        /**
         * May return null, so unbox only after a null check.
         */
        public Integer getCount() {
            return count;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }
    }

    public List<EnterAuditStateResponse.Item> getList() {
        return list;
    }
}
