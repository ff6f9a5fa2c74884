package cn.soldalix.groups.logic.transport.data;

public class CrmClientInfoResp {

    public static class ClientInfo {
        private Long id;
        private String name;

        public void setId(Long id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
