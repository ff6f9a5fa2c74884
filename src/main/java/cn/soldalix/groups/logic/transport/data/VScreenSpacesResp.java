package cn.soldalix.groups.logic.transport.data;

public class VScreenSpacesResp {

    public static class Category {
        private Long id;
        private String name;

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
