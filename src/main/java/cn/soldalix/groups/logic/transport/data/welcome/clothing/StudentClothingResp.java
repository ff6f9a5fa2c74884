package cn.soldalix.groups.logic.transport.data.welcome.clothing;

import java.util.List;

public class StudentClothingResp extends cn.soldalix.groups.logic.transport.data.BaseResp {
    private List<StudentClothingResp.ClothingGroup> groups;

    public static class ClothingGroup {
        private List<StudentClothingResp.ClothingGroup.ClothingItem> items;

        public static class ClothingItem {
            private String image;
            private String name;
            private Float price;
            private Integer size;
            private String status;

            public String getImage() {
                return image;
            }

            public String getName() {
                return name;
            }

            public Float getPrice() {
                return price;
            }

            public Integer getSize() {
                return size;
            }

            public String getStatus() {
                return status;
            }
        }

        public List<StudentClothingResp.ClothingGroup.ClothingItem> getItems() {
            return items;
        }
    }

    public static class Order {

        public static class Item {

            public static class Params {

            }
        }
    }

    public List<StudentClothingResp.ClothingGroup> getGroups() {
        return groups;
    }
}
