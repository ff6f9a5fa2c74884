/*
 * Holds a student's clothing data as two lists read through getters: groups of clothing on offer,
 * each a list of ClothingItems with an id, image, name, Float price, size and status, and the
 * student's orders, each a list of Items with an icon, name, Double price, size and status. The
 * two item types differ in their price type and in whether they carry an id, so values cannot move
 * between them without conversion. Order.Item.Params has no members.
 */
package cn.soldalix.groups.logic.transport.data.welcome.clothing;

import java.util.List;

public class StudentClothingResp extends cn.soldalix.groups.logic.transport.data.BaseResp {
    /**
     * Null until set; getGroups returns this very list.
     */
    private List<StudentClothingResp.ClothingGroup> groups;

    public static class ClothingGroup {
        private List<StudentClothingResp.ClothingGroup.ClothingItem> items;

        public static class ClothingItem {
            private Long id;
            private String image;
            private String name;
            private Float price;
            /**
             * Boxed size: null when absent, so check it before unboxing.
             */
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

            public Long getId() {
                return id;
            }
        }

        public List<StudentClothingResp.ClothingGroup.ClothingItem> getItems() {
            return items;
        }
    }

    /** What the student ordered (request 151553 also carries it): the items of each order. */
    private List<StudentClothingResp.Order> orders;

    public static class Order {
        private List<StudentClothingResp.Order.Item> items;

        public static class Item {
            private String icon;
            private String name;
            private Double price;
            private Integer size;
            private String status;

            public static class Params {

            }

            public String getIcon() {
                return icon;
            }

            public String getName() {
                return name;
            }

            public Double getPrice() {
                return price;
            }

            public Integer getSize() {
                return size;
            }

            public String getStatus() {
                return status;
            }
        }

        public List<StudentClothingResp.Order.Item> getItems() {
            return items;
        }
    }

    public List<StudentClothingResp.ClothingGroup> getGroups() {
        return groups;
    }

    public List<StudentClothingResp.Order> getOrders() {
        return orders;
    }
}
