/*
 * Paged response: a list of items, each with a URL and an extension JSON string, plus page count
 * and page index as boxed Integers that may be null.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class EnterAuditListResponse extends BaseResp {
    private List<EnterAuditListResponse.Item> list;
    private Integer pageCount;
    private Integer pageIndex;

    public static class Item {
        private String extensionJson;
        private String url;

        public static class Params {

        }

        /**
         * Returns the raw JSON text; decoding it is left to the caller.
         */
        public String getExtensionJson() {
            return extensionJson;
        }

        public String getUrl() {
            return url;
        }
    }

    public List<EnterAuditListResponse.Item> getList() {
        return list;
    }

    public Integer getPageCount() {
        return pageCount;
    }

    public Integer getPageIndex() {
        return pageIndex;
    }
}
