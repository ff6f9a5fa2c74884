/*
 * Nests Item and its Params, neither of which holds fields or methods.
 */
package cn.soldalix.groups.logic.model;

public class HomeData {

    public static class Item {

        public static class Params {

        }
    }
}
