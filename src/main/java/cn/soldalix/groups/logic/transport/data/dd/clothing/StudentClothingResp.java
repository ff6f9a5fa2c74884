package cn.soldalix.groups.logic.transport.data.dd.clothing;

public class StudentClothingResp {

    public static class ClothingGroup {

        public static class ClothingItem {

        }
    }

    public static class Order {

        public static class Item {

            public static class Params {

            }
        }
    }
}
