package cn.soldalix.groups.logic.transport.data;

public class EvaluateResp {

    public static class EvaluateData {

        public static class EvaluateItem {
            private String id;
            private String name;
            private String parentId;
            private String value;

            public static class EvaluateScore {

            }

            public void setId(String id) {
                this.id = id;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setParentId(String parentId) {
                this.parentId = parentId;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }
    }
}
