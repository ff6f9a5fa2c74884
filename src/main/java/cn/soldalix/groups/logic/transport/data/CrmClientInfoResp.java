/*
 * Holds ClientInfo, a client group built on GroupBaseInfo with a client number, id, name and
 * metadata list, read from JSON through fromJson.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

import cn.soldalix.groups.utils.JsonUtils;

public class CrmClientInfoResp {

    public static class ClientInfo extends GroupBaseInfo {
        private String clientGroupNumber;
        /**
         * metaDataList has only a getter, while clientId and clientName have only setters.
         */
        private List<MetaData> metaDataList;
        private String clientId;
        private String clientName;

        /**
         * Parses with the shared Gson and returns null on any exception or on null input, so
         * callers check the result.
         */
        public static ClientInfo fromJson(String json) {
            try {
                return JsonUtils.getGson().fromJson(json, ClientInfo.class);
            } catch (Exception e) {
                return null;
            }
        }

        public String getClientGroupNumber() {
            return clientGroupNumber;
        }

        public void setClientGroupNumber(String clientGroupNumber) {
            this.clientGroupNumber = clientGroupNumber;
        }

        public List<MetaData> getMetaDataList() {
            return metaDataList;
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public void setClientName(String clientName) {
            this.clientName = clientName;
        }
    }
}
