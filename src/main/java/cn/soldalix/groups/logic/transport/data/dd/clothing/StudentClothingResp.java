/*
 * Holds a student's clothing orders, each a list of items with an icon, name, price, size and
 * status, read through getters only. ClothingGroup, its ClothingItem and Item.Params have no
 * members.
 */
package cn.soldalix.groups.logic.transport.data.dd.clothing;

import java.util.List;

public class StudentClothingResp extends cn.soldalix.groups.logic.transport.data.BaseResp {
    private List<StudentClothingResp.Order> orders;

    public static class ClothingGroup {

        public static class ClothingItem {

        }
    }

    public static class Order {
        private List<StudentClothingResp.Order.Item> items;

        public static class Item {
            private String icon;
            private String name;
            /**
             * Boxed, so price and size are null when absent; unboxing them without a check throws.
             */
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

    /**
     * Returns the stored list itself, which is null when no orders were set.
     */
    public List<StudentClothingResp.Order> getOrders() {
        return orders;
    }
}
