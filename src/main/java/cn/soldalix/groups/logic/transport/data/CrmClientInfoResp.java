package cn.soldalix.groups.logic.transport.data;

import java.util.List;

import cn.soldalix.groups.utils.JsonUtils;

public class CrmClientInfoResp {

    public static class ClientInfo {
        private Integer clientGroupNumber;
        private Long id;
        private List<MetaData> metaDataList;
        private String name;
        private String clientId;
        private String clientName;

        public static ClientInfo fromJson(String json) {
            try {
                return JsonUtils.getGson().fromJson(json, ClientInfo.class);
            } catch (Exception e) {
                return null;
            }
        }

        public Integer getClientGroupNumber() {
            return clientGroupNumber;
        }

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public List<MetaData> getMetaDataList() {
            return metaDataList;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public void setClientName(String clientName) {
            this.clientName = clientName;
        }
    }
}
